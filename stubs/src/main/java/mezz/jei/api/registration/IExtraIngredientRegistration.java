// Stand-in for JEI's IExtraIngredientRegistration: plugins add stacks to JEI's ingredient list.
package mezz.jei.api.registration;

import java.util.Collection;

import net.minecraft.world.item.ItemStack;

public interface IExtraIngredientRegistration {
    void addExtraItemStacks(Collection<ItemStack> stacks);
}
