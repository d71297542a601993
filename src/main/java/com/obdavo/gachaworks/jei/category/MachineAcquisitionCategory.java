/*
 * Presents a gacha machine as a JEI entry with a single output slot and no inputs.
 * MachineAcquisitionRecipe supplies the machine stack tagged with its definition id, and setRecipe
 * places it. draw adds the definition's display name, a divider and two fixed translated hint
 * lines. No recipe data other than the display name and the stack changes what is shown.
 */
package com.obdavo.gachaworks.jei.category;

import com.obdavo.gachaworks.jei.recipe.MachineAcquisitionRecipe;
import com.obdavo.gachaworks.registry.GachaItems;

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

public final class MachineAcquisitionCategory implements IRecipeCategory<MachineAcquisitionRecipe> {

    public static final RecipeType<MachineAcquisitionRecipe> TYPE =
            RecipeType.create("gachaworks", "machine_acquisition", MachineAcquisitionRecipe.class);

    private static final int BACKGROUND_W = 160;
    private static final int BACKGROUND_H = 60;

    private final IDrawable icon;

    public MachineAcquisitionCategory(IGuiHelper guiHelper) {
        // The icon is a broken-chassis item with no definition component set, unlike the recipe's
        // tagged machine stack.
        this.icon = guiHelper.createDrawableItemStack(new ItemStack(GachaItems.BROKEN_GACHA_CHASSIS.get()));
    }

    @Override
    public RecipeType<MachineAcquisitionRecipe> getRecipeType() {
        return TYPE;
    }

    @Override
    public Component getTitle() {
        return Component.translatable("jei.gachaworks.category.machine_acquisition");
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
    public void setRecipe(IRecipeLayoutBuilder builder, MachineAcquisitionRecipe recipe, IFocusGroup focuses) {
        // This is the only slot, and it is placed as output so the entry appears when the machine
        // item's recipes are looked up.
        builder.addSlot(RecipeIngredientRole.OUTPUT, 1, 1)
                .addItemStack(recipe.machineStack());
    }

    @Override
    public void draw(MachineAcquisitionRecipe recipe, IRecipeSlotsView recipeSlotsView,
            GuiGraphics guiGraphics, double mouseX, double mouseY) {
        Font font = Minecraft.getInstance().font;

        // The name starts at x = 24 to clear the slot at x = 1. The grey line at y = 22 separates
        // it from the two hint lines at y = 28 and y = 40, which use different greys.
        guiGraphics.drawString(font, recipe.definition().displayName(), 24, 6, 0x222222, false);
        guiGraphics.fill(0, 22, BACKGROUND_W, 23, 0xFF999999);
        guiGraphics.drawString(font,
                Component.translatable("jei.gachaworks.acquisition.datapack"),
                2, 28, 0x606060, false);
        guiGraphics.drawString(font,
                Component.translatable("jei.gachaworks.acquisition.hint"),
                2, 40, 0x808080, false);
    }
}
