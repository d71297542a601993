/*
 * Tracks each player's gacha rolls in three in-memory maps: preview sessions keyed by session id,
 * and pending single rolls and multi-roll batches keyed by player id. A caller runs beginPreview,
 * then one commit or commitMulti that consumes the session and stores a roll or batch in
 * ROLLING_RESERVED. A single roll then goes through markAwaitingClaim and claim, and a batch
 * through claimMulti. Since beginPreview and every commit path reject a player holding either
 * kind, a player has at most one pending roll or batch. The now values are treated as
 * milliseconds.
 */
package com.obdavo.gachaworks.roll;

import com.obdavo.gachaworks.loot.RarityTier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.IntStream;

public final class GachaRollManager {
    /**
     * Thirty seconds: a session started at 1000 expires at 31000, and a commit at 31000 still
     * passes because only a now greater than expiresAt fails.
     */
    public static final long PREVIEW_LIFETIME_MILLIS = 30_000L;
    /**
     * Keyed by session id, so a player may hold several open previews; entries leave only through
     * the commits, cancel or invalidatePreviews.
     */
    private final Map<UUID, PreviewSession> previews = new HashMap<>();
    private final Map<UUID, PendingGachaRoll> pending = new HashMap<>();
    private final Map<UUID, MultiRollBatch> multiBatches = new HashMap<>();

    /**
     * Refuses a player with a pending roll or batch but ignores that player's other open previews;
     * commit needs the returned session id.
     */
    public PreviewSession beginPreview(UUID playerId, CapsuleFingerprint fingerprint, String lootTableId,
            long dataRevision, long now) {
        if (pending.containsKey(playerId)) {
            throw new IllegalStateException("Player already has a pending roll");
        }
        if (multiBatches.containsKey(playerId)) {
            throw new IllegalStateException("Player already has a pending multi-roll");
        }
        PreviewSession session = new PreviewSession(UUID.randomUUID(), playerId, fingerprint, lootTableId,
                dataRevision, now + PREVIEW_LIFETIME_MILLIS);
        previews.put(session.sessionId(), session);
        return session;
    }

    public PendingGachaRoll commit(UUID playerId, UUID sessionId, CapsuleFingerprint currentFingerprint,
            long currentRevision, List<RewardStackData> rewards, long now) {
        return commit(playerId, sessionId, currentFingerprint, currentRevision, rewards, RarityTier.VARIABLE, now);
    }

    public PendingGachaRoll commit(UUID playerId, UUID sessionId, CapsuleFingerprint currentFingerprint,
            long currentRevision, List<RewardStackData> rewards, RarityTier presentationTier, long now) {
        return commit(playerId, sessionId, currentFingerprint, currentRevision, rewards,
                presentationTier, false, now);
    }

    /**
     * With an extra spin one reward fewer counts as normal: three rewards give 2, and an empty
     * list gives 0 rather than -1, which PendingGachaRoll would reject.
     */
    public PendingGachaRoll commit(UUID playerId, UUID sessionId, CapsuleFingerprint currentFingerprint,
            long currentRevision, List<RewardStackData> rewards, RarityTier presentationTier, boolean extraSpin,
            long now) {
        return commit(
                playerId,
                sessionId,
                currentFingerprint,
                currentRevision,
                rewards,
                presentationTier,
                extraSpin,
                extraSpin ? Math.max(0, rewards.size() - 1) : rewards.size(),
                now);
    }

