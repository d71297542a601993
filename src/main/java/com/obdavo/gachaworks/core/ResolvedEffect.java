/*
 * Plain record of a rolled effect: its id, its duration in ticks, its amplifier, its stacking mode
 * and two visibility flags.
 */
package com.obdavo.gachaworks.core;

import net.minecraft.resources.ResourceLocation;

public record ResolvedEffect(
    ResourceLocation effect,
    int durationTicks,
    int amplifier,
    EffectStacking stacking,
    boolean showParticles,
    boolean showIcon
) {
}
