/*
 * Keeps each player's in-progress cursed-slot session and the set of finished (player, machine)
 * pairs as world saved data, encoded to and from NBT. load reads both lists leniently: every entry
 * goes through strict required-field helpers, and any broken or duplicate entry is skipped and
 * counted. A non-zero count logs a warning and marks the data dirty, so the cleaned form is
 * written back. put runs the same validateForPersistence check that load applies, so the UUID
 * parsing and failure-codec encoding in save have already succeeded once for every stored session.
 * Mutators call setDirty only when something actually changed.
 */
package com.obdavo.gachaworks.cursed;

import com.obdavo.gachaworks.GachaWorks;
import com.obdavo.gachaworks.data.CursedFailureDefinition;
import com.obdavo.gachaworks.data.CursedMobEffect;
import com.obdavo.gachaworks.data.CursedMobWave;
import com.obdavo.gachaworks.data.CursedSlotMachineDefinition;
import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.OptionalLong;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.saveddata.SavedData;

public final class CursedSlotSavedData extends SavedData {
    public static final String FILE_NAME = "gachaworks_cursed_slot_sessions";
    /**
     * Factory wiring: create supplies an empty instance when nothing is stored yet, and load
     * rebuilds one from the stored root tag.
     */
    public static final Factory<CursedSlotSavedData> FACTORY =
            new Factory<>(CursedSlotSavedData::create, CursedSlotSavedData::load);

    private static final String SESSIONS = "sessions";
    private static final String COMPLETED = "completed";

    /**
     * Keyed by the parsed player UUID, so a player has at most one session. LinkedHashMap keeps
     * first-insertion order for sessions() and save, and replacing a session through put keeps its
     * original position.
     */
    private final Map<UUID, CursedSlotSession> sessions = new LinkedHashMap<>();
    /**
     * Set semantics collapse repeated pairs. A repeated pair found on load is counted as
     * malformed. Iteration order, and so the saved order, is unspecified.
     */
    private final Set<Completion> completed = new HashSet<>();

    public static CursedSlotSavedData create() {
        return new CursedSlotSavedData();
    }

    /**
     * Example: a sessions list of three entries, where the second lacks "snapshot" and the third
     * repeats the first entry's player UUID, keeps only the first session, counts 2 skipped, warns
     * and sets dirty, so the next save drops the other two.
     */
    public static CursedSlotSavedData load(CompoundTag root, HolderLookup.Provider registries) {
        CursedSlotSavedData data = create();
        CompoundListRead sessionRead = readCompoundList(root, SESSIONS);
        ListTag encodedSessions = sessionRead.list();
        // A sessions value that exists but is not a list of compounds counts as one skipped entry,
        // since its contents are never read.
        int malformedSessions = sessionRead.malformed() ? 1 : 0;
        for (int index = 0; index < encodedSessions.size(); index++) {
            try {
                CursedSlotSession session = decodeSession(encodedSessions.getCompound(index));
                // Validation after decoding drops sessions that decode but could not be encoded
                // again, such as an invalid resource id, instead of letting them fail later in
                // save.
                validateForPersistence(session);
                UUID playerId = UUID.fromString(session.playerId());
                // putIfAbsent makes the first session for a player win. Later sessions with the
                // same player are counted and discarded.
                if (data.sessions.putIfAbsent(playerId, session) != null) malformedSessions++;
            } catch (RuntimeException exception) {
                malformedSessions++;
            }
        }
        CompoundListRead completionRead = readCompoundList(root, COMPLETED);
        ListTag encodedCompletions = completionRead.list();
        int malformedCompletions = completionRead.malformed() ? 1 : 0;
        for (int index = 0; index < encodedCompletions.size(); index++) {
            try {
                CompoundTag tag = encodedCompletions.getCompound(index);
                // A pair already present returns false from add and counts as malformed. An
                // exception while reading either UUID is caught below.
                if (!data.completed.add(new Completion(
                        tag.getUUID("player"), tag.getUUID("machine")))) {
                    malformedCompletions++;
                }
            } catch (RuntimeException exception) {
                malformedCompletions++;
            }
        }
        if (malformedSessions > 0 || malformedCompletions > 0) {
            GachaWorks.LOGGER.warn(
                    "Sanitized cursed-slot saved data: skipped {} session and {} completion entries",
                    malformedSessions, malformedCompletions);
            // Marking dirty forces the sanitized contents to replace the stored data on the next
            // save.
            data.setDirty();
        }
        return data;
    }

