/*
 * Contract for a source of capsules. It recognises an item stack as a capsule id, then builds that
 * capsule's preview or rolls a reward for a player with the given random source. Any of these
 * steps may answer empty.
 */
package com.obdavo.gachaworks.core;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

public interface CapsuleProvider {
    Optional<ResourceLocation> capsuleId(ItemStack stack);
    Optional<CapsulePreview> buildPreview(ServerPlayer player, ResourceLocation capsuleId);
    Optional<ResolvedRoll> roll(ServerPlayer player, ResourceLocation capsuleId, RandomSource random);
}
