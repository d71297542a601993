/*
 * Holds one cursed wheel loaded from a datapack: its look, payout item, three bargains, the
 * wedges, seven segment distributions, a pot cap, pot-to-severity thresholds and one failure per
 * severity. RAW reads the fields with only per-field limits. CODEC then runs validate on both
 * decode and encode, so a definition can only be read or written once the cross-field rules hold.
 * These rules are that ids referenced by distributions exist, that every distribution fills all 28
 * segments with at least one bust and one non-bust segment, and that thresholds and failures cover
 * the same severities.
 */
package com.obdavo.gachaworks.data;

import com.obdavo.gachaworks.cursed.CursedSeverity;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.resources.ResourceLocation;

public record CursedWheelDefinition(Component displayName, ResourceLocation skin,
        int accentColor, ResourceLocation payoutItem, List<CursedWheelBargain> bargains,
        List<CursedWheelWedge> wedges, List<CursedWheelDistribution> distributions,
        int maximumPot, List<CursedWheelSeverityThreshold> severityThresholds,
        List<CursedFailureDefinition> failures) {
    /**
     * Every distribution must cover exactly this many segments. CursedWheelDistribution caps each
     * single count at this value too.
     */
    public static final int SEGMENT_COUNT = 28;
    /**
     * validate requires exactly this many distributions; its error text spells out 7, so keep the
     * two in step if this changes.
     */
    public static final int DISTRIBUTION_COUNT = 7;
    /**
     * Upper bound for maximum_pot here and for minimum_pot in CursedWheelSeverityThreshold, so no
     * threshold can name a pot larger than this.
     */
    public static final int HARD_MAXIMUM_POT = 65_536;

    /**
     * List.copyOf makes each list unmodifiable and independent of the caller's list, and throws on
     * null elements, so no later code can add or remove bargains, wedges or distributions.
     */
    public CursedWheelDefinition {
        bargains = List.copyOf(bargains);
        wedges = List.copyOf(wedges);
        distributions = List.copyOf(distributions);
        severityThresholds = List.copyOf(severityThresholds);
        failures = List.copyOf(failures);
    }

    /**
     * Per-field decoding only: maximum_pot must be 1 to 65536 and failures may be left out, in
     * which case it becomes an empty list; all cross-field checks wait for validate.
     */
    private static final Codec<CursedWheelDefinition> RAW = RecordCodecBuilder.create(instance -> instance.group(
            ComponentSerialization.CODEC.fieldOf("display_name")
                    .forGetter(CursedWheelDefinition::displayName),
            ResourceLocation.CODEC.fieldOf("skin").forGetter(CursedWheelDefinition::skin),
            GachaCodecs.COLOR.fieldOf("accent_color").forGetter(CursedWheelDefinition::accentColor),
            ResourceLocation.CODEC.fieldOf("payout_item")
                    .forGetter(CursedWheelDefinition::payoutItem),
            CursedWheelBargain.CODEC.listOf().fieldOf("bargains")
                    .forGetter(CursedWheelDefinition::bargains),
            CursedWheelWedge.CODEC.listOf().fieldOf("wedges")
                    .forGetter(CursedWheelDefinition::wedges),
            CursedWheelDistribution.CODEC.listOf().fieldOf("distributions")
                    .forGetter(CursedWheelDefinition::distributions),
            Codec.intRange(1, HARD_MAXIMUM_POT).fieldOf("maximum_pot")
                    .forGetter(CursedWheelDefinition::maximumPot),
            CursedWheelSeverityThreshold.CODEC.listOf().fieldOf("severity_thresholds")
                    .forGetter(CursedWheelDefinition::severityThresholds),
            CursedFailureDefinition.CODEC.listOf().optionalFieldOf("failures", List.of())
                    .forGetter(CursedWheelDefinition::failures)
    ).apply(instance, CursedWheelDefinition::new));

    /**
     * Using validate in both directions means a definition built in code that breaks a rule also
     * fails to encode, not only one read from JSON.
     */
    public static final Codec<CursedWheelDefinition> CODEC = RAW.flatXmap(
            CursedWheelDefinition::validate, CursedWheelDefinition::validate);

    /**
     * Checks run in order and the first broken rule is returned as the only error; success passes
     * the same instance through unchanged.
     */
    private static DataResult<CursedWheelDefinition> validate(
            CursedWheelDefinition value) {
        if (value.bargains.size() != 3) {
            return DataResult.error(() -> "bargains must contain exactly 3 entries");
        }
        if (value.distributions.size() != DISTRIBUTION_COUNT) {
            return DataResult.error(() -> "distributions must contain exactly 7 entries");
        }
        // A bargain whose starting pot is above maximum_pot is rejected; a pot equal to
        // maximum_pot is allowed.
        if (value.bargains.stream().anyMatch(b -> b.startingPot() > value.maximumPot)) {
            return DataResult.error(() -> "starting_pot must not exceed maximum_pot");
        }
        // The wedge ids gathered here are reused below to check that distributions and layouts
        // only name known wedges.
        Set<String> ids = new HashSet<>();
        boolean bust = false;
        for (var wedge : value.wedges) {
            if (!ids.add(wedge.id())) {
                return DataResult.error(() -> "duplicate wedge id");
            }
            bust |= wedge.operation() == CursedWheelWedge.Operation.BUST;
            // The wedge codec defaults operand to 0, so an add wedge must state a positive operand
            // and a multiply wedge one of 2 or more; bust wedges may leave it out.
            if (wedge.operation() == CursedWheelWedge.Operation.ADD && wedge.operand() <= 0) {
                return DataResult.error(() -> "add operand must be positive");
            }
            if (wedge.operation() == CursedWheelWedge.Operation.MULTIPLY
                    && wedge.operand() < 2) {
                return DataResult.error(() -> "multiply operand must be at least 2");
            }
        }
        if (!bust) {
            return DataResult.error(() -> "wedges must contain a bust operation");
        }
        for (var distribution : value.distributions) {
            if (distribution.total() != SEGMENT_COUNT) {
                return DataResult.error(() -> "distribution must total exactly 28 segments");
            }
            // Counts may leave out known wedges, which count() then reads as 0, but they may not
            // name a wedge that was never declared.
            if (!ids.containsAll(distribution.counts().keySet())) {
                return DataResult.error(() -> "distribution references an unknown wedge");
            }
            // An empty layout is allowed. When a layout is given, it must have 28 known ids whose
            // tallies equal counts. Since counts also total 28, matching every counts key leaves
            // no room for extra ids: counts {a:27, b:1} needs 27 "a" and one "b" in any order.
            if (!distribution.layout().isEmpty()) {
                if (distribution.layout().size() != SEGMENT_COUNT) {
                    return DataResult.error(() -> "distribution layout must contain 28 segments");
                }
                if (!ids.containsAll(distribution.layout())) {
                    return DataResult.error(() -> "distribution layout references an unknown wedge");
                }
                var layoutCounts = new HashMap<String, Integer>();
                distribution.layout().forEach(id -> layoutCounts.merge(id, 1, Integer::sum));
                boolean countsMatch = distribution.counts().entrySet().stream().allMatch(entry ->
                        layoutCounts.getOrDefault(entry.getKey(), 0).equals(entry.getValue()));
                if (!countsMatch) {
                    return DataResult.error(() -> "distribution layout must match counts");
                }
            }
            // Sums the segments of every bust wedge, so with two bust wedges counted 1 and 2 the
            // result is 3; it must be 1 to 27 so each distribution holds both kinds of segment.
            int bustCount = value.wedges.stream()
                    .filter(candidate -> candidate.operation()
                            == CursedWheelWedge.Operation.BUST)
                    .mapToInt(candidate -> distribution.count(candidate.id()))
                    .sum();
            if (bustCount < 1 || bustCount >= SEGMENT_COUNT) {
                return DataResult.error(
                        () -> "every distribution must contain bust and non-bust wedges");
            }
        }
        // The first threshold must begin at a pot of 0, so the lowest pot always has a threshold.
        if (value.severityThresholds.isEmpty()
                || value.severityThresholds.getFirst().minimumPot() != 0) {
            return DataResult.error(() -> "severity_thresholds must start at zero");
        }
        // Each minimum must be above the one before it; 0, 100, 100 fails at the third entry.
        for (int i = 1; i < value.severityThresholds.size(); i++) {
            if (value.severityThresholds.get(i).minimumPot()
                    <= value.severityThresholds.get(i - 1).minimumPot()) {
                return DataResult.error(() -> "severity thresholds must be strictly increasing");
            }
        }
        // Several thresholds may share one severity, since they are collected into a set; only
        // NONE is refused.
        var thresholdSeverities = new HashSet<CursedSeverity>();
        for (var threshold : value.severityThresholds) {
            if (threshold.severity() == CursedSeverity.NONE) {
                return DataResult.error(() -> "severity threshold must not use none");
            }
            thresholdSeverities.add(threshold.severity());
        }
        // Each failure needs its own severity. The set of those severities must equal the
        // threshold set, so every severity a threshold can reach has exactly one failure and no
        // failure is left unused.
        var failureSeverities = new HashSet<CursedSeverity>();
        for (var failure : value.failures) {
            if (!failureSeverities.add(failure.severity())) {
                return DataResult.error(() -> "duplicate failure severity");
            }
        }
        if (!failureSeverities.equals(thresholdSeverities)) {
            return DataResult.error(
                    () -> "failure definitions must exactly cover threshold severities");
        }
        return DataResult.success(value);
    }
}