    public Optional<CursedSlotSession> session(UUID playerId) {
        return Optional.ofNullable(sessions.get(playerId));
    }

    /**
     * Throws IllegalArgumentException before touching the map if the session could not be
     * persisted. Record equality decides dirtiness, and a first session for a player compares
     * unequal to null, so it always marks dirty.
     */
    public void put(CursedSlotSession session) {
        validateForPersistence(session);
        UUID playerId = UUID.fromString(session.playerId());
        CursedSlotSession previous = sessions.put(playerId, session);
        if (!session.equals(previous)) setDirty();
    }

    public Optional<CursedSlotSession> remove(UUID playerId) {
        CursedSlotSession removed = sessions.remove(playerId);
        if (removed != null) setDirty();
        return Optional.ofNullable(removed);
    }

    public boolean completed(UUID playerId, UUID machineId) {
        return completed.contains(new Completion(playerId, machineId));
    }

    /**
     * Nulls are rejected here so that no pair containing a null is ever added to the set that save
     * writes out.
     */
    public void markCompleted(UUID playerId, UUID machineId) {
        Objects.requireNonNull(playerId, "playerId");
        Objects.requireNonNull(machineId, "machineId");
        if (completed.add(new Completion(playerId, machineId))) setDirty();
    }

    /**
     * Returns an immutable copy, so callers can neither modify the stored map nor see later
     * changes to it.
     */
    public List<CursedSlotSession> sessions() {
        return List.copyOf(sessions.values());
    }

    /**
     * Overwrites the two keys in the given root and leaves other keys alone. The completed list
     * holds one compound per pair, with "player" and "machine" UUIDs.
     */
    public CompoundTag save(CompoundTag root, HolderLookup.Provider registries) {
        ListTag encodedSessions = new ListTag();
        for (CursedSlotSession session : sessions.values()) {
            encodedSessions.add(encodeSession(session));
        }
        root.put(SESSIONS, encodedSessions);
        ListTag encodedCompleted = new ListTag();
        for (Completion completion : completed) {
            CompoundTag tag = new CompoundTag();
            tag.putUUID("player", completion.playerId());
            tag.putUUID("machine", completion.machineId());
            encodedCompleted.add(tag);
        }
        root.put(COMPLETED, encodedCompleted);
        return root;
    }

    /**
     * The id strings were checked as parseable UUIDs by validateForPersistence, so UUID.fromString
     * is expected to succeed here. The optional spin, decision_deadline and remaining_payout keys
     * are written only when present, and decodeSession treats a missing key as empty.
     */
    private static CompoundTag encodeSession(CursedSlotSession session) {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("session", UUID.fromString(session.sessionId()));
        tag.putUUID("player", UUID.fromString(session.playerId()));
        tag.putUUID("machine", UUID.fromString(session.machineId()));
        CompoundTag source = new CompoundTag();
        source.putString("dimension", session.source().dimensionId());
        source.putInt("x", session.source().x());
        source.putInt("y", session.source().y());
        source.putInt("z", session.source().z());
        tag.put("source", source);
        tag.put("snapshot", encodeSnapshot(session.snapshot()));
        tag.putString("state", session.state().name());
        tag.putInt("completed_rounds", session.completedRounds());
        tag.putInt("pot", session.pot());
        tag.putLong("last_action", session.lastActionId());
        session.spin().ifPresent(value -> tag.put("spin", encodeSpin(value)));
        tag.putLong("state_changed_at", session.stateChangedAt());
        session.decisionDeadline().ifPresent(value -> tag.putLong("decision_deadline", value));
        session.remainingPayout().ifPresent(value -> {
            CompoundTag payout = new CompoundTag();
            payout.putString("item", value.itemId());
            payout.putInt("count", value.count());
            tag.put("remaining_payout", payout);
        });
        return tag;
    }

