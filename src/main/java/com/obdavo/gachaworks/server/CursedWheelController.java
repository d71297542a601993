/*
 * Runs a per-player cursed wheel session on the server and stores it in saved data in the
 * overworld. open creates a BARGAIN session and sends the bargain choices. chooseBargain takes the
 * health cost, marks the machine completed for the player and moves the session to DECISION with a
 * wheel layout. spin picks a slot, applies its wedge to the pot and moves the session to SPINNING.
 * After the reveal time, finishReveal either starts a cursed event on a bust, pays out, or returns
 * to DECISION with a new layout. Every client action carries a key made of session id, machine
 * instance, position and an action id that must exceed the last one accepted, which rejects
 * replayed or stale packets. sweep handles timeouts and players who leave the machine.
 */
package com.obdavo.gachaworks.server;

import com.obdavo.gachaworks.block.entity.CursedWheelBlockEntity;
import com.obdavo.gachaworks.cursed.CursedEvent;
import com.obdavo.gachaworks.cursed.CursedEventRunner;
import com.obdavo.gachaworks.cursed.CursedEventSavedData;
import com.obdavo.gachaworks.cursed.CursedHealth;
import com.obdavo.gachaworks.cursed.CursedPayout;
import com.obdavo.gachaworks.cursed.CursedSessionGuard;
import com.obdavo.gachaworks.cursed.CursedSeverity;
import com.obdavo.gachaworks.cursed.wheel.CursedWheelEngine;
import com.obdavo.gachaworks.cursed.wheel.CursedWheelLayout;
import com.obdavo.gachaworks.cursed.wheel.CursedWheelSavedData;
import com.obdavo.gachaworks.cursed.wheel.CursedWheelSession;
import com.obdavo.gachaworks.cursed.wheel.CursedWheelSpin;
import com.obdavo.gachaworks.cursed.wheel.CursedWheelState;
import com.obdavo.gachaworks.data.CursedFailureDefinition;
import com.obdavo.gachaworks.data.CursedWheelBargain;
import com.obdavo.gachaworks.data.CursedWheelDefinition;
import com.obdavo.gachaworks.data.CursedWheelDistribution;
import com.obdavo.gachaworks.data.CursedWheelWedge;
import com.obdavo.gachaworks.data.GachaRegistries;
import com.obdavo.gachaworks.network.CursedWheelPayloads;
import com.obdavo.gachaworks.network.GachaPayloads;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.PacketDistributor;

public final class CursedWheelController {
    /**
     * REVEAL_MILLIS is sent as the spin duration. RESULT_MILLIS adds a pause, so a spin can be
     * resolved 6,250 ms after it starts. DECISION_TIMEOUT_MILLIS sets the decision deadline.
     */
    private static final int REVEAL_MILLIS = 5_000;
    private static final int RESULT_MILLIS = 1_250;
    private static final long DECISION_TIMEOUT_MILLIS = 30_000L;

    private CursedWheelController() {
    }

    /**
     * A player with any live session gets that session's current screen again, even when opening a
     * different machine, and no new session is made.
     */
    public static void open(ServerPlayer player, CursedWheelBlockEntity machine) {
        CursedWheelSavedData data = data(player.server);
        UUID playerId = player.getUUID();
        Optional<CursedWheelSession> current = data.session(playerId);
        if (current.isPresent()) {
            resend(player, current.orElseThrow());
            return;
        }

        ResourceLocation definitionId = machine.definitionId();
        CursedWheelDefinition definition = definition(player, definitionId);
        // An unknown definition, a machine the player already completed, or another session
        // reported by CursedSessionGuard all produce the same generic error.
        if (definition == null || data.completed(playerId, machine.instanceId()) || CursedSessionGuard.hasAny(player.server, playerId)) {
            error(player, "cursed.gachaworks.wheel.unavailable");
            return;
        }

        UUID sessionId = UUID.randomUUID();
        BlockPos pos = machine.getBlockPos();
        // The new session has no snapshot, bargain index -1, spin 1, pot 0, last action id 0, an
        // empty layout and deadline 0. The first key the client receives therefore carries action
        // id 1.
        CursedWheelSession session = new CursedWheelSession(
            sessionId, playerId, machine.instanceId(), player.level().dimension().location().toString(), pos.asLong(),
            definitionId.toString(), Optional.empty(), CursedWheelState.BARGAIN, -1, 1, 0, 0L, List.of(), Optional.empty(),
            System.currentTimeMillis(), 0L
        );
        data.put(session);
        sendBargains(player, session, definition);
    }

