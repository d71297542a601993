/*
 * Holds everything the exchange category shows for one machine. of tags a machine item with
 * machineId and a capsule item with the definition's capsule id, then converts the payment into
 * stacks. Only an ItemPayment becomes a stack, made of its item and count. Any other payment
 * leaves the list empty, which the category treats as having no input slot.
 */
package com.obdavo.gachaworks.jei.recipe;

import com.obdavo.gachaworks.data.MachineDefinition;
import com.obdavo.gachaworks.data.payment.ItemPayment;
import com.obdavo.gachaworks.registry.GachaComponents;
import com.obdavo.gachaworks.registry.GachaItems;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public record MachineExchangeRecipe(
        ResourceLocation machineId,
        MachineDefinition definition,
        List<ItemStack> paymentStacks,
        ItemStack machineStack,
        ItemStack capsuleStack
) {

    public static MachineExchangeRecipe of(ResourceLocation machineId, MachineDefinition definition) {
        ItemStack machineStack = new ItemStack(GachaItems.GACHA_MACHINE.get());
        machineStack.set(GachaComponents.MACHINE_DEFINITION.get(), machineId);

        ItemStack capsuleStack = new ItemStack(GachaItems.CAPSULE.get());
        capsuleStack.set(GachaComponents.CAPSULE_DEFINITION.get(), definition.capsule());

        List<ItemStack> paymentStacks;
        if (definition.payment() instanceof ItemPayment ip) {
            paymentStacks = List.of(new ItemStack(ip.item(), ip.count()));
        } else {
            paymentStacks = List.of();
        }

        return new MachineExchangeRecipe(machineId, definition, paymentStacks, machineStack, capsuleStack);
    }
}