    private static CursedSlotSession decodeSession(CompoundTag tag) {
        CompoundTag source = requireCompound(tag, "source");
        CursedSlotSession.Source decodedSource = new CursedSlotSession.Source(
                requireString(source, "dimension"), requireInt(source, "x"),
                requireInt(source, "y"), requireInt(source, "z"));
        CursedSlotSnapshot snapshot = decodeSnapshot(requireCompound(tag, "snapshot"));
        // Presence is decided by tag type, so a "spin" key holding anything other than a compound
        // is read as no spin, not as an error.
        Optional<CursedSpin> spin = tag.contains("spin", Tag.TAG_COMPOUND)
                ? Optional.of(decodeSpin(requireCompound(tag, "spin"))) : Optional.empty();
        // Reel stops are checked against the decoded snapshot's symbol count before the session is
        // built, because the spin alone cannot know that count.
        validateReelStops(snapshot, spin);
        OptionalLong deadline = tag.contains("decision_deadline", Tag.TAG_LONG)
                ? OptionalLong.of(tag.getLong("decision_deadline")) : OptionalLong.empty();
        Optional<CursedSlotSession.Payout> payout = tag.contains("remaining_payout", Tag.TAG_COMPOUND)
                ? Optional.of(decodePayout(requireCompound(tag, "remaining_payout"))) : Optional.empty();
        // Ids are stored as int-array UUIDs but held as strings in the record. The state name must
        // exactly match a CursedSlotState constant, or valueOf throws.
        return new CursedSlotSession(tag.getUUID("session").toString(),
                tag.getUUID("player").toString(), tag.getUUID("machine").toString(),
                decodedSource, snapshot, CursedSlotState.valueOf(requireString(tag, "state")),
                requireInt(tag, "completed_rounds"), requireInt(tag, "pot"),
                requireLong(tag, "last_action"), spin, requireLong(tag, "state_changed_at"),
                deadline, payout);
    }

    private static CompoundTag encodeSnapshot(CursedSlotSnapshot snapshot) {
        CompoundTag tag = new CompoundTag();
        tag.putString("definition", snapshot.definitionId());
        tag.putString("display_name", snapshot.displayName());
        tag.putString("skin", snapshot.skinId());
        tag.putInt("accent_color", snapshot.accentColor());
        tag.putString("payout_item", snapshot.payoutItem());
        tag.putDouble("health_sacrifice", snapshot.healthSacrifice());
        ListTag rounds = new ListTag();
        for (CursedSlotSnapshot.Round round : snapshot.rounds()) {
            CompoundTag encoded = new CompoundTag();
            encoded.putDouble("bust_chance", round.bustChance());
            encoded.putInt("award", round.award());
            encoded.putString("severity", round.severity().name());
            rounds.add(encoded);
        }
        tag.put("rounds", rounds);
        // Each symbol id is wrapped in a compound so that symbols are read back through
        // boundedList, which only returns lists of compounds.
        ListTag symbols = new ListTag();
        for (String symbol : snapshot.symbolIds()) {
            CompoundTag encoded = new CompoundTag();
            encoded.putString("id", symbol);
            symbols.add(encoded);
        }
        tag.put("symbols", symbols);
        // Failures are stored with the data definition codec.
        ListTag failures = new ListTag();
        // Only the map values are written. decodeSnapshot rebuilds each key from the failure's own
        // severity.
        for (CursedFailureDefinition failure : snapshot.failures().values()) {
            failures.add(encodeWithCodec(CursedFailureDefinition.CODEC, failure));
        }
        tag.put("failures", failures);
        return tag;
    }

    /**
     * boundedList caps rounds at 10 and the equality check below demands exactly 10. A 9-entry
     * list passes the bound but fails here, as does a rounds list of non-compound elements, which
     * getList returns as empty.
     */
    private static CursedSlotSnapshot decodeSnapshot(CompoundTag tag) {
        ListTag encodedRounds = boundedList(tag, "rounds", 10);
        if (encodedRounds.size() != 10) {
            throw new IllegalArgumentException("rounds must contain exactly 10 entries");
        }
        List<CursedSlotSnapshot.Round> rounds = new ArrayList<>(10);
        for (Tag encoded : encodedRounds) {
            // The cast holds because getList with TAG_COMPOUND returns an empty list when the
            // elements are of another type.
            CompoundTag round = (CompoundTag) encoded;
            rounds.add(new CursedSlotSnapshot.Round(
                    requireDouble(round, "bust_chance"), requireInt(round, "award"),
                    CursedSeverity.valueOf(requireString(round, "severity"))));
        }
        ListTag encodedSymbols = boundedList(tag, "symbols", CursedSlotMachineDefinition.MAX_SYMBOLS);
        List<String> symbols = new ArrayList<>(encodedSymbols.size());
        for (Tag encoded : encodedSymbols) {
            symbols.add(requireString((CompoundTag) encoded, "id"));
        }
        // At most one failure per severity except one, that is, one fewer than the number of
        // CursedSeverity constants. The duplicate check below keeps the entries distinct.
        ListTag encodedFailures = boundedList(tag, "failures", CursedSeverity.values().length - 1);
        EnumMap<CursedSeverity, CursedFailureDefinition> failures =
                new EnumMap<>(CursedSeverity.class);
        for (Tag encoded : encodedFailures) {
            CompoundTag failureTag = (CompoundTag) encoded;
            // Nested list sizes are bounded on the raw tag before the codec parses it, so
            // oversized effect or wave lists are rejected without being decoded.
            validateFailureListBounds(failureTag);
            CursedFailureDefinition failure =
                    decodeWithCodec(CursedFailureDefinition.CODEC, failureTag);
            if (failures.put(failure.severity(), failure) != null) {
                throw new IllegalArgumentException(
                        "duplicate failure severity " + failure.severity());
            }
        }
        return new CursedSlotSnapshot(requireString(tag, "definition"),
                requireString(tag, "display_name"), requireString(tag, "skin"),
                requireInt(tag, "accent_color"), requireString(tag, "payout_item"),
                requireDouble(tag, "health_sacrifice"), rounds, symbols, failures);
    }

