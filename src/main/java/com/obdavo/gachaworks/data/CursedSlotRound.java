/*
 * One round of the cursed slot machine: a bust chance, an award and the severity linked to the
 * round. All three fields are required, and validate runs on both decode and encode. Ordering
 * rules between rounds are enforced by the machine definition.
 */
package com.obdavo.gachaworks.data;

import com.obdavo.gachaworks.cursed.CursedSeverity;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

public record CursedSlotRound(double bustChance, int award, CursedSeverity severity) {
    public static final int MAX_AWARD = 1_000_000;

    private static final Codec<CursedSlotRound> UNVALIDATED_CODEC =
            RecordCodecBuilder.create(instance -> instance.group(
                    Codec.DOUBLE.fieldOf("bust_chance").forGetter(CursedSlotRound::bustChance),
                    Codec.INT.fieldOf("award").forGetter(CursedSlotRound::award),
                    CursedSeverity.CODEC.fieldOf("severity").forGetter(CursedSlotRound::severity)
            ).apply(instance, CursedSlotRound::new));

    public static final Codec<CursedSlotRound> CODEC =
            UNVALIDATED_CODEC.flatXmap(CursedSlotRound::validate, CursedSlotRound::validate);

    private static DataResult<CursedSlotRound> validate(CursedSlotRound round) {
        // The chance is a probability inclusive at both ends, so 0 and 1 pass. NaN and infinities
        // fail isFinite first.
        if (!Double.isFinite(round.bustChance()) || round.bustChance() < 0.0D || round.bustChance() > 1.0D) {
            return DataResult.error(() -> "bust_chance must be finite and in [0, 1]");
        }

        // The award must be at least 1 and at most MAX_AWARD, and the message repeats that bound.
        if (round.award() < 1 || round.award() > MAX_AWARD) {
            return DataResult.error(() -> "award must be in [1, 1000000]");
        }

        return DataResult.success(round);
    }
}
