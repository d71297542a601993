/*
 * Reward that points at another reward pool by id. resolve asks the RewardContext to roll that
 * pool, and preview asks the PreviewContext to expand it, splitting parentProbability evenly
 * across that pool's entries. A pool id that is unknown, already on the current path, or reached
 * at depth 16 previews as nothing.
 */
package com.obdavo.gachaworks.data.reward;

import com.obdavo.gachaworks.core.PreviewEntry;
import com.obdavo.gachaworks.core.ResolvedReward;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

public record PoolReward(ResourceLocation pool) implements RewardDefinition {
    public static final MapCodec<PoolReward> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            ResourceLocation.CODEC.fieldOf("pool").forGetter(PoolReward::pool)
    ).apply(instance, PoolReward::new));

    @Override
    public MapCodec<? extends RewardDefinition> codec() {
        return CODEC;
    }

    @Override
    public ResolvedReward resolve(RewardContext context) {
        return context.rollPool(pool);
    }

    @Override
    public List<PreviewEntry> preview(PreviewContext context, double parentProbability, int poolIndex) {
        return context.previewPool(pool, parentProbability, poolIndex);
    }
}
