/*
 * One group of mobs in a cursed failure: a delay in ticks, an entity id, a count, an equipment
 * tier and a list of effect entries. Both codec directions run validate, which bounds the delay,
 * count and tier and the length of the effect list. Each nested effect has already passed
 * CursedMobEffect's own checks by then.
 */
package com.obdavo.gachaworks.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

public record CursedMobWave(
        int delayTicks,
        ResourceLocation entity,
        int count,
        int equipmentTier,
        List<CursedMobEffect> effects) {
    public static final int MAX_DELAY_TICKS = 72_000;
    public static final int MAX_MOB_COUNT = 64;
    public static final int MAX_EFFECTS = 16;

    /**
     * delay_ticks, entity and count are required, while equipment_tier and effects may be left
     * out.
     */
    private static final Codec<CursedMobWave> UNVALIDATED_CODEC =
            RecordCodecBuilder.create(instance -> instance.group(
                    Codec.INT.fieldOf("delay_ticks").forGetter(CursedMobWave::delayTicks),
                    ResourceLocation.CODEC.fieldOf("entity").forGetter(CursedMobWave::entity),
                    Codec.INT.fieldOf("count").forGetter(CursedMobWave::count),
                    Codec.INT.optionalFieldOf("equipment_tier", 0).forGetter(CursedMobWave::equipmentTier),
                    CursedMobEffect.CODEC.listOf().optionalFieldOf("effects", List.of())
                            .forGetter(CursedMobWave::effects)
            ).apply(instance, CursedMobWave::new));

    public static final Codec<CursedMobWave> CODEC =
            UNVALIDATED_CODEC.flatXmap(CursedMobWave::validate, CursedMobWave::validate);

    /**
     * Copies effects into an unmodifiable list, so the caller's list cannot change the wave.
     */
    public CursedMobWave {
        effects = List.copyOf(effects);
    }

    private static DataResult<CursedMobWave> validate(CursedMobWave wave) {
        // The delay range is inclusive at both ends, so a delay of 0 is accepted.
        if (wave.delayTicks() < 0 || wave.delayTicks() > MAX_DELAY_TICKS) {
            return DataResult.error(() -> "delay_ticks must be in [0, 72000]");
        }
        // A count of 0 is rejected, so every valid wave names at least one mob and at most 64.
        if (wave.count() < 1 || wave.count() > MAX_MOB_COUNT) {
            return DataResult.error(() -> "count must be in [1, 64]");
        }
        // Tier 0 is the default.
        if (wave.equipmentTier() < 0 || wave.equipmentTier() > 4) {
            return DataResult.error(() -> "equipment_tier must be in [0, 4]");
        }
        // Only the list length is tested here, because each entry was already checked while the
        // list decoded.
        if (wave.effects().size() > MAX_EFFECTS) {
            return DataResult.error(() -> "effects must contain at most 16 entries");
        }
        return DataResult.success(wave);
    }
}
