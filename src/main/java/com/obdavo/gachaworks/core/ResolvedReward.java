/*
 * Outcome of one roll: items, effects, a bonus free-spin flag and an announcement type. Both lists
 * are copied into unmodifiable lists.
 */
package com.obdavo.gachaworks.core;

import java.util.List;

import net.minecraft.world.item.ItemStack;

public record ResolvedReward(
    List<ItemStack> items,
    List<ResolvedEffect> effects,
    boolean bonusFreeSpin,
    AnnouncementType announcement
) {
    public ResolvedReward {
        items = List.copyOf(items);
        effects = List.copyOf(effects);
    }

    public static ResolvedReward ofItems(List<ItemStack> items) {
        // Shortcut for an item-only reward, with no effects, no free spin and announcement NONE.
        return new ResolvedReward(items, List.of(), false, AnnouncementType.NONE);
    }
}
