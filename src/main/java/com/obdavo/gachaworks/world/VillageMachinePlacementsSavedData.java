/*
 * Saved per-level data recording which village start chunks have already been handled, so the
 * placer can skip them across restarts. Each chunk position is stored as its packed long under one
 * NBT long-array key; load rebuilds the set from that array and save writes it back.
 */
package com.obdavo.gachaworks.world;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;

/** Persists village starts that have been handled by the automatic placer. */
final class VillageMachinePlacementsSavedData extends SavedData {
    static final String FILE_NAME = "gachaworks_village_machine_placements";
    /**
     * New data comes from the constructor when no file exists, and existing files go through load.
     */
    static final Factory<VillageMachinePlacementsSavedData> FACTORY = new Factory<>(
            VillageMachinePlacementsSavedData::new,
            VillageMachinePlacementsSavedData::load
    );

    private final Set<Long> placedVillageStarts = new HashSet<>();

    private static VillageMachinePlacementsSavedData load(CompoundTag root, HolderLookup.Provider registries) {
        var data = new VillageMachinePlacementsSavedData();
        // A missing key, or one of another tag type, leaves the set empty instead of failing.
        if (root.contains("placed_village_starts", net.minecraft.nbt.Tag.TAG_LONG_ARRAY)) {
            for (long start : root.getLongArray("placed_village_starts")) data.placedVillageStarts.add(start);
        }
        return data;
    }

    boolean hasPlaced(ChunkPos villageStart) {
        return placedVillageStarts.contains(villageStart.toLong());
    }

    void markPlaced(ChunkPos villageStart) {
        // Only a newly added start marks the data dirty, so repeated marks trigger no extra save.
        if (placedVillageStarts.add(villageStart.toLong())) setDirty();
    }

    @Override
    public CompoundTag save(CompoundTag root, HolderLookup.Provider registries) {
        // Array order follows HashSet iteration and carries no meaning; load only needs
        // membership.
        root.putLongArray("placed_village_starts", placedVillageStarts.stream().mapToLong(Long::longValue).toArray());
        return root;
    }
}
