/*
 * One possible reward and its odds; the shorter constructors set poolIndex to 0 and derive rarity
 * from the probability, so a non-exact probability gets VARIABLE.
 */
package com.obdavo.gachaworks.loot;

public record ResolvedReward(String itemId, double probability, boolean exactProbability, int minimumCount,
        int maximumCount, RarityTier rarity, int poolIndex) {

    public ResolvedReward(String itemId, double probability, boolean exactProbability, int minimumCount,
            int maximumCount) {
        this(itemId, probability, exactProbability, minimumCount, maximumCount, 0);
    }

    public ResolvedReward(String itemId, double probability, boolean exactProbability, int minimumCount,
            int maximumCount, int poolIndex) {
        // For example, probability 0.1 with exact true gives UNCOMMON.
        this(itemId, probability, exactProbability, minimumCount, maximumCount,
                RarityTier.fromProbability(probability, exactProbability), poolIndex);
    }
}
