package com.obdavo.gachaworks.machine;

import com.obdavo.gachaworks.data.MachineDefinition;

/** Validates extra-spin probabilities and carries the resulting capsule progress as one snapshot. */
public final class ExtraSpinPolicy {
    private ExtraSpinPolicy() {}

    /**
     * Non-finite, non-positive or above-one chances become 0, which never awards.
     */
    public static double sanitizeChance(double chance) {
        return Double.isFinite(chance) && chance > 0.0 && chance <= 1.0 ? chance : 0.0;
    }

    public static boolean awards(double chance, double randomRoll) {
        double bounded = sanitizeChance(chance);
        // A roll in [0, 1) is expected. A chance of 1.0 awards every such roll, and negative rolls
        // never award.
        return bounded > 0.0 && randomRoll >= 0.0 && randomRoll < bounded;
    }

    /**
     * Rank and chance come from the progress before the increment, so a purchase that levels up
     * still uses the old rank's chance.
     */
    public static Snapshot snapshot(MachineDefinition definition, MachineProgress progressBeforePurchase,
            long capsuleIncrement) {
        int rank = definition.rankFor(progressBeforePurchase.capsulesPurchased());
        double chance = sanitizeChance(definition.bonusFreeSpinChanceFor(progressBeforePurchase.capsulesPurchased()));
        MachineProgress withCapsules = progressBeforePurchase.withCapsules(capsuleIncrement);
        // Rank is recomputed from the new capsule total.
        MachineProgress afterPurchase = withCapsules.withRank(definition.rankFor(withCapsules.capsulesPurchased()));
        return new Snapshot(rank, chance, afterPurchase);
    }

    /** Rank and chance as they were before the purchase, together with the progress after it. */
    public record Snapshot(int rank, double chance, MachineProgress progressAfterPurchase) {}
}
