/*
 * Persists the active cursed events as an NBT list, with one compound per event in insertion
 * order. Loading checks each field's tag type and decodes the definition with its codec. An entry
 * that throws or repeats an id is skipped and counted. Any skip logs a warning and marks the data
 * dirty, so the next save rewrites only what loaded. `put` and `remove` mark the data dirty only
 * when they change something.
 */
package com.obdavo.gachaworks.cursed;

import com.obdavo.gachaworks.GachaWorks;
import com.obdavo.gachaworks.data.CursedFailureDefinition;
import com.mojang.serialization.Codec;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

public final class CursedEventSavedData extends SavedData {
    public static final String FILE_NAME = "gachaworks_cursed_events";
    /**
     * `create` builds the data when no file exists and `load` reads an existing one. The runner
     * passes this factory to `computeIfAbsent`.
     */
    public static final Factory<CursedEventSavedData> FACTORY =
        new Factory<>(CursedEventSavedData::create, CursedEventSavedData::load);

    private static final String EVENTS = "events";

    /**
     * The linked map keeps insertion order, which fixes the order of `events()`, the first hit of
     * `forPlayer`, and the saved list.
     */
    private final Map<UUID, CursedEvent> events = new LinkedHashMap<>();

    public static CursedEventSavedData create() {
        return new CursedEventSavedData();
    }

    public static CursedEventSavedData load(CompoundTag root, HolderLookup.Provider registries) {
        CursedEventSavedData data = create();
        int malformed = 0;
        // A present tag that is not a list of compounds counts as one malformed entry and yields
        // an empty list, so no events load from it.
        CompoundListRead eventRead = readCompoundList(root, EVENTS);
        ListTag encodedEvents = eventRead.list();
        if (eventRead.malformed()) {
            malformed++;
        }
        for (int index = 0; index < encodedEvents.size(); index++) {
            try {
                // Any RuntimeException, such as a failed field check or a codec `getOrThrow`
                // failure, skips just this entry.
                CursedEvent event = decodeEvent(encodedEvents.getCompound(index));
                // A repeated event id keeps the first entry and counts the later one as malformed.
                if (data.events.putIfAbsent(event.eventId(), event) != null) {
                    malformed++;
                }
            } catch (RuntimeException exception) {
                malformed++;
            }
        }
        if (malformed > 0) {
            GachaWorks.LOGGER.warn("Sanitized cursed-event saved data: skipped {} malformed event entries", malformed);
            data.setDirty();
        }
        return data;
    }

    public List<CursedEvent> events() {
        // Returns an unmodifiable snapshot; changes to the map afterwards do not show in it.
        return List.copyOf(events.values());
    }

    public Optional<CursedEvent> forPlayer(UUID playerId) {
        // A linear scan in insertion order. When a player has several events, the earliest
        // inserted one is returned.
        return events.values().stream()
            .filter(event -> event.playerId().equals(playerId))
            .findFirst();
    }

    public void put(CursedEvent event) {
        Objects.requireNonNull(event, "event");
        // Replacing an existing id keeps the event's original position in the linked map.
        CursedEvent previous = events.put(event.eventId(), event);
        // Compared by record equality. A new id has a null previous value, which never equals the
        // event, so an addition always marks the data dirty.
        if (!event.equals(previous)) {
            setDirty();
        }
    }

    public Optional<CursedEvent> remove(UUID eventId) {
        CursedEvent removed = events.remove(eventId);
        if (removed != null) {
            setDirty();
        }
        return Optional.ofNullable(removed);
    }

    @Override
    public CompoundTag save(CompoundTag root, HolderLookup.Provider registries) {
        // The list is rebuilt from scratch on each save, in map order.
        ListTag encodedEvents = new ListTag();
        for (CursedEvent event : events.values()) {
            encodedEvents.add(encodeEvent(event));
        }
        root.put(EVENTS, encodedEvents);
        return root;
    }

    private static CompoundTag encodeEvent(CursedEvent event) {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("event_id", event.eventId());
        tag.putUUID("player_id", event.playerId());
        // The dimension is stored as its location string, and `decodeEvent` parses it back into a
        // dimension key.
        tag.putString("dimension", event.dimension().location().toString());
        tag.putInt("origin_x", event.origin().getX());
        tag.putInt("origin_y", event.origin().getY());
        tag.putInt("origin_z", event.origin().getZ());
        tag.putLong("started_at", event.startedAt());
        tag.putLong("ends_at", event.endsAt());
        tag.put("definition", encodeWithCodec(CursedFailureDefinition.CODEC, event.definition()));

        // The set has no order of its own, so the indexes are sorted to give a stable array on
        // disk.
        int[] spawnedWaves = event.spawnedWaveIndexes().stream().mapToInt(Integer::intValue).sorted().toArray();
        tag.putIntArray("spawned_waves", spawnedWaves);
        return tag;
    }

