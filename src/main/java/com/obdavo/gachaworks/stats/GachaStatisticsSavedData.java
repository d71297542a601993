/*
 * Persists per-player gacha statistics as world saved data, keyed by player UUID. Record calls
 * update or create a player's entry and mark the data dirty. save writes every player as a
 * compound of totals, spent-item counts, rarity counts and per-source sub-statistics. load
 * reverses that encoding and skips entries that are malformed, blank, non-positive or name an
 * unknown tier, so damaged entries are dropped rather than failing the load. Server totals are not
 * stored; they are summed from all players on demand.
 */
package com.obdavo.gachaworks.stats;

import com.obdavo.gachaworks.loot.RarityTier;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.BiConsumer;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.saveddata.SavedData;

public final class GachaStatisticsSavedData extends SavedData {
    /**
     * Name of the saved-data file in the overworld's data storage; changing it makes existing
     * worlds start from an empty statistics set.
     */
    public static final String FILE_NAME = "gachaworks_statistics";
    public static final Factory<GachaStatisticsSavedData> FACTORY =
            new Factory<>(GachaStatisticsSavedData::create, GachaStatisticsSavedData::load);

    /**
     * Only players who have recorded something get an entry; lookups for others use a fresh empty
     * object.
     */
    private final Map<UUID, PlayerGachaStatistics> players = new HashMap<>();

    public static GachaStatisticsSavedData create() {
        return new GachaStatisticsSavedData();
    }

    /**
     * A missing or non-list players tag gives an empty instance. Each valid entry is put by UUID,
     * so a duplicated UUID keeps its last occurrence.
     */
    public static GachaStatisticsSavedData load(CompoundTag root, HolderLookup.Provider registries) {
        GachaStatisticsSavedData data = create();
        if (!root.contains("players", Tag.TAG_LIST)) {
            return data;
        }
        ListTag encodedPlayers = root.getList("players", Tag.TAG_COMPOUND);
        for (Tag encoded : encodedPlayers) {
            if (!(encoded instanceof CompoundTag playerTag)
                    || !playerTag.hasUUID("player")
                    || !playerTag.contains("statistics", Tag.TAG_COMPOUND)) {
                // Malformed entries are dropped; mark dirty so the cleaned data gets saved.
                data.setDirty();
                continue;
            }
            data.players.put(playerTag.getUUID("player"), decodeStatistics(playerTag.getCompound("statistics")));
        }
        return data;
    }

    /**
     * The default object for an unknown player is not stored, so changes made to it are neither
     * kept nor saved.
     */
    public PlayerGachaStatistics statistics(UUID playerId) {
        return players.getOrDefault(playerId, new PlayerGachaStatistics());
    }

    /**
     * Returns a read-only view backed by the live map, so it reflects later records rather than
     * being a snapshot.
     */
    public Map<UUID, PlayerGachaStatistics> playerStatistics() {
        return Collections.unmodifiableMap(players);
    }

    /**
     * Builds a new aggregate on each call by adding every player's statistics into an empty
     * object; nothing here is cached or saved.
     */
    public PlayerGachaStatistics serverStatistics() {
        PlayerGachaStatistics result = new PlayerGachaStatistics();
        players.values().forEach(result::add);
        return result;
    }

    /**
     * A purchase without a payment item passes null as the item id; setDirty makes the storage
     * write the data on its next save.
     */
    public void recordPurchase(UUID playerId, ResourceLocation machineId, Optional<ResourceLocation> paymentItemId, int paymentAmount) {
        PlayerGachaStatistics statistics = players.computeIfAbsent(playerId, ignored -> new PlayerGachaStatistics());
        statistics.recordPurchase(machineId.toString(), paymentItemId.map(ResourceLocation::toString).orElse(null), paymentAmount);
        setDirty();
    }

    /**
     * Source ids are stored as strings through toString, matching the string keys that load and
     * the command read back.
     */
    public void recordPull(UUID playerId, ResourceLocation sourceId, RarityTier tier) {
        PlayerGachaStatistics statistics = players.computeIfAbsent(playerId, ignored -> new PlayerGachaStatistics());
        statistics.recordPull(sourceId.toString(), tier);
        setDirty();
    }

    @Override
    public CompoundTag save(CompoundTag root, HolderLookup.Provider registries) {
        ListTag encodedPlayers = new ListTag();
        for (Map.Entry<UUID, PlayerGachaStatistics> entry : players.entrySet()) {
            CompoundTag player = new CompoundTag();
            player.putUUID("player", entry.getKey());
            player.put("statistics", encodeStatistics(entry.getValue()));
            encodedPlayers.add(player);
        }
        root.put("players", encodedPlayers);
        return root;
    }

    /**
     * Top-level totals are written directly rather than derived from the machines, and
     * decodeStatistics reads them back the same way.
     */
    private static CompoundTag encodeStatistics(PlayerGachaStatistics statistics) {
        CompoundTag tag = new CompoundTag();
        tag.putLong("purchases", statistics.purchases());
        tag.putLong("pulls", statistics.pulls());
        tag.put("spent_items", encodeCounts(statistics.spentItems()));
        tag.put("rarities", encodeRarities(statistics));
        ListTag machines = new ListTag();
        for (Map.Entry<String, PlayerGachaStatistics.MachineStatistics> entry : statistics.machines().entrySet()) {
            CompoundTag machine = new CompoundTag();
            machine.putString("id", entry.getKey());
            machine.put("statistics", encodeMachine(entry.getValue()));
            machines.add(machine);
        }
        tag.put("machines", machines);
        return tag;
    }

