/*
 * Reward that grants nothing: resolve returns an item reward with an empty list. preview still
 * reports a placeholder entry, so the empty outcome keeps its share of the pool's probability in
 * the preview list.
 */
package com.obdavo.gachaworks.data.reward;

import com.obdavo.gachaworks.core.PreviewEntry;
import com.obdavo.gachaworks.core.ResolvedReward;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;

/**
 * A reward that awards nothing.
 */
public record EmptyReward(Optional<Component> displayName) implements RewardDefinition {
    /** Preview id used for empty rewards, since they have no item. */
    public static final String EMPTY_ICON = "gachaworks:empty";

    public static final MapCodec<EmptyReward> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            ComponentSerialization.CODEC.optionalFieldOf("display_name").forGetter(EmptyReward::displayName)
    ).apply(instance, EmptyReward::new));

    @Override
    public MapCodec<? extends RewardDefinition> codec() {
        return CODEC;
    }

    @Override
    public ResolvedReward resolve(RewardContext context) {
        return ResolvedReward.ofItems(List.of());
    }

    @Override
    public List<PreviewEntry> preview(PreviewContext context, double parentProbability, int poolIndex) {
        // The entry uses the EMPTY_ICON id with count 0 in both slots and the full
        // parentProbability. For example, one of four entries in a pool reached at 1.0 shows 0.25.
        return List.of(new PreviewEntry(EMPTY_ICON, parentProbability, true, 0, 0, poolIndex));
    }
}
