// Stand-in for JEI's recipe layout: one recipe page, with the slots its category placed (role, position,
// ingredients) and what the category's draw put on the page.
package mezz.jei.library;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.category.IRecipeCategory;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;

public final class RecordedLayout implements IRecipeLayoutBuilder, IRecipeSlotsView {
    private static final IFocusGroup NO_FOCUS = () -> true;

    private final List<Slot> slots = new ArrayList<>();
    private List<GuiGraphics.Drawn> drawn = List.of();

    public static <T> RecordedLayout of(IRecipeCategory<T> category, T recipe) {
        RecordedLayout layout = new RecordedLayout();
        category.setRecipe(layout, recipe, NO_FOCUS);
        GuiGraphics graphics = new GuiGraphics(category.getWidth(), category.getHeight());
        // The category's draw gets the mouse at -1, -1 here, so it never sees a hover, while JEI
        // passes the real mouse position within the recipe.
        category.draw(recipe, layout, graphics, -1.0D, -1.0D);
        layout.drawn = graphics.drawn();
        return layout;
    }

    @Override
    public IRecipeSlotBuilder addSlot(RecipeIngredientRole role, int x, int y) {
        Slot slot = new Slot(role, x, y, new ArrayList<>());
        slots.add(slot);
        return new IRecipeSlotBuilder() {
            @Override
            public IRecipeSlotBuilder addItemStack(ItemStack stack) {
                slot.ingredients.add(stack);
                return this;
            }

            @Override
            public <I> IRecipeSlotBuilder addIngredients(IIngredientType<I> type, List<I> ingredients) {
                // The type argument is ignored and the ingredients are kept untyped, while JEI
                // keeps each one with its ingredient type.
                slot.ingredients.addAll(ingredients);
                return this;
            }
        };
    }

    public List<Slot> slots() {
        return Collections.unmodifiableList(slots);
    }

    /** What the category's draw put on the page, positions relative to the page's top left. */
    public List<GuiGraphics.Drawn> drawn() {
        return drawn;
    }

    public record Slot(RecipeIngredientRole role, int x, int y, List<Object> ingredients) {
    }
}
