/*
 * Keeps the world's Cursed Wheel data: at most one session per player, keyed by player id, plus a
 * set of player and machine pairs that have finished. The mutators call setDirty only when the
 * contents actually change. save writes both collections to NBT, turning each session and its
 * optional spin into named fields, and load reads them back. Loading logs and skips any entry that
 * throws and marks the data dirty, so the next save rewrites the file without it.
 */
package com.obdavo.gachaworks.cursed.wheel;

import com.obdavo.gachaworks.GachaWorks;
import com.obdavo.gachaworks.cursed.CursedSeverity;
import com.obdavo.gachaworks.data.CursedWheelDefinition;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.saveddata.SavedData;

/** Active Cursed Wheel sessions plus one-time completion records. */
public final class CursedWheelSavedData extends SavedData {
    public static final String FILE_NAME = "gachaworks_cursed_wheel_sessions";
    /**
     * Pairs the empty constructor for new data with load for data read from disk.
     */
    public static final SavedData.Factory<CursedWheelSavedData> FACTORY =
            new SavedData.Factory<>(CursedWheelSavedData::create,
                    CursedWheelSavedData::load);

    /**
     * Holds one session per player, so a later put for the same player replaces the earlier
     * session.
     */
    private final Map<UUID, CursedWheelSession> sessions = new HashMap<>();
    private final Set<Completion> completed = new HashSet<>();

    public static CursedWheelSavedData create() {
        return new CursedWheelSavedData();
    }

    public Optional<CursedWheelSession> session(UUID playerId) {
        return Optional.ofNullable(sessions.get(playerId));
    }

    public List<CursedWheelSession> sessions() {
        return List.copyOf(sessions.values());
    }

    public void put(CursedWheelSession session) {
        // Map.put returns the replaced session, so because records compare by value, storing an
        // identical session leaves the data clean. A new player or any changed field marks it
        // dirty.
        if (!session.equals(sessions.put(session.playerId(), session))) setDirty();
    }

    public Optional<CursedWheelSession> remove(UUID playerId) {
        CursedWheelSession removed = sessions.remove(playerId);
        if (removed != null) setDirty();
        return Optional.ofNullable(removed);
    }

    public boolean completed(UUID playerId, UUID machineId) {
        return completed.contains(new Completion(playerId, machineId));
    }

    public void markCompleted(UUID playerId, UUID machineId) {
        // Set.add returns false for a pair already present, so repeating a completion does not
        // dirty the data.
        if (completed.add(new Completion(playerId, machineId))) setDirty();
    }

