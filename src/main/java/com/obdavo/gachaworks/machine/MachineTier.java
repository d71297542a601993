/*
 * Spreads a machine's ranks evenly across the four tiers by proportion, gives each tier's color
 * and translated name, and detects rank changes that cross tiers.
 */
package com.obdavo.gachaworks.machine;

import net.minecraft.network.chat.Component;
import net.minecraft.util.StringRepresentable;

/** Four buckets that a machine's ranks are spread across. */
public enum MachineTier implements StringRepresentable {
    WOOD("wood", 0x8B5A2B),
    IRON("iron", 0xD8D8D8),
    GOLD("gold", 0xFFD700),
    DIAMOND("diamond", 0x4DE6E0);

    private final String id;
    private final int celebrationColor;

    MachineTier(String id, int celebrationColor) {
        this.id = id;
        this.celebrationColor = celebrationColor;
    }

    @Override
    public String getSerializedName() {
        return id;
    }

    public int celebrationColor() {
        return celebrationColor;
    }

    public Component displayName() {
        return Component.translatable("machine.gachaworks.tier." + id);
    }

    public static MachineTier forRank(int rank, int rankCount) {
        if (rankCount <= 0) {
            return WOOD;
        }
        // index = floor(rank / rankCount * 4): with 10 ranks, rank 2 gives 0 (WOOD), rank 5 gives
        // 2 (GOLD), rank 9 gives 3 (DIAMOND).
        int index = (int) Math.floor(rank / (double) rankCount * values().length);
        // Clamping maps negative ranks to WOOD and ranks past the end to DIAMOND.
        return values()[Math.max(0, Math.min(values().length - 1, index))];
    }

    public static boolean crossed(int previousRank, int updatedRank, int rankCount) {
        // With 10 ranks, 2 to 3 crosses (WOOD to IRON); 3 to 4 does not (both IRON).
        return forRank(previousRank, rankCount) != forRank(updatedRank, rankCount);
    }
}
