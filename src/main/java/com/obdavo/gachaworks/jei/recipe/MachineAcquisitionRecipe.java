/*
 * Pairs a machine definition with a gacha machine item whose machine-definition component holds
 * machineId; the acquisition category shows this item as its only slot. of builds the stack from
 * the same id it stores, so the two agree.
 */
package com.obdavo.gachaworks.jei.recipe;

import com.obdavo.gachaworks.data.MachineDefinition;
import com.obdavo.gachaworks.registry.GachaComponents;
import com.obdavo.gachaworks.registry.GachaItems;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public record MachineAcquisitionRecipe(
        ResourceLocation machineId,
        MachineDefinition definition,
        ItemStack machineStack
) {
    public static MachineAcquisitionRecipe of(ResourceLocation machineId, MachineDefinition definition) {
        ItemStack machineStack = new ItemStack(GachaItems.GACHA_MACHINE.get());
        machineStack.set(GachaComponents.MACHINE_DEFINITION.get(), machineId);
        return new MachineAcquisitionRecipe(machineId, definition, machineStack);
    }
}
