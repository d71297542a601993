// Stand-in for JEI's IRecipeSlotBuilder: fills one slot with the ingredients it cycles through.
package mezz.jei.api.gui.builder;

import java.util.List;

import mezz.jei.api.ingredients.IIngredientType;
import net.minecraft.world.item.ItemStack;

public interface IRecipeSlotBuilder {
    IRecipeSlotBuilder addItemStack(ItemStack stack);

    <I> IRecipeSlotBuilder addIngredients(IIngredientType<I> type, List<I> ingredients);
}
