/*
 * Shows what a gacha machine takes and gives in JEI. MachineExchangeRecipe provides the payment
 * stacks, the machine stack and the capsule stack. setRecipe lays these out left to right as
 * input, catalyst and output. draw adds arrows between the slots, then the machine's name and its
 * payment description below. The input slot depends on the recipe having payment stacks, while the
 * description line from payment().describe() is drawn for every recipe.
 */
package com.obdavo.gachaworks.jei.category;

import com.obdavo.gachaworks.jei.recipe.MachineExchangeRecipe;
import com.obdavo.gachaworks.registry.GachaItems;

import mezz.jei.api.constants.VanillaTypes;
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

public final class MachineExchangeCategory implements IRecipeCategory<MachineExchangeRecipe> {

    public static final RecipeType<MachineExchangeRecipe> TYPE =
            RecipeType.create("gachaworks", "machine_exchange", MachineExchangeRecipe.class);

    /**
     * The slots are spaced 54 pixels apart (x = 1, 55, 109), and the arrows drawn at x = 27 and 81
     * fall in the gaps between them.
     */
    private static final int PAYMENT_X = 1;
    private static final int PAYMENT_Y = 1;
    private static final int MACHINE_X = 55;
    private static final int MACHINE_Y = 1;
    private static final int CAPSULE_X = 109;
    private static final int CAPSULE_Y = 1;

    private static final int BACKGROUND_W = 160;
    private static final int BACKGROUND_H = 55;

    private final IDrawable icon;

    public MachineExchangeCategory(IGuiHelper guiHelper) {
        this.icon = guiHelper.createDrawableItemStack(new ItemStack(GachaItems.GACHA_MACHINE.get()));
    }

    @Override
    public RecipeType<MachineExchangeRecipe> getRecipeType() {
        return TYPE;
    }

    @Override
    public Component getTitle() {
        return Component.translatable("jei.gachaworks.category.machine_exchange");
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
    public void setRecipe(IRecipeLayoutBuilder builder, MachineExchangeRecipe recipe, IFocusGroup focuses) {
        // Payments other than an item payment yield an empty list. In that case the left slot is
        // left out and only the text line describes the cost.
        if (!recipe.paymentStacks().isEmpty()) {
            builder.addSlot(RecipeIngredientRole.INPUT, PAYMENT_X, PAYMENT_Y)
                    .addIngredients(VanillaTypes.ITEM_STACK, recipe.paymentStacks());
        }
        // The catalyst role shows the machine as the station performing the exchange rather than
        // as something consumed.
        builder.addSlot(RecipeIngredientRole.CATALYST, MACHINE_X, MACHINE_Y)
                .addItemStack(recipe.machineStack());
        builder.addSlot(RecipeIngredientRole.OUTPUT, CAPSULE_X, CAPSULE_Y)
                .addItemStack(recipe.capsuleStack());
    }

    @Override
    public void draw(MachineExchangeRecipe recipe, IRecipeSlotsView recipeSlotsView,
            GuiGraphics guiGraphics, double mouseX, double mouseY) {
        Font font = Minecraft.getInstance().font;

        guiGraphics.drawString(font, "→", 27, 4 + 1, 0x404040, false);
        guiGraphics.drawString(font, "→", 81, 4 + 1, 0x404040, false);

        // Both text lines start at x = 0 under the slot row: the name at y = 26 and the payment
        // description 12 pixels lower at y = 38.
        guiGraphics.drawString(font, recipe.definition().displayName(), 0, 25 + 1, 0x222222, false);
        guiGraphics.drawString(font,
                recipe.definition().payment().describe(),
                0, 37 + 1, 0x606060, false);
    }
}
