/*
 * Keeps each player's single pending roll in world saved data under FILE_NAME, using an NBT list
 * named rolls with one flat compound per roll plus its reward list. load rebuilds the map from
 * that list and save writes it back. put and remove call setDirty so the change is written on the
 * next save.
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

public final class PendingRollSavedData extends SavedData {
    public static final String FILE_NAME = "gachaworks_pending_rolls";
    public static final Factory<PendingRollSavedData> FACTORY =
            new Factory<>(PendingRollSavedData::create, PendingRollSavedData::load);

    /**
     * One roll per player; put replaces any roll already stored for that player.
     */
    private final Map<UUID, PendingGachaRoll> rolls = new HashMap<>();

    public static PendingRollSavedData create() {
        return new PendingRollSavedData();
    }

    public static PendingRollSavedData load(CompoundTag root, HolderLookup.Provider registries) {
        PendingRollSavedData data = create();
        // An absent rolls key yields an empty list, so load returns empty data.
        ListTag encodedRolls = root.getList("rolls", Tag.TAG_COMPOUND);
        for (Tag encoded : encodedRolls) {
            CompoundTag tag = (CompoundTag) encoded;
            UUID playerId = tag.getUUID("player");
            ListTag encodedRewards = tag.getList("rewards", Tag.TAG_COMPOUND);
            List<RewardStackData> rewards = new ArrayList<>();
            for (Tag encodedReward : encodedRewards) {
                CompoundTag reward = (CompoundTag) encodedReward;
                rewards.add(new RewardStackData(
                        reward.getString("item"),
                        reward.getInt("count"),
                        reward.getString("components"),
                        reward.getInt("pool_index")));
            }
            // Unlike the batch format, the capsule id is read from each roll's own tag. A missing
            // normal_reward_count is derived from extra_spin and the reward count, so no extra
            // spin with four rewards gives 4. An unknown state name makes RollState.valueOf throw.
            PendingGachaRoll roll = new PendingGachaRoll(
                    tag.getUUID("roll"),
                    playerId,
                    tag.getString("capsule"),
                    tag.getString("loot_table"),
                    rewards,
                    RarityTier.parse(tag.getString("presentation_tier")),
                    tag.getBoolean("extra_spin"),
                    tag.contains("normal_reward_count", Tag.TAG_INT)
                            ? tag.getInt("normal_reward_count")
                            : tag.getBoolean("extra_spin") ? Math.max(0, rewards.size() - 1) : rewards.size(),
                    tag.getLong("created_at"),
                    RollState.valueOf(tag.getString("state")));
            // A duplicate player entry overwrites the earlier roll.
            data.rolls.put(playerId, roll);
        }
        return data;
    }

    public Optional<PendingGachaRoll> get(UUID playerId) {
        return Optional.ofNullable(rolls.get(playerId));
    }

    public void put(PendingGachaRoll roll) {
        rolls.put(roll.playerId(), roll);
        setDirty();
    }

    /**
     * setDirty runs only when a roll was actually removed.
     */
    public Optional<PendingGachaRoll> remove(UUID playerId) {
        PendingGachaRoll removed = rolls.remove(playerId);
        if (removed != null) {
            setDirty();
        }
        return Optional.ofNullable(removed);
    }

    @Override
    public CompoundTag save(CompoundTag root, HolderLookup.Provider registries) {
        ListTag encodedRolls = new ListTag();
        for (PendingGachaRoll roll : rolls.values()) {
            CompoundTag tag = new CompoundTag();
            tag.putUUID("roll", roll.rollId());
            tag.putUUID("player", roll.playerId());
            tag.putString("capsule", roll.capsuleItemId());
            tag.putString("loot_table", roll.lootTableId());
            tag.putString("presentation_tier", roll.presentationTier().name());
            tag.putBoolean("extra_spin", roll.extraSpin());
            tag.putInt("normal_reward_count", roll.normalRewardCount());
            tag.putLong("created_at", roll.createdAt());
            tag.putString("state", roll.state().name());
            ListTag rewards = new ListTag();
            for (RewardStackData reward : roll.rewards()) {
                CompoundTag encodedReward = new CompoundTag();
                encodedReward.putString("item", reward.itemId());
                encodedReward.putInt("count", reward.count());
                encodedReward.putString("components", reward.componentsSnbt());
                encodedReward.putInt("pool_index", reward.poolIndex());
                rewards.add(encodedReward);
            }
            tag.put("rewards", rewards);
            encodedRolls.add(tag);
        }
        root.put("rolls", encodedRolls);
        return root;
    }
}