    public static void chooseBargain(ServerPlayer player, CursedWheelPayloads.ChooseBargain payload) {
        Resolved resolved = resolve(player, payload.key(), CursedWheelState.BARGAIN);
        if (resolved == null) {
            return;
        }
        // The definition is read from the registry one last time here. From this point it is kept
        // in the session as a snapshot, so later steps do not depend on registry changes.
        CursedWheelDefinition definition = definition(player, ResourceLocation.parse(resolved.session.definitionId()));
        int index = payload.bargainIndex();
        if (definition == null || index < 0 || index >= definition.bargains().size()) {
            error(player, "cursed.gachaworks.wheel.invalid_bargain");
            return;
        }
        long now = System.currentTimeMillis();
        long seed = player.getRandom().nextLong();
        // The first layout always comes from the first distribution, so a definition must have at
        // least one. Otherwise getFirst throws.
        List<String> layout = CursedWheelLayout.create(definition.distributions().getFirst(), seed).wedgeIds();
        CursedWheelBargain bargain = definition.bargains().get(index);
        // Storing the payload's action id as the last one accepted makes a resent copy of the same
        // packet fail resolve.
        CursedWheelSession accepted = new CursedWheelSession(
            resolved.session.sessionId(), player.getUUID(), resolved.machineId, resolved.session.dimensionId(),
            resolved.session.machinePos(), resolved.session.definitionId(), Optional.of(definition),
            CursedWheelState.DECISION, index, 1, bargain.startingPot(),
            payload.key().actionId(), layout, Optional.empty(), now, now + DECISION_TIMEOUT_MILLIS
        );
        // Completion is marked and the session stored before the health is paid. If pay returns
        // false, the session is dropped but the completion mark stays, and no decision is sent.
        resolved.data.markCompleted(player.getUUID(), resolved.machineId);
        resolved.data.put(accepted);
        if (!CursedHealth.pay(player, bargain.healthSacrifice())) {
            resolved.data.remove(player.getUUID());
            return;
        }
        sendDecision(player, accepted);
    }

    public static void spin(ServerPlayer player, CursedWheelPayloads.Spin payload) {
        Resolved resolved = resolveDecisionAction(player, payload.key());
        if (resolved == null) {
            return;
        }
        CursedWheelSession session = resolved.session;
        CursedWheelDefinition snapshot = session.snapshot().orElseThrow();
        // Each slot is equally likely, so a wedge id that appears in k of n slots is hit with
        // probability k/n.
        int target = player.getRandom().nextInt(session.nextLayout().size());
        String wedgeId = session.nextLayout().get(target);
        Map<String, CursedWheelWedge> wedges = wedgeMap(snapshot);
        CursedWheelWedge wedge = wedges.get(wedgeId);
        if (wedge == null) {
            error(player, "cursed.gachaworks.wheel.invalid_state");
            return;
        }
        // Clamps the client-supplied value to 0..100, for example 150 becomes 100 and -5 becomes
        // 0. It is only stored in the spin and echoed to the client.
        int intensity = Math.max(0, Math.min(100, payload.flingIntensity()));
        int oldPot = session.pot();
        CursedWheelEngine.PotResult result = CursedWheelEngine.apply(oldPot, wedge, snapshot.maximumPot());
        // Bust severity is judged from the pot before this spin, using the definition's
        // thresholds.
        Optional<CursedSeverity> severity = wedge.operation() == CursedWheelWedge.Operation.BUST
            ? Optional.of(CursedWheelEngine.severityFor(oldPot, snapshot.severityThresholds()))
            : Optional.empty();
        long now = System.currentTimeMillis();
        CursedWheelSpin spin = new CursedWheelSpin(
            session.spinNumber(), session.nextLayout(), target, wedgeId, oldPot, result.pot(), severity,
            player.getRandom().nextLong(), now, REVEAL_MILLIS, intensity, result.automaticPayout()
        );
        // SPINNING keeps the spin number unchanged until finishReveal increments it. Deadline 0
        // keeps sweep's decision timeout from firing while spinning.
        CursedWheelSession spinning = copy(session, CursedWheelState.SPINNING, result.pot(), payload.key().actionId(),
            List.of(), Optional.of(spin), now, 0L, session.spinNumber());
        resolved.data.put(spinning);
        sendSpin(player, spinning);
    }