    /**
     * Reel stops go into a single int array. decodeSpin requires exactly three of them.
     */
    private static CompoundTag encodeSpin(CursedSpin spin) {
        CompoundTag tag = new CompoundTag();
        tag.putInt("round", spin.roundIndex());
        tag.putBoolean("success", spin.success());
        tag.putString("severity", spin.severity().name());
        tag.putIntArray("reel_stops", spin.reelStopIndices());
        tag.putLong("seed", spin.seed());
        tag.putLong("duration", spin.durationMillis());
        return tag;
    }

    /**
     * Only the count of stops is checked here. Their upper bound against the symbol list is
     * checked by validateReelStops once the snapshot is known.
     */
    private static CursedSpin decodeSpin(CompoundTag tag) {
        int[] encodedStops = requireIntArray(tag, "reel_stops");
        if (encodedStops.length != 3) {
            throw new IllegalArgumentException("exactly 3 reel stops are required");
        }
        return new CursedSpin(requireInt(tag, "round"), requireBoolean(tag, "success"),
                CursedSeverity.valueOf(requireString(tag, "severity")),
                List.of(encodedStops[0], encodedStops[1], encodedStops[2]),
                requireLong(tag, "seed"), requireLong(tag, "duration"));
    }

    private static CursedSlotSession.Payout decodePayout(CompoundTag tag) {
        return new CursedSlotSession.Payout(requireString(tag, "item"), requireInt(tag, "count"));
    }

    /**
     * Checks everything encodeSession and the failure codec depend on: parseable UUID strings,
     * valid resource locations, reel stops within the symbol list and non-null failure parts. It
     * then performs a trial codec encode of each failure, and wraps any runtime exception in an
     * IllegalArgumentException that keeps the cause.
     */
    private static void validateForPersistence(CursedSlotSession session) {
        Objects.requireNonNull(session, "session");
        try {
            UUID.fromString(session.sessionId());
            UUID.fromString(session.playerId());
            UUID.fromString(session.machineId());
            requireResourceId(session.source().dimensionId(), "source dimension");
            requireResourceId(session.snapshot().definitionId(), "snapshot definition");
            requireResourceId(session.snapshot().payoutItem(), "snapshot payout");
            for (String symbolId : session.snapshot().symbolIds()) {
                requireResourceId(symbolId, "snapshot symbol");
            }
            validateReelStops(session.snapshot(), session.spin());
            for (CursedFailureDefinition failure
                    : session.snapshot().failures().values()) {
                Objects.requireNonNull(failure.title(), "failure title");
                Objects.requireNonNull(failure.chatMessage(), "failure chat");
                Objects.requireNonNull(failure.sound(), "failure sound");
                for (CursedMobEffect effect : failure.playerEffects()) {
                    Objects.requireNonNull(effect.effect(), "player effect id");
                }
                for (CursedMobWave wave : failure.waves()) {
                    Objects.requireNonNull(wave.entity(), "wave entity id");
                    for (CursedMobEffect effect : wave.effects()) {
                        Objects.requireNonNull(effect.effect(), "wave effect id");
                    }
                }
                // Fails if the codec cannot encode this failure.
                encodeWithCodec(CursedFailureDefinition.CODEC, failure);
            }
        } catch (RuntimeException exception) {
            throw new IllegalArgumentException("session cannot be safely persisted", exception);
        }
    }

