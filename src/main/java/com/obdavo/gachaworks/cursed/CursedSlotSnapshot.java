/*
 * Turns a Cursed Slot machine definition into an immutable record of strings, numbers and copied
 * collections, and rejects it unless it describes exactly ten valid rounds. The compact
 * constructor copies the collections first, then checks ranges, resource-location syntax, round
 * severities and the failure table. from adapts a CursedSlotMachineDefinition into that
 * constructor, and the shorter constructor fills the display fields from the id. Any violation
 * throws, so a snapshot that exists has passed every check.
 */
package com.obdavo.gachaworks.cursed;

import com.obdavo.gachaworks.data.CursedFailureDefinition;
import com.obdavo.gachaworks.data.CursedSlotMachineDefinition;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

/** Immutable, validated copy of a Cursed Slot machine definition. */
public record CursedSlotSnapshot(
        String definitionId, String displayName, String skinId, int accentColor,
        String payoutItem, double healthSacrifice, List<Round> rounds,
        List<String> symbolIds, Map<CursedSeverity, CursedFailureDefinition> failures) {

    public CursedSlotSnapshot {
        Objects.requireNonNull(definitionId, "definitionId");
        Objects.requireNonNull(displayName, "displayName");
        Objects.requireNonNull(skinId, "skinId");
        Objects.requireNonNull(payoutItem, "payoutItem");
        rounds = List.copyOf(rounds);
        symbolIds = List.copyOf(symbolIds);
        // Routing through an EnumMap fails fast on a null key, and the final Map.copyOf gives an
        // unmodifiable map whose iteration order is unspecified.
        EnumMap<CursedSeverity, CursedFailureDefinition> copiedFailures =
                new EnumMap<>(CursedSeverity.class);
        copiedFailures.putAll(failures);
        failures = Map.copyOf(copiedFailures);
        // The sacrifice must lie strictly between 0 and 1, so 0, 1 and NaN are all refused.
        if (!Double.isFinite(healthSacrifice) || healthSacrifice <= 0D || healthSacrifice >= 1D)
            throw new IllegalArgumentException("healthSacrifice must be finite and in (0, 1)");
        if (rounds.size() != 10)
            throw new IllegalArgumentException("rounds must contain exactly 10 entries");
        if (symbolIds.size() < 3 || symbolIds.size() > CursedSlotMachineDefinition.MAX_SYMBOLS)
            throw new IllegalArgumentException("symbolIds must contain between 3 and 64 entries");
        requireValidId(definitionId, "definitionId");
        if (displayName.isBlank())
            throw new IllegalArgumentException("displayName must not be blank");
        requireValidId(skinId, "skinId");
        requireValidId(payoutItem, "payoutItem");
        for (String symbolId : symbolIds) requireValidId(symbolId, "symbolId");
        // The first round can never bust, so it carries severity NONE and needs no failure
        // definition.
        Round first = rounds.getFirst();
        if (first.bustChance() != 0D || first.severity() != CursedSeverity.NONE)
            throw new IllegalArgumentException("round 1 must have bustChance 0 and severity NONE");
        // Collects the severities used by rounds 2 to 10, skipping index 0. Example: if those
        // rounds use only two distinct severities, failures must have exactly those two keys, no
        // more and no fewer.
        EnumSet<CursedSeverity> requiredFailures = EnumSet.noneOf(CursedSeverity.class);
        for (int index = 1; index < rounds.size(); index++) {
            CursedSeverity severity = rounds.get(index).severity();
            if (severity == CursedSeverity.NONE) throw new IllegalArgumentException(
                    "round " + (index + 1) + " must not use severity NONE");
            requiredFailures.add(severity);
        }
        // Each failure must sit under the severity it declares, so a lookup by a round's severity
        // returns a matching definition.
        for (var entry : failures.entrySet()) {
            if (entry.getKey() == CursedSeverity.NONE
                    || entry.getValue().severity() != entry.getKey())
                throw new IllegalArgumentException(
                        "failure keys must be non-NONE and match their definitions");
        }
        if (!failures.keySet().equals(requiredFailures))
            throw new IllegalArgumentException(
                    "failure keys must exactly match severities used by rounds");
        // Rejects award totals that overflow an int.
        int maximumPot = 0;
        // Worked case: ten awards of 300,000,000 sum to 3,000,000,000, which is above
        // Integer.MAX_VALUE, so addExact throws ArithmeticException instead of wrapping.
        for (Round round : rounds) maximumPot = Math.addExact(maximumPot, round.award());
    }

    /**
     * Reuses definitionId as both display name and skin id and applies a fixed accent colour.
     * Every check of the main constructor still runs.
     */
    public CursedSlotSnapshot(String definitionId, String payoutItem, double healthSacrifice,
            List<Round> rounds, List<String> symbolIds,
            Map<CursedSeverity, CursedFailureDefinition> failures) {
        this(definitionId, definitionId, definitionId, 0x8A1010, payoutItem, healthSacrifice,
                rounds, symbolIds, failures);
    }

    /**
     * ResourceLocation.tryParse returns null for a string outside the namespace:path syntax, and
     * that becomes an IllegalArgumentException naming the field.
     */
    private static void requireValidId(String value, String field) {
        if (ResourceLocation.tryParse(value) == null)
            throw new IllegalArgumentException(field + " must be a valid resource location");
    }

    /**
     * Keys failures by their own severity, so when two share a severity the later one replaces the
     * earlier without error. Components are flattened with getString and ids with toString before
     * the constructor validates them.
     */
    public static CursedSlotSnapshot from(String definitionId,
            CursedSlotMachineDefinition definition) {
        EnumMap<CursedSeverity, CursedFailureDefinition> failures =
                new EnumMap<>(CursedSeverity.class);
        for (CursedFailureDefinition failure : definition.failures())
            failures.put(failure.severity(), failure);
        return new CursedSlotSnapshot(definitionId,
                definition.displayName().getString(), definition.skin().toString(),
                definition.accentColor(), definition.payoutItem().toString(),
                definition.healthSacrifice(),
                definition.rounds().stream().map(round -> new Round(round.bustChance(),
                        round.award(), round.severity())).toList(),
                definition.symbols().stream().map(Object::toString).toList(),
                failures);
    }

    /**
     * Each round has a bust chance in [0, 1], a positive award and the severity that selects its
     * failure definition.
     */
    public record Round(double bustChance, int award, CursedSeverity severity) {
        public Round {
            Objects.requireNonNull(severity, "severity");
            if (!Double.isFinite(bustChance) || bustChance < 0D || bustChance > 1D)
                throw new IllegalArgumentException("bustChance must be finite and in [0, 1]");
            if (award <= 0) throw new IllegalArgumentException("award must be positive");
        }
    }
}