    public PendingGachaRoll commit(UUID playerId, UUID sessionId, CapsuleFingerprint currentFingerprint,
            long currentRevision, List<RewardStackData> rewards, RarityTier presentationTier, boolean extraSpin,
            int normalRewardCount, long now) {
        PreviewSession session = previews.get(sessionId);
        // Another player's session throws here, before the removal below, so it stays usable by
        // its owner.
        if (session == null || !session.playerId().equals(playerId)) {
            throw new IllegalStateException("Unknown or replayed preview session");
        }
        // Removal precedes the expiry, fingerprint, revision and pending checks, so a failed
        // commit still consumes the session and a retry with the same id fails as replayed.
        previews.remove(sessionId);
        if (now > session.expiresAt()) {
            throw new IllegalStateException("Preview session expired");
        }
        // Record equality: any change of item, components hash, count, slot or hand since the
        // preview fails.
        if (!session.capsuleFingerprint().equals(currentFingerprint)) {
            throw new IllegalStateException("Capsule fingerprint changed");
        }
        if (session.dataRevision() != currentRevision) {
            throw new IllegalStateException("Datapack revision changed");
        }
        // Checked again because the player may have committed another open preview since
        // beginPreview ran.
        if (pending.containsKey(playerId)) {
            throw new IllegalStateException("Player already has a pending roll");
        }
        if (multiBatches.containsKey(playerId)) {
            throw new IllegalStateException("Player already has a pending multi-roll");
        }
        // The item id comes from the current fingerprint and createdAt is now; PendingGachaRoll
        // throws if normalRewardCount lies outside 0..rewards.size(), after the session is already
        // consumed.
        PendingGachaRoll roll = new PendingGachaRoll(UUID.randomUUID(), playerId, currentFingerprint.itemId(),
                session.lootTableId(), rewards, presentationTier, extraSpin, normalRewardCount, now,
                RollState.ROLLING_RESERVED);
        pending.put(playerId, roll);
        return roll;
    }

    /**
     * All spins of a multi-roll consume the same preview session together.
     */
    public MultiRollBatch commitMulti(UUID playerId, UUID sessionId, CapsuleFingerprint currentFingerprint,
            long currentRevision, List<List<RewardStackData>> allRewards, List<RarityTier> allTiers,
            String capsuleItemId, long now) {
        // Every spin gets no extra spin and counts all its rewards as normal.
        return commitMulti(playerId, sessionId, currentFingerprint, currentRevision, allRewards, allTiers,
                Collections.nCopies(allRewards.size(), false),
                allRewards.stream().map(List::size).toList(), capsuleItemId, now);
    }

    public MultiRollBatch commitMulti(UUID playerId, UUID sessionId, CapsuleFingerprint currentFingerprint,
            long currentRevision, List<List<RewardStackData>> allRewards, List<RarityTier> allTiers,
            List<Boolean> allExtraSpins, String capsuleItemId, long now) {
        // Derives counts per spin as the single commit does: sizes [3, 2] with flags [true, false]
        // give [2, 2]. A shorter allExtraSpins throws IndexOutOfBoundsException here, before the
        // length check in the full overload.
        return commitMulti(
                playerId,
                sessionId,
                currentFingerprint,
                currentRevision,
                allRewards,
                allTiers,
                allExtraSpins,
                IntStream.range(0, allRewards.size())
                        .mapToObj(index -> allExtraSpins.get(index)
                                ? Math.max(0, allRewards.get(index).size() - 1)
                                : allRewards.get(index).size())
                        .toList(),
                capsuleItemId,
                now);
    }