    /**
     * An absent spin passes. Example: with 6 symbols, a stop of 5 is accepted and a stop of 6
     * throws.
     */
    private static void validateReelStops(
            CursedSlotSnapshot snapshot, Optional<CursedSpin> spin) {
        spin.ifPresent(value -> {
            if (value.reelStopIndices().stream()
                    .anyMatch(stop -> stop >= snapshot.symbolIds().size())) {
                throw new IllegalArgumentException("reel stop is outside snapshot symbols");
            }
        });
    }

    private static void requireResourceId(String value, String field) {
        if (ResourceLocation.tryParse(value) == null) {
            throw new IllegalArgumentException(field + " must be a valid resource location");
        }
    }

    /**
     * Checks player_effects, waves, and each wave's effects against their MAX constants. A missing
     * list counts as empty.
     */
    private static void validateFailureListBounds(CompoundTag failure) {
        boundedList(failure, "player_effects", CursedFailureDefinition.MAX_PLAYER_EFFECTS);
        ListTag waves = boundedList(failure, "waves", CursedFailureDefinition.MAX_WAVES);
        for (Tag encodedWave : waves) {
            boundedList((CompoundTag) encodedWave, "effects", CursedMobWave.MAX_EFFECTS);
        }
    }

    /**
     * A missing key or a list of non-compound elements yields an empty list rather than an error,
     * so callers that need entries must check the size themselves.
     */
    private static ListTag boundedList(CompoundTag parent, String key, int maximum) {
        ListTag list = parent.getList(key, Tag.TAG_COMPOUND);
        if (list.size() > maximum) {
            throw new IllegalArgumentException(key + " exceeds maximum persisted size " + maximum);
        }
        return list;
    }

    private static CompoundTag requireCompound(CompoundTag parent, String key) {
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

    private static double requireDouble(CompoundTag parent, String key) {
        requireType(parent, key, Tag.TAG_DOUBLE);
        return parent.getDouble(key);
    }

    private static boolean requireBoolean(CompoundTag parent, String key) {
        requireType(parent, key, Tag.TAG_BYTE);
        return parent.getBoolean(key);
    }

    private static int[] requireIntArray(CompoundTag parent, String key) {
        requireType(parent, key, Tag.TAG_INT_ARRAY);
        return parent.getIntArray(key);
    }

    /**
     * Compares the exact tag id, so a value stored as an int where a long is required fails
     * instead of being widened. Booleans are checked as byte tags because NBT stores them that
     * way.
     */
    private static void requireType(CompoundTag parent, String key, int expectedType) {
        Tag value = parent.get(key);
        if (value == null || value.getId() != expectedType) {
            throw new IllegalArgumentException(
                    "missing or wrong-typed required field " + key);
        }
    }

    /**
     * A missing key means no entries and is not malformed. An existing value is accepted only as a
     * list that is empty, whose element type may be unset, or holds compounds. Anything else is
     * reported as malformed with an empty list.
     */
    private static CompoundListRead readCompoundList(CompoundTag parent, String key) {
        Tag encoded = parent.get(key);
        if (encoded == null) return new CompoundListRead(new ListTag(), false);
        if (encoded instanceof ListTag list
                && (list.isEmpty() || list.getElementType() == Tag.TAG_COMPOUND)) {
            return new CompoundListRead(list, false);
        }
        return new CompoundListRead(new ListTag(), true);
    }

    /**
     * getOrThrow turns a codec error into an exception, and a non-compound result is rejected
     * because decodeSnapshot reads failures back from a compound list.
     */
    private static <T> CompoundTag encodeWithCodec(Codec<T> codec, T value) {
        Tag encoded = codec.encodeStart(NbtOps.INSTANCE, value).getOrThrow();
        if (encoded instanceof CompoundTag compound) return compound;
        throw new IllegalStateException("codec did not produce a compound tag");
    }

    private static <T> T decodeWithCodec(Codec<T> codec, Tag encoded) {
        return codec.parse(NbtOps.INSTANCE, encoded).getOrThrow();
    }

    /**
     * Record equality over both UUIDs lets the HashSet recognize the same player and machine pair.
     */
    private record Completion(UUID playerId, UUID machineId) {}

    /**
     * Holds the list to iterate together with whether the stored value had to be discarded, which
     * load counts as one skipped entry.
     */
    private record CompoundListRead(ListTag list, boolean malformed) {}
}