    private static CompoundTag encodeMachine(PlayerGachaStatistics.MachineStatistics statistics) {
        CompoundTag tag = new CompoundTag();
        tag.putLong("purchases", statistics.purchases());
        tag.putLong("pulls", statistics.pulls());
        tag.put("spent_items", encodeCounts(statistics.spentItems()));
        tag.put("rarities", encodeRarities(statistics));
        return tag;
    }

    /**
     * Non-positive counts are left out, mirroring decodeCounts, which also ignores them.
     */
    private static ListTag encodeCounts(Map<String, Long> counts) {
        ListTag result = new ListTag();
        for (Map.Entry<String, Long> entry : counts.entrySet()) {
            if (entry.getValue() <= 0) {
                continue;
            }
            CompoundTag tag = new CompoundTag();
            tag.putString("id", entry.getKey());
            tag.putLong("count", entry.getValue());
            result.add(tag);
        }
        return result;
    }

    /**
     * Only tiers with a positive count are written, and each is stored by its enum constant name;
     * renaming a constant makes decodeRarities skip its saved counts.
     */
    private static ListTag encodeRarities(PlayerGachaStatistics statistics) {
        ListTag result = new ListTag();
        for (RarityTier tier : RarityTier.values()) {
            long count = statistics.rarityCount(tier);
            if (count > 0) {
                result.add(rarityEntry(tier, count));
            }
        }
        return result;
    }

    /**
     * Same encoding as the player overload, applied to a single source's counts.
     */
    private static ListTag encodeRarities(PlayerGachaStatistics.MachineStatistics statistics) {
        ListTag result = new ListTag();
        for (RarityTier tier : RarityTier.values()) {
            long count = statistics.rarityCount(tier);
            if (count > 0) {
                result.add(rarityEntry(tier, count));
            }
        }
        return result;
    }

    private static CompoundTag rarityEntry(RarityTier tier, long count) {
        CompoundTag tag = new CompoundTag();
        tag.putString("tier", tier.name());
        tag.putLong("count", count);
        return tag;
    }

    /**
     * Missing purchase or pull tags read as 0. Machines with no list, a wrong shape or a blank id
     * are skipped, leaving the decoded top-level totals unchanged.
     */
    private static PlayerGachaStatistics decodeStatistics(CompoundTag tag) {
        PlayerGachaStatistics statistics = new PlayerGachaStatistics();
        statistics.setPurchases(tag.getLong("purchases"));
        statistics.setPulls(tag.getLong("pulls"));
        decodeCounts(tag, "spent_items", statistics::addSpentItem);
        decodeRarities(tag, statistics::addRarity);
        if (!tag.contains("machines", Tag.TAG_LIST)) {
            return statistics;
        }
        for (Tag encoded : tag.getList("machines", Tag.TAG_COMPOUND)) {
            if (!(encoded instanceof CompoundTag machine)
                    || !machine.contains("id", Tag.TAG_STRING)
                    || !machine.contains("statistics", Tag.TAG_COMPOUND)) {
                continue;
            }
            String id = machine.getString("id");
            if (id.isBlank()) {
                continue;
            }
            statistics.putMachine(id, decodeMachine(machine.getCompound("statistics")));
        }
        return statistics;
    }

    private static PlayerGachaStatistics.MachineStatistics decodeMachine(CompoundTag tag) {
        PlayerGachaStatistics.MachineStatistics statistics = new PlayerGachaStatistics.MachineStatistics();
        statistics.setPurchases(tag.getLong("purchases"));
        statistics.setPulls(tag.getLong("pulls"));
        decodeCounts(tag, "spent_items", statistics::addSpentItem);
        decodeRarities(tag, statistics::addRarity);
        return statistics;
    }

    /**
     * Entries whose count is not a long tag, whose id is blank or whose count is not positive are
     * skipped; each remaining pair is passed to the consumer.
     */
    private static void decodeCounts(CompoundTag root, String key, BiConsumer<String, Long> consumer) {
        if (!root.contains(key, Tag.TAG_LIST)) {
            return;
        }
        for (Tag encoded : root.getList(key, Tag.TAG_COMPOUND)) {
            if (!(encoded instanceof CompoundTag entry)
                    || !entry.contains("id", Tag.TAG_STRING)
                    || !entry.contains("count", Tag.TAG_LONG)) {
                continue;
            }
            String id = entry.getString("id");
            long count = entry.getLong("count");
            if (!id.isBlank() && count > 0) {
                consumer.accept(id, count);
            }
        }
    }

    /**
     * Works like decodeCounts, but the tier string must name a RarityTier constant.
     */
    private static void decodeRarities(CompoundTag root, BiConsumer<RarityTier, Long> consumer) {
        if (!root.contains("rarities", Tag.TAG_LIST)) {
            return;
        }
        for (Tag encoded : root.getList("rarities", Tag.TAG_COMPOUND)) {
            if (!(encoded instanceof CompoundTag entry)
                    || !entry.contains("tier", Tag.TAG_STRING)
                    || !entry.contains("count", Tag.TAG_LONG)) {
                continue;
            }
            try {
                // valueOf is case-sensitive and must match the name written by rarityEntry
                // exactly.
                RarityTier tier = RarityTier.valueOf(entry.getString("tier"));
                long count = entry.getLong("count");
                if (count > 0) {
                    consumer.accept(tier, count);
                }
            } catch (IllegalArgumentException ignored) {
                // Unknown tier names are skipped.
            }
        }
    }
}
