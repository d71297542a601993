/*
 * Immutable record of one reserved roll, holding its rewards, presentation tier, extra-spin flag
 * and normalRewardCount, which always lies between 0 and the reward count. Shorter constructors
 * fill in defaults, and state changes go through withState, which returns a new instance.
 */
package com.obdavo.gachaworks.roll;

import com.obdavo.gachaworks.loot.RarityTier;

import java.util.List;
import java.util.UUID;

public record PendingGachaRoll(
        UUID rollId,
        UUID playerId,
        String capsuleItemId,
        String lootTableId,
        List<RewardStackData> rewards,
        RarityTier presentationTier,
        boolean extraSpin,
        int normalRewardCount,
        long createdAt,
        RollState state) {

    public PendingGachaRoll {
        // Copied first so the range check uses the copy and later changes to the caller's list
        // cannot reach this record; List.copyOf also rejects null rewards.
        rewards = List.copyOf(rewards);
        if (normalRewardCount < 0 || normalRewardCount > rewards.size()) {
            throw new IllegalArgumentException("normalRewardCount must be within the rewards list");
        }
    }

    /**
     * Defaults: VARIABLE tier, no extra spin, every reward counted as normal.
     */
    public PendingGachaRoll(
            UUID rollId,
            UUID playerId,
            String capsuleItemId,
            String lootTableId,
            List<RewardStackData> rewards,
            long createdAt,
            RollState state) {
        this(
                rollId,
                playerId,
                capsuleItemId,
                lootTableId,
                rewards,
                RarityTier.VARIABLE,
                false,
                rewards.size(),
                createdAt,
                state);
    }

    public PendingGachaRoll(
            UUID rollId,
            UUID playerId,
            String capsuleItemId,
            String lootTableId,
            List<RewardStackData> rewards,
            RarityTier presentationTier,
            long createdAt,
            RollState state) {
        this(
                rollId,
                playerId,
                capsuleItemId,
                lootTableId,
                rewards,
                presentationTier,
                false,
                rewards.size(),
                createdAt,
                state);
    }

    /**
     * With extraSpin, one reward fewer counts as normal: two rewards give 1, none gives 0.
     */
    public PendingGachaRoll(
            UUID rollId,
            UUID playerId,
            String capsuleItemId,
            String lootTableId,
            List<RewardStackData> rewards,
            RarityTier presentationTier,
            boolean extraSpin,
            long createdAt,
            RollState state) {
        this(
                rollId,
                playerId,
                capsuleItemId,
                lootTableId,
                rewards,
                presentationTier,
                extraSpin,
                extraSpin ? Math.max(0, rewards.size() - 1) : rewards.size(),
                createdAt,
                state);
    }

    /**
     * Copies every other field unchanged, so the record's checks pass again and ids and timestamps
     * survive the state change.
     */
    public PendingGachaRoll withState(RollState newState) {
        return new PendingGachaRoll(rollId, playerId, capsuleItemId, lootTableId, rewards, presentationTier,
                extraSpin, normalRewardCount, createdAt, newState);
    }
}
