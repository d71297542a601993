/*
 * One row of a tier preview: item id, chance, count range, pool index and display stack. The stack
 * is copied on construction, and the six-argument form uses an empty stack.
 */
package com.obdavo.gachaworks.core;

import net.minecraft.world.item.ItemStack;

public record PreviewEntry(
    String itemId,
    double probability,
    boolean exact,
    int minCount,
    int maxCount,
    int poolIndex,
    ItemStack displayStack
) {
    public PreviewEntry {
        // The copy keeps the record from sharing a mutable stack with whoever built it.
        displayStack = displayStack.copy();
    }

    public PreviewEntry(String itemId, double probability, boolean exact, int minCount, int maxCount, int poolIndex) {
        this(itemId, probability, exact, minCount, maxCount, poolIndex, ItemStack.EMPTY);
    }
}
