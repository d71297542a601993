/*
 * Keeps pending multi-roll batches, at most one per player, in world saved data under FILE_NAME so
 * they persist across restarts. load rebuilds them from an NBT list named batches whose entries
 * nest rolls and then rewards, and save writes that same layout back. put and remove call setDirty
 * so the game writes the data on its next save. Player and capsule ids are stored once per batch
 * rather than per roll.
 */
package com.obdavo.gachaworks.roll;

import com.obdavo.gachaworks.loot.RarityTier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.saveddata.SavedData;

public final class PendingMultiBatchSavedData extends SavedData {
    public static final String FILE_NAME = "gachaworks_pending_multi";
    /**
     * create builds empty data when none is stored; load decodes existing data.
     */
    public static final Factory<PendingMultiBatchSavedData> FACTORY =
            new Factory<>(PendingMultiBatchSavedData::create, PendingMultiBatchSavedData::load);

    /**
     * Keyed by player id, so each player holds at most one batch here.
     */
    private final Map<UUID, MultiRollBatch> batches = new HashMap<>();

    public static PendingMultiBatchSavedData create() {
        return new PendingMultiBatchSavedData();
    }

    public static PendingMultiBatchSavedData load(CompoundTag root, HolderLookup.Provider registries) {
        PendingMultiBatchSavedData data = create();
        // An absent batches key yields an empty list, so load then returns empty data.
        ListTag encodedBatches = root.getList("batches", Tag.TAG_COMPOUND);
        for (Tag encodedBatch : encodedBatches) {
            // The cast holds because getList was asked for compound elements only.
            CompoundTag batchTag = (CompoundTag) encodedBatch;
            UUID playerId = batchTag.getUUID("player");
            UUID batchId = batchTag.getUUID("batch");
            String capsuleItemId = batchTag.getString("capsule");
            ListTag encodedRolls = batchTag.getList("rolls", Tag.TAG_COMPOUND);
            List<PendingGachaRoll> rolls = new ArrayList<>();
            for (Tag encodedRoll : encodedRolls) {
                CompoundTag rollTag = (CompoundTag) encodedRoll;
                ListTag encodedRewards = rollTag.getList("rewards", Tag.TAG_COMPOUND);
                List<RewardStackData> rewards = new ArrayList<>();
                for (Tag encodedReward : encodedRewards) {
                    CompoundTag reward = (CompoundTag) encodedReward;
                    rewards.add(new RewardStackData(
                            reward.getString("item"),
                            reward.getInt("count"),
                            reward.getString("components"),
                            reward.getInt("pool_index")));
                }
                // Each roll takes player and capsule from its batch. When normal_reward_count is
                // absent it is derived as in PendingGachaRoll, so extra_spin with three rewards
                // gives 2. RollState.valueOf throws for an unknown name, so renaming a RollState
                // constant breaks loading stored rolls.
                rolls.add(new PendingGachaRoll(
                        rollTag.getUUID("roll"),
                        playerId,
                        capsuleItemId,
                        rollTag.getString("loot_table"),
                        rewards,
                        RarityTier.parse(rollTag.getString("presentation_tier")),
                        rollTag.getBoolean("extra_spin"),
                        rollTag.contains("normal_reward_count", Tag.TAG_INT)
                                ? rollTag.getInt("normal_reward_count")
                                : rollTag.getBoolean("extra_spin") ? Math.max(0, rewards.size() - 1) : rewards.size(),
                        rollTag.getLong("created_at"),
                        RollState.valueOf(rollTag.getString("state"))));
            }
            // A later batch for the same player overwrites an earlier one; MultiRollBatch copies
            // the rolls list.
            data.batches.put(playerId, new MultiRollBatch(batchId, playerId, capsuleItemId, rolls));
        }
        return data;
    }

    public Optional<MultiRollBatch> get(UUID playerId) {
        return Optional.ofNullable(batches.get(playerId));
    }

    /**
     * Replaces any batch already held for that player.
     */
    public void put(MultiRollBatch batch) {
        batches.put(batch.playerId(), batch);
        setDirty();
    }

    /**
     * Marks dirty only when something was removed, so removing an absent player causes no write.
     */
    public Optional<MultiRollBatch> remove(UUID playerId) {
        MultiRollBatch removed = batches.remove(playerId);
        if (removed != null) {
            setDirty();
        }
        return Optional.ofNullable(removed);
    }

    @Override
    public CompoundTag save(CompoundTag root, HolderLookup.Provider registries) {
        ListTag encodedBatches = new ListTag();
        for (MultiRollBatch batch : batches.values()) {
            CompoundTag batchTag = new CompoundTag();
            batchTag.putUUID("player", batch.playerId());
            batchTag.putUUID("batch", batch.batchId());
            batchTag.putString("capsule", batch.capsuleItemId());
            ListTag encodedRolls = new ListTag();
            for (PendingGachaRoll roll : batch.rolls()) {
                CompoundTag rollTag = new CompoundTag();
                rollTag.putUUID("roll", roll.rollId());
                rollTag.putString("loot_table", roll.lootTableId());
                rollTag.putString("presentation_tier", roll.presentationTier().name());
                rollTag.putBoolean("extra_spin", roll.extraSpin());
                rollTag.putInt("normal_reward_count", roll.normalRewardCount());
                rollTag.putLong("created_at", roll.createdAt());
                rollTag.putString("state", roll.state().name());
                ListTag rewards = new ListTag();
                for (RewardStackData reward : roll.rewards()) {
                    CompoundTag encodedReward = new CompoundTag();
                    encodedReward.putString("item", reward.itemId());
                    encodedReward.putInt("count", reward.count());
                    encodedReward.putString("components", reward.componentsSnbt());
                    encodedReward.putInt("pool_index", reward.poolIndex());
                    rewards.add(encodedReward);
                }
                rollTag.put("rewards", rewards);
                encodedRolls.add(rollTag);
            }
            batchTag.put("rolls", encodedRolls);
            encodedBatches.add(batchTag);
        }
        root.put("batches", encodedBatches);
        return root;
    }
}
