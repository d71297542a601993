/*
 * One tier in a capsule preview, with its name, colour, chance and entries. The entry list is
 * copied into an unmodifiable list on construction.
 */
package com.obdavo.gachaworks.core;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public record PreviewTier(
    ResourceLocation tierId,
    Component displayName,
    int colour,
    double tierChance,
    List<PreviewEntry> entries
) {
    public PreviewTier {
        entries = List.copyOf(entries);
    }
}
