/*
 * Holds the timing of a capsule opening: a duration in ticks and a card count, each read from an
 * optional JSON field.
 */
package com.obdavo.gachaworks.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

public record AnimationProfile(int durationTicks, int cardCount) {
    public static final AnimationProfile DEFAULT = new AnimationProfile(70, 48);
    /**
     * The fallbacks 70 and 48 repeat the values in DEFAULT, so the two must be changed together.
     */
    public static final Codec<AnimationProfile> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.optionalFieldOf("duration_ticks", 70).forGetter(AnimationProfile::durationTicks),
            Codec.INT.optionalFieldOf("card_count", 48).forGetter(AnimationProfile::cardCount)
    ).apply(instance, AnimationProfile::new));
}