    private static CursedEvent decodeEvent(CompoundTag tag) {
        UUID eventId = requireUuid(tag, "event_id");
        UUID playerId = requireUuid(tag, "player_id");
        // `tryParse` yields null for an invalid string, which is turned into an exception so the
        // entry is skipped.
        ResourceLocation dimensionId = ResourceLocation.tryParse(requireString(tag, "dimension"));
        if (dimensionId == null) {
            throw new IllegalArgumentException("dimension must be a valid resource location");
        }
        ResourceKey<Level> dimension = ResourceKey.create(Registries.DIMENSION, dimensionId);
        BlockPos origin = new BlockPos(
            requireInt(tag, "origin_x"),
            requireInt(tag, "origin_y"),
            requireInt(tag, "origin_z")
        );
        long startedAt = requireLong(tag, "started_at");
        long endsAt = requireLong(tag, "ends_at");
        CursedFailureDefinition definition = decodeWithCodec(CursedFailureDefinition.CODEC, requireCompound(tag, "definition"));
        // Repeated indexes in the array collapse into a single set entry.
        int[] spawnedWaves = requireIntArray(tag, "spawned_waves");
        Set<Integer> spawnedWaveIndexes = new HashSet<>();
        for (int waveIndex : spawnedWaves) {
            spawnedWaveIndexes.add(waveIndex);
        }
        return new CursedEvent(eventId, playerId, dimension, origin, startedAt, endsAt, definition, spawnedWaveIndexes);
    }

    private static UUID requireUuid(CompoundTag parent, String key) {
        // `hasUUID` accepts the encoding that `putUUID` writes; anything else throws.
        if (!parent.hasUUID(key)) {
            throw new IllegalArgumentException("missing or malformed uuid " + key);
        }
        return parent.getUUID(key);
    }

    private static CompoundTag requireCompound(CompoundTag parent, String key) {
        // Requires a compound tag; a missing key or any other tag type throws.
        if (!parent.contains(key, Tag.TAG_COMPOUND)) {
            throw new IllegalArgumentException("missing compound " + key);
        }
        return parent.getCompound(key);
    }

    private static String requireString(CompoundTag parent, String key) {
        requireType(parent, key, Tag.TAG_STRING);
        return parent.getString(key);
    }

    private static int requireInt(CompoundTag parent, String key) {
        requireType(parent, key, Tag.TAG_INT);
        return parent.getInt(key);
    }

    private static long requireLong(CompoundTag parent, String key) {
        requireType(parent, key, Tag.TAG_LONG);
        return parent.getLong(key);
    }

    private static int[] requireIntArray(CompoundTag parent, String key) {
        requireType(parent, key, Tag.TAG_INT_ARRAY);
        return parent.getIntArray(key);
    }

    /**
     * Checks the exact tag type before the plain getter runs. A field stored as a long where an
     * int is required is rejected, and a missing field throws rather than reading as a default.
     */
    private static void requireType(CompoundTag parent, String key, int expectedType) {
        Tag value = parent.get(key);
        if (value == null || value.getId() != expectedType) {
            throw new IllegalArgumentException("missing or wrong-typed required field " + key);
        }
    }

    private static CompoundListRead readCompoundList(CompoundTag parent, String key) {
        Tag encoded = parent.get(key);
        // A missing key is a normal empty save and is not counted as malformed.
        if (encoded == null) {
            return new CompoundListRead(new ListTag(), false);
        }
        // An empty list has no element type fixed yet, so it is accepted whatever type it reports.
        if (encoded instanceof ListTag list && (list.isEmpty() || list.getElementType() == Tag.TAG_COMPOUND)) {
            return new CompoundListRead(list, false);
        }
        return new CompoundListRead(new ListTag(), true);
    }

    private static <T> Tag encodeWithCodec(Codec<T> codec, T value) {
        // Encodes with `NbtOps`; `getOrThrow` turns a codec failure into an exception during save.
        return codec.encodeStart(NbtOps.INSTANCE, value).getOrThrow();
    }

    private static <T> T decodeWithCodec(Codec<T> codec, Tag encoded) {
        return codec.parse(NbtOps.INSTANCE, encoded).getOrThrow();
    }

    private record CompoundListRead(ListTag list, boolean malformed) {
    }
}
