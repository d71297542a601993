/*
 * Says how many of the wheel's 28 segments each wedge id takes, with an optional explicit order of
 * segments. The codec only limits each count to 0 to 28; the total, known ids and layout agreement
 * are checked by CursedWheelDefinition.validate.
 */
package com.obdavo.gachaworks.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Map;

public record CursedWheelDistribution(Map<String, Integer> counts, List<String> layout) {
    public static final Codec<CursedWheelDistribution> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.unboundedMap(Codec.STRING, Codec.intRange(0, CursedWheelDefinition.SEGMENT_COUNT)).fieldOf("counts")
                    .forGetter(CursedWheelDistribution::counts),
            Codec.STRING.listOf().optionalFieldOf("layout", List.of())
                    .forGetter(CursedWheelDistribution::layout)
    ).apply(instance, CursedWheelDistribution::new));

    /**
     * Builds a distribution with no layout, which validate accepts without any layout checks.
     */
    public CursedWheelDistribution(Map<String, Integer> counts) {
        this(counts, List.of());
    }

    /**
     * Map.copyOf and List.copyOf give unmodifiable copies and throw on null keys, values or
     * elements.
     */
    public CursedWheelDistribution {
        counts = Map.copyOf(counts);
        layout = List.copyOf(layout);
    }

    /**
     * Adds up every count; validate requires exactly 28.
     */
    public int total() {
        return counts.values().stream().mapToInt(Integer::intValue).sum();
    }

    /**
     * Ids missing from counts read as 0, so wedges that are left out take no segments.
     */
    public int count(String id) {
        return counts.getOrDefault(id, 0);
    }
}
