/*
 * Pairs a health fraction with a starting pot for a cursed wheel, bounded by the codec's range
 * checks alone.
 */
package com.obdavo.gachaworks.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

public record CursedWheelBargain(double healthSacrifice, int startingPot) {
    /**
     * Ranging from Double.MIN_NORMAL to the double just below 1 excludes 0 and 1. The pot must be
     * between 1 and the wheel's hard maximum.
     */
    public static final Codec<CursedWheelBargain> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.doubleRange(Double.MIN_NORMAL, Math.nextDown(1.0D))
                    .fieldOf("health_sacrifice")
                    .forGetter(CursedWheelBargain::healthSacrifice),
            Codec.intRange(1, CursedWheelDefinition.HARD_MAXIMUM_POT)
                    .fieldOf("starting_pot")
                    .forGetter(CursedWheelBargain::startingPot)
    ).apply(instance, CursedWheelBargain::new));
}
