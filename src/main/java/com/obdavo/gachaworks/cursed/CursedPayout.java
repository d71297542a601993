/*
 * Splits a reward count into stacks no larger than the item's maximum stack size and hands a stack
 * to a player, dropping in the world whatever the inventory cannot hold.
 */
package com.obdavo.gachaworks.cursed;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class CursedPayout {
    private CursedPayout() {
    }

    /**
     * For example, 130 of an item that stacks to 64 yields stacks of 64, 64 and 2; a zero or
     * negative count throws.
     */
    public static List<ItemStack> stacks(Item item, int count) {
        if (count <= 0) {
            throw new IllegalArgumentException("count must be positive");
        }

        int maxStackSize = new ItemStack(item).getMaxStackSize();
        List<ItemStack> result = new ArrayList<>();
        for (int remaining = count; remaining > 0; ) {
            int size = Math.min(remaining, maxStackSize);
            result.add(new ItemStack(item, size));
            remaining -= size;
        }
        return result;
    }

    public static ItemStack insertOrDrop(ServerPlayer player, ItemStack stack) {
        // Inventory.add shrinks the stack by what it stored, so any remainder is dropped and the
        // same, possibly emptied, stack is returned.
        player.getInventory().add(stack);
        if (!stack.isEmpty()) {
            player.drop(stack, false);
        }
        return stack;
    }
}