    public MultiRollBatch commitMulti(UUID playerId, UUID sessionId, CapsuleFingerprint currentFingerprint,
            long currentRevision, List<List<RewardStackData>> allRewards, List<RarityTier> allTiers,
            List<Boolean> allExtraSpins, List<Integer> allNormalRewardCounts, String capsuleItemId, long now) {
        // Runs before the session lookup, so mismatched lengths leave the preview open.
        if (allRewards.size() != allTiers.size() || allRewards.size() != allExtraSpins.size()
                || allRewards.size() != allNormalRewardCounts.size()) {
            throw new IllegalArgumentException("Multi-roll result lists must have equal lengths");
        }
        PreviewSession session = previews.get(sessionId);
        if (session == null || !session.playerId().equals(playerId)) {
            throw new IllegalStateException("Unknown or replayed preview session");
        }
        previews.remove(sessionId);
        if (now > session.expiresAt()) {
            throw new IllegalStateException("Preview session expired");
        }
        if (!session.capsuleFingerprint().equals(currentFingerprint)) {
            throw new IllegalStateException("Capsule fingerprint changed");
        }
        if (session.dataRevision() != currentRevision) {
            throw new IllegalStateException("Datapack revision changed");
        }
        if (pending.containsKey(playerId)) {
            throw new IllegalStateException("Player already has a pending roll");
        }
        if (multiBatches.containsKey(playerId)) {
            throw new IllegalStateException("Player already has a pending multi-roll");
        }

        // One roll per spin, each with its own id but sharing createdAt, loot table and the
        // capsuleItemId argument rather than the fingerprint's item; an empty allRewards gives an
        // empty batch.
        List<PendingGachaRoll> rolls = new ArrayList<>();
        for (int i = 0; i < allRewards.size(); i++) {
            rolls.add(new PendingGachaRoll(
                    UUID.randomUUID(),
                    playerId,
                    capsuleItemId,
                    session.lootTableId(),
                    allRewards.get(i),
                    allTiers.get(i),
                    allExtraSpins.get(i),
                    allNormalRewardCounts.get(i),
                    now,
                    RollState.ROLLING_RESERVED));
        }
        MultiRollBatch batch = new MultiRollBatch(UUID.randomUUID(), playerId, capsuleItemId, rolls);
        multiBatches.put(playerId, batch);
        return batch;
    }

    public Optional<PendingGachaRoll> pending(UUID playerId) {
        return Optional.ofNullable(pending.get(playerId));
    }

    public Optional<MultiRollBatch> pendingMulti(UUID playerId) {
        return Optional.ofNullable(multiBatches.get(playerId));
    }

    /**
     * Needs the exact roll pending for the player; state is not checked, so a repeat call just
     * stores another AWAITING_CLAIM copy.
     */
    public PendingGachaRoll markAwaitingClaim(UUID playerId, UUID rollId) {
        PendingGachaRoll roll = requireRoll(playerId, rollId);
        PendingGachaRoll updated = roll.withState(RollState.AWAITING_CLAIM);
        pending.put(playerId, updated);
        return updated;
    }

    /**
     * Accepts a roll in any state and returns its immutable rewards; a second claim with the same
     * id throws since nothing is pending.
     */
    public List<RewardStackData> claim(UUID playerId, UUID rollId) {
        PendingGachaRoll roll = requireRoll(playerId, rollId);
        pending.remove(playerId);
        return roll.rewards();
    }

    /**
     * Removes the whole batch without checking its rolls' states; the id must match the batch
     * stored for the player.
     */
    public MultiRollBatch claimMulti(UUID playerId, UUID batchId) {
        MultiRollBatch batch = multiBatches.get(playerId);
        if (batch == null || !batch.batchId().equals(batchId)) {
            throw new IllegalStateException("Unknown multi-roll batch or wrong owner");
        }
        multiBatches.remove(playerId);
        return batch;
    }

    /**
     * Drops every player's sessions, so older ids fail as unknown; pending rolls and batches stay.
     */
    public void invalidatePreviews() {
        previews.clear();
    }

    /**
     * Quietly ignores an unknown session or another player's, so a stray cancel removes nothing.
     */
    public void cancel(UUID playerId, UUID sessionId) {
        PreviewSession session = previews.get(sessionId);
        if (session == null || !session.playerId().equals(playerId)) {
            return;
        }
        previews.remove(sessionId);
    }

    private PendingGachaRoll requireRoll(UUID playerId, UUID rollId) {
        PendingGachaRoll roll = pending.get(playerId);
        if (roll == null || !roll.rollId().equals(rollId)) {
            throw new IllegalStateException("Unknown roll or wrong owner");
        }
        return roll;
    }
}
