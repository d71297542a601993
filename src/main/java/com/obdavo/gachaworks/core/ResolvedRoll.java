/*
 * One completed roll: a unique id, the capsule, the chosen tier and entry, and the reward it
 * produced.
 */
package com.obdavo.gachaworks.core;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public record ResolvedRoll(
    UUID rollId,
    ResourceLocation capsuleId,
    ResourceLocation selectedTier,
    ResourceLocation selectedEntry,
    ResolvedReward reward
) {
}