    /**
     * resolveDecisionAction only accepts DECISION, after first completing any finished reveal, so
     * cashing out is impossible mid-spin.
     */
    public static void cashOut(ServerPlayer player, CursedWheelPayloads.CashOut payload) {
        Resolved resolved = resolveDecisionAction(player, payload.key());
        if (resolved != null) {
            deliver(player, resolved.data, resolved.session);
        }
    }

    /**
     * Unlike the other actions, close applies no range check except on the reveal path. A stale or
     * mismatched key gets an error and changes nothing.
     */
    public static void close(ServerPlayer player, CursedWheelPayloads.Close payload) {
        CursedWheelSavedData data = data(player.server);
        Optional<CursedWheelSession> found = data.session(player.getUUID());
        if (found.isEmpty()) {
            return;
        }
        CursedWheelSession session = found.orElseThrow();
        if (!matchesKey(session, payload.key()) || payload.key().actionId() <= session.lastActionId()) {
            error(player, "cursed.gachaworks.wheel.invalid_state");
            return;
        }
        // When the reveal has run out but sweep has not yet advanced it, the session is advanced
        // here first. A bust or automatic payout removes the session, so ifPresent finds nothing.
        // Otherwise the new DECISION session is cashed out.
        if (session.state() == CursedWheelState.SPINNING && sourceAndRangeMatch(player, session, payload.key()) && revealComplete(session)) {
            finishReveal(player.server, data, player, session, System.currentTimeMillis());
            data.session(player.getUUID()).ifPresent(updated -> {
                // finishReveal keeps the last action id, so the same key still passes unless the
                // session changed in between.
                if (updated.state() != CursedWheelState.DECISION || !matchesKey(updated, payload.key())
                    || payload.key().actionId() <= updated.lastActionId()) {
                    return;
                }
                deliver(player, data, updated);
            });
            return;
        }
        // Reached for every state except a finished reveal, including SPINNING that is out of
        // range or not yet revealed, which falls to BLOCK. BARGAIN is cancelled before any health
        // is paid.
        switch (CursedWheelInteractionPolicy.close(session.state())) {
            case CANCEL -> data.remove(player.getUUID());
            case CASH_OUT -> deliver(player, data, session);
            case BLOCK, IGNORE -> { }
        }
    }

    public static void resume(ServerPlayer player) {
        CursedWheelSavedData data = data(player.server);
        data.session(player.getUUID()).ifPresent(session -> {
            // PAYOUT_PENDING sessions come from sweep when the player was offline at the deadline,
            // and are paid here on return.
            if (session.state() == CursedWheelState.PAYOUT_PENDING) {
                deliver(player, data, session);
            } else {
                resend(player, session);
            }
        });
    }

    public static void handleDeath(ServerPlayer player) {
        // Death discards the session, and with it any pot. The health modifier is removed only
        // when a session existed.
        if (data(player.server).remove(player.getUUID()).isPresent()) {
            CursedHealth.removeModifier(player);
        }
    }

    public static void sweep(MinecraftServer server) {
        long now = System.currentTimeMillis();
        CursedWheelSavedData data = data(server);
        for (CursedWheelSession session : data.sessions()) {
            ServerPlayer player = server.getPlayerList().getPlayer(session.playerId());
            // An online player who changed dimension, or whose machine is gone or replaced, loses
            // a BARGAIN session and is paid out from DECISION. SPINNING and PAYOUT_PENDING stay as
            // they are, and continue skips the timing checks.
            if (player != null && !sourceMatches(player, session)) {
                if (session.state() == CursedWheelState.BARGAIN) {
                    data.remove(session.playerId());
                } else if (session.state() == CursedWheelState.DECISION) {
                    deliver(player, data, session);
                }
                continue;
            }
            // SPINNING sessions advance after 6,250 ms even for offline players. finishReveal
            // leaves a bust or automatic payout untouched when the player is null, so such a
            // session stays SPINNING and is retried by each later sweep.
            if (session.state() == CursedWheelState.SPINNING && now >= session.stateChangedAt() + REVEAL_MILLIS + RESULT_MILLIS) {
                finishReveal(server, data, player, session, now);
            } else if (session.state() == CursedWheelState.DECISION && session.decisionDeadline() > 0L && now >= session.decisionDeadline()) {
                if (player != null) {
                    deliver(player, data, session);
                } else {
                    data.put(copy(session, CursedWheelState.PAYOUT_PENDING, session.pot(), session.lastActionId(),
                        List.of(), Optional.empty(), now, 0L, session.spinNumber()));
                }
            }
        }
    }

