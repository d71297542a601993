/*
 * Holds one machine rank: the capsule count that unlocks it and the extra free-spin chance it
 * grants.
 */
package com.obdavo.gachaworks.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/**
 * A capsule-count rank threshold and the bonus free-spin chance it grants.
 */
public record MachineRank(long capsulesRequired, double bonusFreeSpinChance) {
    /**
     * Both fields default to 0 when missing, so an empty object decodes as a rank at threshold 0
     * with no bonus.
     */
    private static final Codec<MachineRank> UNVALIDATED_CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.LONG.optionalFieldOf("capsules_required", 0L).forGetter(MachineRank::capsulesRequired),
            Codec.DOUBLE.optionalFieldOf("bonus_free_spin_chance", 0.0).forGetter(MachineRank::bonusFreeSpinChance)
    ).apply(instance, MachineRank::new));

    public static final Codec<MachineRank> CODEC = UNVALIDATED_CODEC.flatXmap(MachineRank::validate, MachineRank::validate);

    private static DataResult<MachineRank> validate(MachineRank rank) {
        double chance = rank.bonusFreeSpinChance();
        // The isFinite test is needed because NaN fails both range comparisons and would otherwise
        // pass. Negative thresholds are checked in MachineDefinition, not here.
        if (!Double.isFinite(chance) || chance < 0.0 || chance > 1.0) {
            return DataResult.error(() -> "bonus_free_spin_chance must be finite and in [0, 1]");
        }
        return DataResult.success(rank);
    }
}
