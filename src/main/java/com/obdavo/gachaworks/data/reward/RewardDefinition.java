/*
 * Contract each reward variant fulfils: codec() supplies the map codec used to encode it, resolve
 * rolls it against a RewardContext, and preview lists possible outcomes.
 */
package com.obdavo.gachaworks.data.reward;

import com.obdavo.gachaworks.core.PreviewEntry;
import com.obdavo.gachaworks.core.ResolvedReward;
import com.mojang.serialization.MapCodec;

import java.util.List;

/**
 * Reward behavior contract shared by Codec deserialization and resolution.
 */
public interface RewardDefinition {

    MapCodec<? extends RewardDefinition> codec();

    ResolvedReward resolve(RewardContext context);

    List<PreviewEntry> preview(PreviewContext context, double parentProbability, int poolIndex);
}