    /**
     * There are three outcomes. A bust starts the failure event and drops the session, losing the
     * pot. An automatic payout delivers the pot. Any other result goes back to DECISION with the
     * spin number increased and a fresh layout.
     */
    private static void finishReveal(MinecraftServer server, CursedWheelSavedData data, ServerPlayer player, CursedWheelSession session, long now) {
        CursedWheelSpin spin = session.spin().orElseThrow();
        if (spin.bustSeverity().isPresent()) {
            if (player == null) {
                return;
            }
            startEvent(player, session, spin.bustSeverity().orElseThrow());
            CursedHealth.removeModifier(player);
            PacketDistributor.sendToPlayer(player, new CursedWheelPayloads.Failure(session.sessionId(), spin.bustSeverity().orElseThrow().name()));
            data.remove(session.playerId());
            return;
        }
        if (spin.automaticPayout()) {
            if (player != null) {
                deliver(player, data, session);
            }
            return;
        }
        CursedWheelDefinition snapshot = session.snapshot().orElseThrow();
        int nextSpin = session.spinNumber() + 1;
        // The engine chooses which distribution the next spin uses from its number. The layout
        // seed comes from the overworld's random source, not the player's.
        CursedWheelDistribution distribution = snapshot.distributions().get(CursedWheelEngine.distributionIndex(nextSpin));
        List<String> layout = CursedWheelLayout.create(distribution, server.overworld().random.nextLong()).wedgeIds();
        CursedWheelSession decision = copy(session, CursedWheelState.DECISION, session.pot(), session.lastActionId(),
            layout, Optional.empty(), now, now + DECISION_TIMEOUT_MILLIS, nextSpin);
        data.put(decision);
        if (player != null) {
            sendDecision(player, decision);
        }
    }

    private static void deliver(ServerPlayer player, CursedWheelSavedData data, CursedWheelSession session) {
        // A session already in PAYOUT_PENDING is reused as it is. Otherwise it is copied with an
        // empty layout and no spin.
        CursedWheelSession pending = session.state() == CursedWheelState.PAYOUT_PENDING
            ? session
            : copy(session, CursedWheelState.PAYOUT_PENDING, session.pot(), session.lastActionId(), List.of(),
                Optional.empty(), System.currentTimeMillis(), 0L, session.spinNumber());
        data.put(pending);
        // The player's entry is removed before any items are handed out, so later packets find no
        // session to act on.
        data.remove(player.getUUID());
        CursedWheelDefinition snapshot = pending.snapshot().orElseThrow();
        Item item = BuiltInRegistries.ITEM.get(snapshot.payoutItem());
        for (var stack : CursedPayout.stacks(item, pending.pot())) {
            CursedPayout.insertOrDrop(player, stack);
        }
        CursedHealth.removeModifier(player);
        PacketDistributor.sendToPlayer(player, new CursedWheelPayloads.Complete(pending.sessionId()));
    }

    private static void startEvent(ServerPlayer player, CursedWheelSession session, CursedSeverity severity) {
        // Uses the first failure definition with the matching severity. If there is none, no event
        // starts, but finishReveal still drops the session and sends Failure.
        CursedFailureDefinition definition = session.snapshot().orElseThrow().failures().stream()
            .filter(value -> value.severity() == severity)
            .findFirst()
            .orElse(null);
        if (definition == null) {
            return;
        }
        ServerLevel level = player.serverLevel();
        long startedAt = level.getGameTime();
        // The event is placed at the player's current block, not the machine's, and its end is
        // computed from game time, boss bar ticks and waves.
        CursedEvent event = new CursedEvent(UUID.randomUUID(), player.getUUID(), level.dimension(), player.blockPosition(), startedAt,
            CursedEventRunner.computeEndsAt(startedAt, definition.bossBarTicks(), definition.waves()), definition, Set.of());
        eventData(player.server).put(event);
        player.sendSystemMessage(definition.chatMessage());
    }

