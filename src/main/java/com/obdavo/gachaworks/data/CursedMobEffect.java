/*
 * One status effect entry used in cursed failures, on the player or on wave mobs: an effect id, a
 * duration, an amplifier and three display flags. Only duration and amplifier are range-checked,
 * and validate runs on both decode and encode. An entry nested in a list is checked before the
 * enclosing record's own validate runs.
 */
package com.obdavo.gachaworks.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.resources.ResourceLocation;

public record CursedMobEffect(
        ResourceLocation effect,
        int duration,
        int amplifier,
        boolean ambient,
        boolean showParticles,
        boolean showIcon) {
    public static final int MAX_DURATION_TICKS = 72_000;
    public static final int MAX_AMPLIFIER = 255;

    /**
     * Only effect and duration are required. amplifier defaults to 0, ambient to false, and both
     * show flags to true.
     */
    private static final Codec<CursedMobEffect> UNVALIDATED_CODEC =
            RecordCodecBuilder.create(instance -> instance.group(
                    ResourceLocation.CODEC.fieldOf("effect").forGetter(CursedMobEffect::effect),
                    Codec.INT.fieldOf("duration").forGetter(CursedMobEffect::duration),
                    Codec.INT.optionalFieldOf("amplifier", 0).forGetter(CursedMobEffect::amplifier),
                    Codec.BOOL.optionalFieldOf("ambient", false).forGetter(CursedMobEffect::ambient),
                    Codec.BOOL.optionalFieldOf("show_particles", true).forGetter(CursedMobEffect::showParticles),
                    Codec.BOOL.optionalFieldOf("show_icon", true).forGetter(CursedMobEffect::showIcon)
            ).apply(instance, CursedMobEffect::new));

    public static final Codec<CursedMobEffect> CODEC =
            UNVALIDATED_CODEC.flatXmap(CursedMobEffect::validate, CursedMobEffect::validate);

    private static DataResult<CursedMobEffect> validate(CursedMobEffect effect) {
        // Both ends are inclusive, so duration 0 passes. The message repeats 72000, so it must
        // change with MAX_DURATION_TICKS.
        if (effect.duration() < 0 || effect.duration() > MAX_DURATION_TICKS) {
            return DataResult.error(() -> "duration must be in [0, 72000] ticks");
        }
        // Negative amplifiers are rejected, and 255 is the inclusive top.
        if (effect.amplifier() < 0 || effect.amplifier() > MAX_AMPLIFIER) {
            return DataResult.error(() -> "amplifier must be in [0, 255]");
        }
        return DataResult.success(effect);
    }
}
