/*
 * Describes a cursed slot machine: a name, a skin, an accent colour, a payout item, a health
 * fraction, ten rounds, the reel symbols and the failure outcomes. Both codec directions run
 * validate, which ties the rounds to the failures. Round one must have bust chance 0 and severity
 * NONE, and every later round must use a non-NONE severity. The failures list must then hold
 * exactly one entry for each severity those rounds use, with none missing and none extra. Nested
 * rounds and failures are checked by their own codecs first.
 */
package com.obdavo.gachaworks.data;

import com.obdavo.gachaworks.cursed.CursedSeverity;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.resources.ResourceLocation;

public record CursedSlotMachineDefinition(
        Component displayName,
        ResourceLocation skin,
        int accentColor,
        ResourceLocation payoutItem,
        double healthSacrifice,
        List<CursedSlotRound> rounds,
        List<ResourceLocation> symbols,
        List<CursedFailureDefinition> failures) {
    public static final int MAX_SYMBOLS = 64;

    /**
     * One failure per severity other than NONE, so the cap is the enum size minus one: an enum
     * with four constants gives 3.
     */
    private static final int MAX_FAILURES = CursedSeverity.values().length - 1;

    /**
     * Every field is required, and none has a default.
     */
    private static final Codec<CursedSlotMachineDefinition> UNVALIDATED_CODEC =
            RecordCodecBuilder.create(instance -> instance.group(
                    ComponentSerialization.CODEC.fieldOf("display_name").forGetter(CursedSlotMachineDefinition::displayName),
                    ResourceLocation.CODEC.fieldOf("skin").forGetter(CursedSlotMachineDefinition::skin),
                    GachaCodecs.COLOR.fieldOf("accent_color").forGetter(CursedSlotMachineDefinition::accentColor),
                    ResourceLocation.CODEC.fieldOf("payout_item").forGetter(CursedSlotMachineDefinition::payoutItem),
                    Codec.DOUBLE.fieldOf("health_sacrifice").forGetter(CursedSlotMachineDefinition::healthSacrifice),
                    CursedSlotRound.CODEC.listOf().fieldOf("rounds").forGetter(CursedSlotMachineDefinition::rounds),
                    ResourceLocation.CODEC.listOf().fieldOf("symbols").forGetter(CursedSlotMachineDefinition::symbols),
                    CursedFailureDefinition.CODEC.listOf().fieldOf("failures")
                            .forGetter(CursedSlotMachineDefinition::failures)
            ).apply(instance, CursedSlotMachineDefinition::new));

    public static final Codec<CursedSlotMachineDefinition> CODEC =
            UNVALIDATED_CODEC.flatXmap(CursedSlotMachineDefinition::validate, CursedSlotMachineDefinition::validate);

    /**
     * Copies all three lists into unmodifiable lists, so the caller's lists cannot change the
     * definition.
     */
    public CursedSlotMachineDefinition {
        rounds = List.copyOf(rounds);
        symbols = List.copyOf(symbols);
        failures = List.copyOf(failures);
    }

    private static DataResult<CursedSlotMachineDefinition> validate(CursedSlotMachineDefinition definition) {
        // The round count is fixed at ten. Rounds are read by index from 0, and index 0 is
        // reported as round 1.
        if (definition.rounds().size() != 10) {
            return DataResult.error(() -> "rounds must contain exactly 10 entries");
        }
        // health_sacrifice must lie strictly between 0 and 1. NaN is caught by isFinite, because
        // it would pass both comparisons.
        if (!Double.isFinite(definition.healthSacrifice())
                || definition.healthSacrifice() <= 0.0D
                || definition.healthSacrifice() >= 1.0D) {
            return DataResult.error(() -> "health_sacrifice must be finite and in (0, 1)");
        }
        // The bounds are 3 and MAX_SYMBOLS, inclusive, and the message repeats both numbers.
        if (definition.symbols().size() < 3 || definition.symbols().size() > MAX_SYMBOLS) {
            return DataResult.error(() -> "symbols must contain at least 3 and at most 64 item IDs");
        }

        // getFirst cannot throw here, since the size check above already ensured ten rounds.
        CursedSlotRound firstRound = definition.rounds().getFirst();
        if (firstRound.bustChance() != 0.0D || firstRound.severity() != CursedSeverity.NONE) {
            return DataResult.error(() -> "round 1 must have bust_chance 0 and severity none");
        }

        Set<CursedSeverity> requiredFailures = EnumSet.noneOf(CursedSeverity.class);
        // Starts at index 1 to skip the first round, and messages add one, so index 3 reports
        // round 4. Severities used by several rounds merge into a single set entry.
        for (int index = 1; index < definition.rounds().size(); index++) {
            CursedSeverity severity = definition.rounds().get(index).severity();
            if (severity == CursedSeverity.NONE) {
                int round = index + 1;
                return DataResult.error(() -> "round " + round + " must not use severity none");
            }
            requiredFailures.add(severity);
        }

        Set<CursedSeverity> providedFailures = EnumSet.noneOf(CursedSeverity.class);
        for (CursedFailureDefinition failure : definition.failures()) {
            // add returns false when a second failure uses the same severity, and that severity is
            // reported in lower case.
            if (!providedFailures.add(failure.severity())) {
                return DataResult.error(() -> "duplicate failure definition for severity "
                        + failure.severity().name().toLowerCase());
            }
        }
        if (definition.failures().size() > MAX_FAILURES) {
            return DataResult.error(() -> "failures must contain at most " + MAX_FAILURES + " entries");
        }

        // Required minus provided gives the severities a round uses with no matching failure. Only
        // the first one in enum order is named. EnumSet.copyOf accepts an empty EnumSet, unlike
        // copying a general empty collection.
        Set<CursedSeverity> missingFailures = EnumSet.copyOf(requiredFailures);
        missingFailures.removeAll(providedFailures);
        if (!missingFailures.isEmpty()) {
            return DataResult.error(() -> "missing failure definition for severity "
                    + missingFailures.iterator().next().name().toLowerCase());
        }

        // Provided minus required rejects any failure for a severity no round uses, so after both
        // checks the two sets are equal. For example, rounds using two severities with failures
        // for three fail here.
        Set<CursedSeverity> unusedFailures = EnumSet.copyOf(providedFailures);
        unusedFailures.removeAll(requiredFailures);
        if (!unusedFailures.isEmpty()) {
            return DataResult.error(() -> "unused failure definition for severity "
                    + unusedFailures.iterator().next().name().toLowerCase());
        }

        return DataResult.success(definition);
    }
}