    /**
     * All failures share one error key. State, key and action id are checked first, then the
     * dimension, machine identity and distance to the centre of the key's block. For example, pos
     * (10, 64, 10) is measured at (10.5, 64.5, 10.5).
     */
    private static Resolved resolve(ServerPlayer player, GachaPayloads.ActionKey key, CursedWheelState required) {
        CursedWheelSavedData data = data(player.server);
        CursedWheelSession session = data.session(player.getUUID()).orElse(null);
        if (session == null || session.state() != required || !matchesKey(session, key) || key.actionId() <= session.lastActionId()) {
            error(player, "cursed.gachaworks.wheel.invalid_state");
            return null;
        }
        if (!sourceMatches(player, session) || player.distanceToSqr(key.pos().getX() + 0.5D, key.pos().getY() + 0.5D, key.pos().getZ() + 0.5D) > CursedSlotInteractionPolicy.MAX_DISTANCE_SQUARED) {
            error(player, "cursed.gachaworks.wheel.invalid_state");
            return null;
        }
        return new Resolved(data, session, session.machineId());
    }

    /**
     * Lets a decision action arrive after the reveal ends but before sweep runs, by finishing the
     * reveal first. If that reveal was a bust or automatic payout, the session is gone and resolve
     * then fails.
     */
    private static Resolved resolveDecisionAction(ServerPlayer player, GachaPayloads.ActionKey key) {
        CursedWheelSavedData data = data(player.server);
        CursedWheelSession session = data.session(player.getUUID()).orElse(null);
        if (session != null
            && session.state() == CursedWheelState.SPINNING
            && matchesKey(session, key)
            && key.actionId() > session.lastActionId()
            && sourceAndRangeMatch(player, session, key)
            && revealComplete(session)) {
            finishReveal(player.server, data, player, session, System.currentTimeMillis());
        }
        return resolve(player, key, CursedWheelState.DECISION);
    }

    /**
     * Due 6,250 ms after the spin began, since stateChangedAt is set to the spin's start.
     */
    private static boolean revealComplete(CursedWheelSession session) {
        return System.currentTimeMillis() >= session.stateChangedAt() + REVEAL_MILLIS + RESULT_MILLIS;
    }

    private static boolean sourceAndRangeMatch(ServerPlayer player, CursedWheelSession session, GachaPayloads.ActionKey key) {
        return sourceMatches(player, session)
            && player.distanceToSqr(key.pos().getX() + 0.5D, key.pos().getY() + 0.5D, key.pos().getZ() + 0.5D)
            <= CursedSlotInteractionPolicy.MAX_DISTANCE_SQUARED;
    }

    /**
     * Covers identity only. Callers check the action id separately.
     */
    private static boolean matchesKey(CursedWheelSession session, GachaPayloads.ActionKey key) {
        return session.sessionId().equals(key.sessionId())
            && session.machineId().equals(key.machineInstanceId())
            && session.machinePos() == key.pos().asLong();
    }

    /**
     * BARGAIN reloads the definition from the registry because no snapshot exists yet.
     * PAYOUT_PENDING and other states send nothing.
     */
    private static void resend(ServerPlayer player, CursedWheelSession session) {
        switch (session.state()) {
            case BARGAIN -> {
                CursedWheelDefinition definition = definition(player, ResourceLocation.parse(session.definitionId()));
                if (definition != null) {
                    sendBargains(player, session, definition);
                }
            }
            case DECISION -> sendDecision(player, session);
            case SPINNING -> sendSpin(player, session);
            default -> { }
        }
    }

    private static void sendBargains(ServerPlayer player, CursedWheelSession session, CursedWheelDefinition definition) {
        PacketDistributor.sendToPlayer(player, new CursedWheelPayloads.OpenBargains(
            key(session), definition.displayName().getString(), definition.payoutItem(),
            definition.bargains().stream()
                .map(value -> new CursedWheelPayloads.BargainWire(value.healthSacrifice(), value.startingPot()))
                .toList()
        ));
    }

    private static void sendDecision(ServerPlayer player, CursedWheelSession session) {
        CursedWheelDefinition snapshot = session.snapshot().orElseThrow();
        int distributionIndex = CursedWheelEngine.distributionIndex(session.spinNumber());
        // Sums the slot counts of BUST wedges in the current distribution and divides by a fixed
        // 28, for example 7 bust slots give 0.25. Every key in counts must name a wedge in the
        // snapshot, or the lookup fails on null.
        double bustChance = snapshot.distributions().get(distributionIndex).counts().entrySet().stream()
            .filter(entry -> wedgeMap(snapshot).get(entry.getKey()).operation() == CursedWheelWedge.Operation.BUST)
            .mapToInt(Map.Entry::getValue)
            .sum() / 28.0D;
        PacketDistributor.sendToPlayer(player, new CursedWheelPayloads.Decision(
            key(session), session.spinNumber(), session.pot(), bustChance, wires(snapshot, session.nextLayout())
        ));
    }

