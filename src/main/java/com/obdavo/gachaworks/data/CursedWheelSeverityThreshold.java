/*
 * Pairs a minimum pot, 0 to HARD_MAXIMUM_POT, with the severity that applies from that pot upward.
 * CursedWheelDefinition.validate checks that the thresholds start at 0, rise strictly and never
 * use NONE.
 */
package com.obdavo.gachaworks.data;

import com.obdavo.gachaworks.cursed.CursedSeverity;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

public record CursedWheelSeverityThreshold(int minimumPot, CursedSeverity severity) {
    public static final Codec<CursedWheelSeverityThreshold> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.intRange(0, CursedWheelDefinition.HARD_MAXIMUM_POT).fieldOf("minimum_pot")
                    .forGetter(CursedWheelSeverityThreshold::minimumPot),
            CursedSeverity.CODEC.fieldOf("severity").forGetter(CursedWheelSeverityThreshold::severity)
    ).apply(instance, CursedWheelSeverityThreshold::new));
}
