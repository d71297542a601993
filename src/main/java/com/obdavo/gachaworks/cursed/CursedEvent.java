/*
 * Immutable state of one running cursed event: its player, dimension and origin, its start and end
 * game times, its definition, and the wave indexes already spawned. The index set is copied to an
 * unmodifiable set. `withWaveSpawned` returns a new record with one more index, so a caller must
 * store the returned record to keep the change.
 */
package com.obdavo.gachaworks.cursed;

import com.obdavo.gachaworks.data.CursedFailureDefinition;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public record CursedEvent(
    UUID eventId,
    UUID playerId,
    ResourceKey<Level> dimension,
    BlockPos origin,
    long startedAt,
    long endsAt,
    CursedFailureDefinition definition,
    Set<Integer> spawnedWaveIndexes
) {
    public CursedEvent {
        spawnedWaveIndexes = Set.copyOf(spawnedWaveIndexes);
    }

    public CursedEvent withWaveSpawned(int waveIndex) {
        // An index that is already marked returns this same record, and no new set is built.
        if (spawnedWaveIndexes.contains(waveIndex)) {
            return this;
        }
        // The stored set is unmodifiable, so a mutable copy takes the new index. The constructor
        // then copies it once more.
        Set<Integer> updated = new HashSet<>(spawnedWaveIndexes);
        updated.add(waveIndex);
        return new CursedEvent(eventId, playerId, dimension, origin, startedAt, endsAt, definition, updated);
    }
}