    private static void sendSpin(ServerPlayer player, CursedWheelSession session) {
        CursedWheelSpin spin = session.spin().orElseThrow();
        // Sends the elapsed time since the spin began, together with its duration, so a resent
        // spin reports how far the reveal has progressed.
        PacketDistributor.sendToPlayer(player, new CursedWheelPayloads.StartSpin(
            key(session), spin.spinNumber(), spin.oldPot(), spin.newPot(), wires(session.snapshot().orElseThrow(), spin.layout()),
            spin.targetIndex(), System.currentTimeMillis() - spin.startedAt(), spin.durationMillis(), spin.flingIntensity(),
            spin.bustSeverity().isPresent(), spin.bustSeverity().map(Enum::name).orElse("none"), spin.automaticPayout()
        ));
    }

    /**
     * Every layout id must exist among the snapshot's wedges, since a missing one maps to null.
     */
    private static List<CursedWheelPayloads.WedgeWire> wires(CursedWheelDefinition snapshot, List<String> layout) {
        Map<String, CursedWheelWedge> wedges = wedgeMap(snapshot);
        return layout.stream()
            .map(wedges::get)
            .map(value -> new CursedWheelPayloads.WedgeWire(value.id(), value.color(), value.label(), value.icon()))
            .toList();
    }

    private static Map<String, CursedWheelWedge> wedgeMap(CursedWheelDefinition definition) {
        Map<String, CursedWheelWedge> result = new HashMap<>();
        // If two wedges share an id, the later one wins.
        definition.wedges().forEach(value -> result.put(value.id(), value));
        return result;
    }

    private static GachaPayloads.ActionKey key(CursedWheelSession session) {
        // The client is told to send the next action id, one past the last accepted, for example 4
        // after 3.
        return new GachaPayloads.ActionKey(session.sessionId(), BlockPos.of(session.machinePos()), session.machineId(), session.lastActionId() + 1L);
    }

    private static CursedWheelSession copy(CursedWheelSession old, CursedWheelState state, int pot, long actionId, List<String> layout,
        Optional<CursedWheelSpin> spin, long changedAt, long deadline, int spinNumber) {
        // Keeps the session's identity, machine, definition, snapshot and chosen bargain. Only the
        // state fields passed in change.
        return new CursedWheelSession(old.sessionId(), old.playerId(), old.machineId(), old.dimensionId(), old.machinePos(),
            old.definitionId(), old.snapshot(), state, old.selectedBargain(), spinNumber, pot, actionId, layout, spin, changedAt, deadline);
    }

    private static CursedWheelDefinition definition(ServerPlayer player, ResourceLocation id) {
        // Returns null for a null id or an id not in the cursed wheel registry. Callers treat null
        // as unavailable.
        return id == null ? null : player.server.registryAccess().registryOrThrow(GachaRegistries.CURSED_WHEEL).get(id);
    }

    /**
     * The player must be in the session's dimension, and the block entity at the stored position
     * must be a wheel with the same instance id. A different wheel placed at that spot fails.
     */
    private static boolean sourceMatches(ServerPlayer player, CursedWheelSession session) {
        if (!player.level().dimension().location().toString().equals(session.dimensionId())) {
            return false;
        }
        BlockEntity blockEntity = player.level().getBlockEntity(BlockPos.of(session.machinePos()));
        return blockEntity instanceof CursedWheelBlockEntity wheel && wheel.instanceId().equals(session.machineId());
    }

    private static CursedWheelSavedData data(MinecraftServer server) {
        // Sessions live in overworld storage whatever dimension the machine is in, so one store
        // covers every player.
        return server.overworld().getDataStorage().computeIfAbsent(CursedWheelSavedData.FACTORY, CursedWheelSavedData.FILE_NAME);
    }

    private static CursedEventSavedData eventData(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(CursedEventSavedData.FACTORY, CursedEventSavedData.FILE_NAME);
    }

    private static void error(ServerPlayer player, String key) {
        PacketDistributor.sendToPlayer(player, new CursedWheelPayloads.Error(key));
    }

    /**
     * The session's machine id, carried beside the lookup so callers need not read it again.
     */
    private record Resolved(CursedWheelSavedData data, CursedWheelSession session, UUID machineId) {
    }
}
