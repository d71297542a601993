/*
 * Splits cursed-wheel stacks in JEI by the definition id stored in their component. The id is both
 * the subtype key and, as text, the legacy string. A stack lacking it yields null data and "".
 */
package com.obdavo.gachaworks.jei;

import com.obdavo.gachaworks.registry.GachaComponents;

import mezz.jei.api.ingredients.subtypes.ISubtypeInterpreter;
import mezz.jei.api.ingredients.subtypes.UidContext;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** Separates different cursed-wheel definitions in JEI. */
public final class CursedWheelSubtypeInterpreter implements ISubtypeInterpreter<ItemStack> {

    @Override
    public Object getSubtypeData(ItemStack ingredient, UidContext context) {
        // Equal ids mean the same JEI entry; differing ids mean separate entries.
        return ingredient.get(GachaComponents.CURSED_WHEEL_DEFINITION.get());
    }

    @Override
    public String getLegacyStringSubtypeInfo(ItemStack ingredient, UidContext context) {
        ResourceLocation id = ingredient.get(GachaComponents.CURSED_WHEEL_DEFINITION.get());
        return id == null ? "" : id.toString();
    }
}
