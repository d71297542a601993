/*
 * Shows one capsule's tiered contents in JEI. CapsuleContentsRecipe supplies the capsule stack and
 * a list of TierDisplay entries. setRecipe places a catalyst slot for the capsule and one row of
 * output slots per tier. draw paints the title, a divider, a coloured header per tier and an
 * overflow count. Both methods cap the tiers at MAX_TIERS and use the same TIER_START_Y,
 * TIER_HEIGHT and HEADER_H arithmetic, so headers and slot rows line up only while the two compute
 * Y the same way.
 */
package com.obdavo.gachaworks.jei.category;

import com.obdavo.gachaworks.jei.recipe.CapsuleContentsRecipe;
import com.obdavo.gachaworks.registry.GachaItems;

import java.util.List;
import java.util.Locale;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public final class CapsuleContentsCategory implements IRecipeCategory<CapsuleContentsRecipe> {

    public static final RecipeType<CapsuleContentsRecipe> TYPE =
            RecipeType.create("gachaworks", "capsule_contents", CapsuleContentsRecipe.class);

    /**
     * Sized to fit the full cap: the fifth tier (t = 4) has its header at 26 + 4·32 = 154 and its
     * slot row at 166, leaving 21 pixels below the last row.
     */
    static final int BACKGROUND_W = 180;
    static final int BACKGROUND_H = 187;
    static final int MAX_TIERS = 5;
    static final int MAX_REWARDS_PER_TIER = 7;

    private static final int TIER_HEIGHT = 32;
    private static final int TIER_START_Y = 26;
    private static final int HEADER_H = 12;
    /**
     * Horizontal distance between reward slots: slot i sits at x = 1 + 19·i, so the seventh slot
     * (i = 6) starts at 115.
     */
    static final int SLOT_STRIDE = 19;

    private final IDrawable icon;

    public CapsuleContentsCategory(IGuiHelper guiHelper) {
        this.icon = guiHelper.createDrawableItemStack(new ItemStack(GachaItems.CAPSULE.get()));
    }

    @Override
    public RecipeType<CapsuleContentsRecipe> getRecipeType() {
        return TYPE;
    }

    @Override
    public Component getTitle() {
        return Component.translatable("jei.gachaworks.category.capsule_contents");
    }

    @Override
    public int getWidth() {
        return BACKGROUND_W;
    }

    @Override
    public int getHeight() {
        return BACKGROUND_H;
    }

    @Override
    public IDrawable getIcon() {
        return icon;
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, CapsuleContentsRecipe recipe, IFocusGroup focuses) {
        builder.addSlot(RecipeIngredientRole.CATALYST, 1, 1)
                .addItemStack(recipe.capsuleStack());

        List<CapsuleContentsRecipe.TierDisplay> tiers = recipe.tierDisplays();
        // Tiers past the fifth and rewards past the seventh are dropped here. draw reports the
        // hidden rewards as "+N" but gives no sign of dropped tiers.
        for (int t = 0; t < Math.min(tiers.size(), MAX_TIERS); t++) {
            CapsuleContentsRecipe.TierDisplay tier = tiers.get(t);
            int slotY = TIER_START_Y + t * TIER_HEIGHT + HEADER_H;
            List<ItemStack> rewards = tier.rewardDisplayStacks();
            int slotCount = Math.min(rewards.size(), MAX_REWARDS_PER_TIER);
            for (int i = 0; i < slotCount; i++) {
                builder.addSlot(RecipeIngredientRole.OUTPUT, 1 + i * SLOT_STRIDE, slotY)
                        .addItemStack(rewards.get(i));
            }
        }
    }

    @Override
    public void draw(CapsuleContentsRecipe recipe, IRecipeSlotsView recipeSlotsView,
            GuiGraphics guiGraphics, double mouseX, double mouseY) {
        Font font = Minecraft.getInstance().font;

        guiGraphics.drawString(font, recipe.definition().displayName(), 24, 6, 0x222222, false);
        guiGraphics.fill(0, TIER_START_Y - 4, BACKGROUND_W, TIER_START_Y - 3, 0xFF999999);

        List<CapsuleContentsRecipe.TierDisplay> tiers = recipe.tierDisplays();
        for (int t = 0; t < Math.min(tiers.size(), MAX_TIERS); t++) {
            CapsuleContentsRecipe.TierDisplay tierDisplay = tiers.get(t);
            int headerY = TIER_START_Y + t * TIER_HEIGHT;
            // Forces the alpha byte to opaque, so a tier colour stored as plain RGB, such as
            // 0x55FF55, fills as 0xFF55FF55 whatever its upper byte held.
            int color = 0xFF000000 | (tierDisplay.tier().colour() & 0x00FFFFFF);
            guiGraphics.fill(0, headerY, BACKGROUND_W, headerY + HEADER_H, color);

            // A tier with an empty display name shows the path of its id instead, so the header is
            // not left without a label.
            Component tierName = tierDisplay.tier().displayName().getString().isEmpty()
                    ? Component.literal(tierDisplay.tier().id().getPath())
                    : tierDisplay.tier().displayName();
            // The chance is formatted with one decimal in the root locale, e.g. 12.345 becomes
            // "12.3%", so the decimal mark does not follow the player's locale.
            String label = tierName.getString() + String.format(Locale.ROOT, " — %.1f%%", tierDisplay.chancePercent());
            guiGraphics.drawString(font, label, 2, headerY + 2, 0xFFFFFF, false);

            int total = tierDisplay.rewardDisplayStacks().size();
            // With 10 rewards, seven slots are shown and "+3" is drawn right of the last slot at x
            // = 1 + 7·19 = 134, three pixels below the row's top.
            if (total > MAX_REWARDS_PER_TIER) {
                int extraY = TIER_START_Y + t * TIER_HEIGHT + HEADER_H + 3;
                int extraX = 1 + MAX_REWARDS_PER_TIER * SLOT_STRIDE;
                guiGraphics.drawString(font, Component.literal("+" + (total - MAX_REWARDS_PER_TIER)),
                        extraX, extraY, 0x606060, false);
            }
        }
    }
}
