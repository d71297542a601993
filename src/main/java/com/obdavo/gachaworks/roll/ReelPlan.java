/*
 * Builds a reproducible reel of 80 weighted entry indices, plus a winning card position and a
 * marker stop fraction, from a probability list and a seed; the constructor enforces the same
 * bounds on plans built directly.
 */
package com.obdavo.gachaworks.roll;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.random.RandomGenerator;

/**
 * A complete reel plus the marker stop position within the winning card.
 */
public record ReelPlan(
        List<Integer> entryIndices, int winnerIndex, double stopFraction, long seed) {

    public static final int CARD_COUNT = 80;
    /**
     * Inclusive range; generate draws 64 to 68 by passing MAX_WINNER_INDEX + 1 as nextInt's
     * exclusive bound.
     */
    public static final int MIN_WINNER_INDEX = 64;
    public static final int MAX_WINNER_INDEX = 68;

    public ReelPlan {
        entryIndices = List.copyOf(entryIndices);
        if (entryIndices.size() != CARD_COUNT) {
            throw new IllegalArgumentException("A reel must contain exactly 80 cards");
        }
        if (winnerIndex < MIN_WINNER_INDEX || winnerIndex > MAX_WINNER_INDEX) {
            throw new IllegalArgumentException("Winner index must be between 64 and 68");
        }
        // Both ends are inclusive here, while generate's nextDouble never returns 0.85 itself.
        if (stopFraction < 0.15D || stopFraction > 0.85D) {
            throw new IllegalArgumentException("Marker must stop inside the winning card");
        }
    }

    public static ReelPlan generate(List<Double> probabilities, long seed) {
        validate(probabilities);
        // java.util.Random makes the same seed and probabilities give the same plan, as long as
        // the draws keep this order: winner, stop fraction, then 80 entries.
        RandomGenerator random = new Random(seed);
        int winnerIndex = random.nextInt(MIN_WINNER_INDEX, MAX_WINNER_INDEX + 1);
        double stopFraction = random.nextDouble(0.15D, 0.85D);
        List<Integer> indices = new ArrayList<>(CARD_COUNT);
        for (int index = 0; index < CARD_COUNT; ++index) {
            indices.add(weightedIndex(probabilities, random.nextDouble()));
        }
        return new ReelPlan(indices, winnerIndex, stopFraction, seed);
    }

    /**
     * Scales the sample by the total weight and subtracts weights until the cursor reaches zero:
     * weights [1, 3] with sample 0.5 give cursor 2, then 1, then -2, so index 1.
     */
    private static int weightedIndex(List<Double> probabilities, double sample) {
        double total = probabilities.stream().mapToDouble(Double::doubleValue).sum();
        double cursor = sample * total;
        for (int index = 0; index < probabilities.size(); ++index) {
            cursor -= probabilities.get(index);
            if (cursor <= 0.0D) {
                return index;
            }
        }
        // Reached when floating-point rounding leaves the cursor above zero, falling back to the
        // last index.
        return probabilities.size() - 1;
    }

    private static void validate(List<Double> probabilities) {
        if (probabilities == null || probabilities.isEmpty()) {
            throw new IllegalArgumentException("At least one preview probability is required");
        }
        if (probabilities.stream().anyMatch(value -> value == null || value < 0.0D)
                || probabilities.stream().mapToDouble(Double::doubleValue).sum() <= 0.0D) {
            throw new IllegalArgumentException("Probabilities must be non-negative with a positive sum");
        }
    }
}
