/*
 * Immutable preview of one capsule. It holds the capsule's display data and tier odds, stamped
 * with a data revision, and copies its tier list into an unmodifiable list.
 */
package com.obdavo.gachaworks.core;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public record CapsulePreview(
    ResourceLocation capsuleId,
    Component displayName,
    ItemStack displayStack,
    List<PreviewTier> tiers,
    long dataRevision
) {
    public CapsulePreview {
        tiers = List.copyOf(tiers);
    }
}