    public static CursedWheelSavedData load(CompoundTag root,
            HolderLookup.Provider registries) {
        CursedWheelSavedData data = create();
        ListTag completionTags = root.getList("completed", Tag.TAG_COMPOUND);
        // Each completion is read inside its own try, so an entry that throws drops only that
        // completion.
        for (Tag raw : completionTags) try {
            CompoundTag tag = (CompoundTag) raw;
            data.completed.add(new Completion(tag.getUUID("player"),
                    tag.getUUID("machine")));
        } catch (RuntimeException exception) {
            GachaWorks.LOGGER.warn("Skipping malformed cursed wheel completion", exception);
            // Marking the data dirty forces a rewrite that leaves the skipped entry out.
            data.setDirty();
        }
        ListTag sessionTags = root.getList("sessions", Tag.TAG_COMPOUND);
        // decode and the session constructor's checks both throw RuntimeException subtypes, so an
        // invalid state, an unknown enum name or a bad snapshot skips only this session. A later
        // entry for the same player replaces an earlier one.
        for (Tag raw : sessionTags) try {
            CursedWheelSession session = decode((CompoundTag) raw);
            data.sessions.put(session.playerId(), session);
        } catch (RuntimeException exception) {
            GachaWorks.LOGGER.warn("Skipping malformed cursed wheel session", exception);
            data.setDirty();
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag root, HolderLookup.Provider registries) {
        ListTag completionTags = new ListTag();
        for (Completion completion : completed) {
            CompoundTag tag = new CompoundTag();
            tag.putUUID("player", completion.playerId());
            tag.putUUID("machine", completion.machineId());
            completionTags.add(tag);
        }
        root.put("completed", completionTags);
        ListTag sessionTags = new ListTag();
        sessions.values().forEach(session -> sessionTags.add(encode(session)));
        root.put("sessions", sessionTags);
        return root;
    }

    private static CompoundTag encode(CursedWheelSession session) {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("session_id", session.sessionId());
        tag.putUUID("player_id", session.playerId());
        tag.putUUID("machine_id", session.machineId());
        tag.putString("dimension", session.dimensionId());
        tag.putLong("machine_pos", session.machinePos());
        tag.putString("definition_id", session.definitionId());
        // The snapshot is written only when present, through the definition codec, and getOrThrow
        // lets an encoding failure escape from save.
        session.snapshot().ifPresent(snapshot -> tag.put("snapshot",
                CursedWheelDefinition.CODEC.encodeStart(NbtOps.INSTANCE, snapshot)
                        .getOrThrow()));
        tag.putString("state", session.state().name());
        tag.putInt("selected_bargain", session.selectedBargain());
        tag.putInt("spin_number", session.spinNumber());
        tag.putInt("pot", session.pot());
        tag.putLong("last_action_id", session.lastActionId());
        // Ids are joined with newlines, so an empty list becomes an empty string, which decode
        // maps back to an empty list.
        tag.putString("next_layout", String.join("\n", session.nextLayout()));
        session.spin().ifPresent(spin -> tag.put("spin", encodeSpin(spin)));
        tag.putLong("state_changed_at", session.stateChangedAt());
        tag.putLong("decision_deadline", session.decisionDeadline());
        return tag;
    }

    private static CursedWheelSession decode(CompoundTag tag) {
        // Missing scalar keys read as 0 or the empty string. For example, a session without
        // spin_number gets 0, which the session constructor rejects.
        Optional<CursedWheelDefinition> snapshot = tag.contains("snapshot")
                ? Optional.of(CursedWheelDefinition.CODEC.parse(NbtOps.INSTANCE,
                tag.get("snapshot")).getOrThrow())
                : Optional.empty();
        // The -1 limit keeps trailing empty strings, so the id count survives the round trip, and
        // the empty check stops an empty layout from becoming one empty id.
        List<String> layout = tag.getString("next_layout").isEmpty() ? List.of()
                : List.of(tag.getString("next_layout").split("\n", -1));
        Optional<CursedWheelSpin> spin = tag.contains("spin", Tag.TAG_COMPOUND)
                ? Optional.of(decodeSpin(tag.getCompound("spin")))
                : Optional.empty();
        return new CursedWheelSession(tag.getUUID("session_id"),
                tag.getUUID("player_id"), tag.getUUID("machine_id"),
                tag.getString("dimension"), tag.getLong("machine_pos"),
                tag.getString("definition_id"), snapshot,
                CursedWheelState.valueOf(tag.getString("state")),
                tag.getInt("selected_bargain"), tag.getInt("spin_number"),
                tag.getInt("pot"), tag.getLong("last_action_id"), layout, spin,
                tag.getLong("state_changed_at"), tag.getLong("decision_deadline"));
    }

    private static CompoundTag encodeSpin(CursedWheelSpin spin) {
        CompoundTag tag = new CompoundTag();
        tag.putInt("spin_number", spin.spinNumber());
        tag.putString("layout", String.join("\n", spin.layout()));
        tag.putInt("target", spin.targetIndex());
        tag.putString("wedge", spin.wedgeId());
        tag.putInt("old_pot", spin.oldPot());
        tag.putInt("new_pot", spin.newPot());
        // Severity is written only when present, and decodeSpin treats a missing key as no
        // severity.
        spin.bustSeverity().ifPresent(value -> tag.putString("severity", value.name()));
        tag.putLong("seed", spin.seed());
        tag.putLong("started_at", spin.startedAt());
        tag.putInt("duration", spin.durationMillis());
        tag.putInt("fling", spin.flingIntensity());
        tag.putBoolean("automatic_payout", spin.automaticPayout());
        return tag;
    }

    private static CursedWheelSpin decodeSpin(CompoundTag tag) {
        // No empty check is needed here because the CursedWheelSpin constructor requires 28 ids,
        // both when a spin is created and when it is decoded.
        List<String> layout = List.of(tag.getString("layout").split("\n", -1));
        return new CursedWheelSpin(tag.getInt("spin_number"), layout,
                tag.getInt("target"), tag.getString("wedge"),
                tag.getInt("old_pot"), tag.getInt("new_pot"),
                tag.contains("severity") ? Optional.of(CursedSeverity.valueOf(
                        tag.getString("severity"))) : Optional.empty(),
                tag.getLong("seed"), tag.getLong("started_at"),
                tag.getInt("duration"), tag.getInt("fling"),
                tag.getBoolean("automatic_payout"));
    }

    /**
     * Record equality on both ids lets the HashSet detect a repeated completion.
     */
    private record Completion(UUID playerId, UUID machineId) {
    }
}
