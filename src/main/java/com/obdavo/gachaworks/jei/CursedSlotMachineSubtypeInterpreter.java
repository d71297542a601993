/*
 * Gives JEI the cursed-slot definition id on a stack as its subtype, so stacks with different ids
 * get different entries; the legacy form is the id text, or an empty string when the component is
 * absent.
 */
package com.obdavo.gachaworks.jei;

import com.obdavo.gachaworks.registry.GachaComponents;

import mezz.jei.api.ingredients.subtypes.ISubtypeInterpreter;
import mezz.jei.api.ingredients.subtypes.UidContext;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** Keeps different cursed-slot definitions in separate JEI entries. */
public final class CursedSlotMachineSubtypeInterpreter implements ISubtypeInterpreter<ItemStack> {

    @Override
    public Object getSubtypeData(ItemStack ingredient, UidContext context) {
        // Returns null when the stack has no cursed-slot id, leaving such stacks without subtype
        // data.
        return ingredient.get(GachaComponents.CURSED_SLOT_DEFINITION.get());
    }

    @Override
    public String getLegacyStringSubtypeInfo(ItemStack ingredient, UidContext context) {
        ResourceLocation id = ingredient.get(GachaComponents.CURSED_SLOT_DEFINITION.get());
        return id != null ? id.toString() : "";
    }
}
