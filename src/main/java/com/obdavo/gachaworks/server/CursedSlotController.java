/*
 * Runs the server side of the cursed slot machine: opening a machine, accepting the bargain,
 * spinning, cashing out, closing, restoring a session on a new connection, periodic sweeps and
 * cleanup on death. Each player has at most one session, stored in CursedSlotSavedData in the
 * overworld's data storage and passed through CursedSlotEngine to move between states. Most action
 * handlers first resolve the session from the client's action key, then settle any finished spin
 * through finishReveal, and only then act on the settled state. A bust turns into a CursedEvent in
 * the event saved data and ends the session. Results and errors go back to the client as
 * GachaPayloads packets.
 */
package com.obdavo.gachaworks.server;

import com.obdavo.gachaworks.GachaWorks;
import com.obdavo.gachaworks.block.entity.CursedSlotMachineBlockEntity;
import com.obdavo.gachaworks.cursed.CursedEvent;
import com.obdavo.gachaworks.cursed.CursedEventRunner;
import com.obdavo.gachaworks.cursed.CursedEventSavedData;
import com.obdavo.gachaworks.cursed.CursedHealth;
import com.obdavo.gachaworks.cursed.CursedPayout;
import com.obdavo.gachaworks.cursed.CursedRecoveryPolicy;
import com.obdavo.gachaworks.cursed.CursedSessionGuard;
import com.obdavo.gachaworks.cursed.CursedSeverity;
import com.obdavo.gachaworks.cursed.CursedSlotEngine;
import com.obdavo.gachaworks.cursed.CursedSlotSavedData;
import com.obdavo.gachaworks.cursed.CursedSlotSession;
import com.obdavo.gachaworks.cursed.CursedSlotSnapshot;
import com.obdavo.gachaworks.cursed.CursedSlotState;
import com.obdavo.gachaworks.cursed.CursedSpin;
import com.obdavo.gachaworks.data.CursedFailureDefinition;
import com.obdavo.gachaworks.data.CursedSlotMachineDefinition;
import com.obdavo.gachaworks.data.GachaRegistries;
import com.obdavo.gachaworks.network.GachaPayloads;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Holds no state of its own; every handler reads and writes the same per-player session store, so
 * one call sees what an earlier call for that player put there.
 */
public final class CursedSlotController {
    private CursedSlotController() {
    }

    /**
     * An existing session wins over everything else: for this machine its current state is sent
     * again, and for another machine the player gets a conflict error. With no session, a
     * definition is required, and a player who has already completed this machine gets no packet
     * at all. Any exception is logged and reported as UNCONFIGURED.
     */
    public static void open(ServerPlayer player, CursedSlotMachineBlockEntity machine) {
        try {
            CursedSlotSavedData data = data(player);
            UUID player_id = player.getUUID();
            UUID machine_id = machine.instanceId();
            Optional<CursedSlotSession> session = data.session(player_id);
            if (session.isPresent()) {
                CursedSlotSession active = session.get();
                // Sessions keep the machine id as a string, so it is compared with the instance
                // UUID's toString form.
                if (!active.machineId().equals(machine_id.toString())) {
                    error(player, CursedSlotInteractionPolicy.Status.ACTIVE_SESSION_CONFLICT); return;
                }
                resendState(player, machine.getBlockPos(), machine_id, active); return;
            }
            ResourceLocation definition_id = machine.definitionId();
            CursedSlotMachineDefinition definition = definition(player, definition_id);
            // definition() returns null for a null id, so the second check also covers the first;
            // both leave the player with the UNCONFIGURED error.
            if (definition_id == null || definition == null) {
                error(player, CursedSlotInteractionPolicy.Status.UNCONFIGURED); return;
            }
            if (data.completed(player_id, machine_id)) return;
            PacketDistributor.sendToPlayer(player, new GachaPayloads.OpenCursedSlot(machine.getBlockPos(), machine_id,
                    definition.displayName().getString(), definition.healthSacrifice()));
        } catch (Exception exception) {
            GachaWorks.LOGGER.error("Failed to open cursed slot machine", exception);
            error(player, CursedSlotInteractionPolicy.Status.UNCONFIGURED);
        }
    }

    /**
     * The policy checks every precondition at once. On success the machine is marked completed, a
     * snapshot of the definition is frozen into a new session, the session is stored, and only
     * then is health paid and the ready packet sent.
     */
    public static void accept(ServerPlayer player, GachaPayloads.AcceptCursedSlot payload) {
        try {
            GachaPayloads.ActionKey key = payload.actionKey();
            CursedSlotSavedData data = data(player);
            UUID player_id = player.getUUID();
            BlockPos pos = key.pos();
            CursedSlotMachineBlockEntity machine = machineAt(player, pos);
            // Both values read the block entity only when one is there; the policy is told
            // separately, through machine != null, whether a machine exists.
            UUID actual_instance = machine == null ? new UUID(0, 0) : machine.instanceId();
            ResourceLocation definition_id = machine == null ? null : machine.definitionId();
            CursedSlotMachineDefinition definition = definition(player, definition_id);
            // The arguments are: machine found, claimed against actual instance, squared distance
            // from the block centre (each coordinate plus 0.5), definition found, already
            // completed, any guarded session for this player, and whether the stored session
            // belongs to this machine.
            CursedSlotInteractionPolicy.Status status = CursedSlotInteractionPolicy.validateStart(machine != null,
                    key.machineInstanceId(), actual_instance, player.distanceToSqr(pos.getX() + 0.5,
                            pos.getY() + 0.5, pos.getZ() + 0.5), definition != null,
                    data.completed(player_id, key.machineInstanceId()), CursedSessionGuard.hasAny(player.server,
                            player_id), data.session(player_id).map(session -> session.machineId()
                                    .equals(key.machineInstanceId().toString())).orElse(false));
            if (!status.ok()) {
                error(player, status); return;
            }
            // The key's id has just been matched against the real instance by the policy, so it
            // names the machine at pos.
            UUID machine_id = key.machineInstanceId();
            long now = System.currentTimeMillis();
            // Marked before the session is built, so data.completed reports true from here on,
            // even when a later step throws.
            data.markCompleted(player_id, machine_id);
            // definition_id cannot be null here: the policy required definition != null, and
            // definition() only returns non-null for a non-null id.
            CursedSlotSnapshot snapshot = CursedSlotSnapshot.from(definition_id.toString(), definition);
            CursedSlotSession session = CursedSlotEngine.accept(player_id.toString(), machine_id.toString(),
                    source(player, pos), snapshot, now);
            data.put(session);
            boolean survived = CursedHealth.pay(player, snapshot.healthSacrifice());
            // When the payment returns false, no ready packet is sent and the stored session stays
            // as put.
            if (!survived) return;
            sendReady(player, pos, machine_id, session);
        } catch (IllegalArgumentException | IllegalStateException engine_error) {
            GachaWorks.LOGGER.error("Cursed slot accept rejected by engine", engine_error);
            error(player, CursedSlotInteractionPolicy.Status.UNCONFIGURED);
        } catch (Exception accept_exception) {
            GachaWorks.LOGGER.error("Failed to accept cursed slot bargain", accept_exception);
            error(player, CursedSlotInteractionPolicy.Status.UNCONFIGURED);
        }
    }

    /**
     * Settles any finished spin, then picks a path. A bust caused by this call starts the failure
     * event, PAYOUT_PENDING is delivered, and READY_TO_SPIN or DECISION starts a new spin right
     * away. For example, a SPINNING session that settles to DECISION is spun again in this same
     * call.
     */
    public static void advance(ServerPlayer player, GachaPayloads.ContinueCursedSlot payload) {
        Resolved resolved = resolve(player, payload.actionKey());
        if (resolved == null) return;
        // Both values are read before advancePastSpin, because the settled session is no longer
        // SPINNING and pendingBustSeverity would then return NONE.
        boolean was_spinning = resolved.session().state() == CursedSlotState.SPINNING;
        CursedSeverity bust_severity = pendingBustSeverity(resolved.session());
        CursedSlotSession settled = advancePastSpin(player, resolved);
        if (settled == null) return;
        // A bust event starts only on the SPINNING to FAILURE_EVENT transition and ends the
        // session, so a repeated continue gets an error instead of a second event.
        if (was_spinning && settled.state() == CursedSlotState.FAILURE_EVENT) {
            onBust(player, settled, bust_severity); return;
        }
        if (settled.state() == CursedSlotState.PAYOUT_PENDING) {
            deliverPayout(player, resolved, settled); return;
        }
        if (settled.state() != CursedSlotState.READY_TO_SPIN && settled.state() != CursedSlotState.DECISION) {
            error(player, CursedSlotInteractionPolicy.Status.UNCONFIGURED); return;
        }
        try {
            long now = System.currentTimeMillis();
            // The client's action id goes to the engine with a freshly created random source for
            // each spin.
            CursedSlotSession spinning = CursedSlotEngine.spin(settled, resolved.key().actionId(),
                    RandomSource.create(), now);
            // The spinning session is stored before the packet is sent, so a failing send cannot
            // leave the client ahead of the stored state.
            resolved.data().put(spinning);
            sendSpin(player, resolved.key().pos(), resolved.machineId(), spinning);
        } catch (IllegalArgumentException | IllegalStateException engine_error) {
            error(player, CursedSlotInteractionPolicy.Status.UNCONFIGURED);
        }
    }

    /**
     * Settles any finished spin first. A failure state ends the call: the event starts only if
     * this call made the SPINNING to FAILURE_EVENT transition. Every other state goes to
     * performCashOut, which accepts only DECISION.
     */
    public static void cashOut(ServerPlayer player, GachaPayloads.CashOutCursedSlot payload) {
        Resolved resolved = resolve(player, payload.actionKey());
        if (resolved == null) return;
        boolean was_spinning = resolved.session().state() == CursedSlotState.SPINNING;
        CursedSeverity bust_severity = pendingBustSeverity(resolved.session());
        CursedSlotSession settled = advancePastSpin(player, resolved);
        if (settled == null) return;
        if (settled.state() == CursedSlotState.FAILURE_EVENT) {
            // The return is outside the if, so a session already in FAILURE_EVENT also ends here,
            // without a packet.
            if (was_spinning) onBust(player, settled, bust_severity); return;
        }
        performCashOut(player, resolved, settled);
    }

    /**
     * Closing is refused while a spin's reveal time has not elapsed. After that the spin is
     * settled and the settled state decides how the session ends.
     */
    public static void close(ServerPlayer player, GachaPayloads.CloseCursedSlot payload) {
        Resolved resolved = resolve(player, payload.actionKey());
        if (resolved == null) return;
        Optional<CursedSlotSession> before = resolved.data().session(player.getUUID());
        if (before.isEmpty()) { error(player, CursedSlotInteractionPolicy.Status.NO_SESSION); return; }
        // revealElapsed compares now with stateChangedAt plus durationMillis; for example, a spin
        // that started at 10000 with duration 3000 cannot be closed before 13000.
        if (before.get().state() == CursedSlotState.SPINNING
                && !revealElapsed(before.get())) {
            error(player, CursedSlotInteractionPolicy.Status.UNCONFIGURED);
            return;
        }
        // Severity is taken from the unsettled session, as in advance and cashOut.
        CursedSeverity bust_severity = pendingBustSeverity(before.get());
        CursedSlotSession settled = advancePastSpin(player, resolved);
        if (settled == null) return;
        boolean just_busted = before.get().state() == CursedSlotState.SPINNING
                && settled.state() == CursedSlotState.FAILURE_EVENT;
        if (just_busted) onBust(player, settled, bust_severity);
        // READY_TO_SPIN closes with no payout and clears the modifier; DECISION cashes out;
        // PAYOUT_PENDING delivers what is left; a bust has ended in onBust and COMPLETE stays
        // stored as it is.
        switch (settled.state()) {
            case READY_TO_SPIN -> {
                // The modifier is removed here because no payout path, which would remove it too,
                // runs for this state.
                CursedHealth.removeModifier(player);
                resolved.data().remove(player.getUUID());
            }
            case DECISION -> performCashOut(player, resolved, settled);
            case PAYOUT_PENDING -> deliverPayout(player, resolved, settled);
            case FAILURE_EVENT, COMPLETE -> {
            }
            default -> error(player, CursedSlotInteractionPolicy.Status.UNCONFIGURED);
        }
    }

    /**
     * With no stored session, only a leftover health modifier is cleared. Otherwise the session is
     * stored again with its action count reset, the machine is checked in the world, and the
     * recovery policy decides what the player gets back.
     */
    public static void resume(ServerPlayer player) {
        try {
            CursedSlotSavedData data = data(player);
            Optional<CursedSlotSession> maybe = data.session(player.getUUID());
            if (maybe.isEmpty()) { reconcileOrphanModifier(player); return; }
            CursedSlotSession stored = maybe.get();
            // A new connection carries no packet from the last one and its client numbers keys
            // from 1 again, so the stored action count restarts at 0.
            CursedSlotSession session = new CursedSlotSession(stored.sessionId(), stored.playerId(),
                    stored.machineId(), stored.source(), stored.snapshot(), stored.state(),
                    stored.completedRounds(), stored.pot(), 0L, stored.spin(),
                    stored.stateChangedAt(), stored.decisionDeadline(), stored.remainingPayout());
            data.put(session);
            // The position comes from the stored source, not from a block lookup, so it stays
            // valid even when the machine is gone.
            BlockPos pos = new BlockPos(session.source().x(), session.source().y(), session.source().z());
            UUID machine_id = UUID.fromString(session.machineId());
            boolean machine_present = machineMatches(player.server, session, machine_id);
            long now = System.currentTimeMillis();
            // Passes true as the third argument, where handleDeath passes false.
            CursedRecoveryPolicy.RecoveryAction action =
                    CursedRecoveryPolicy.decide(session, machine_present, true, now);
            applyRecovery(player, data, session, pos, machine_id, action, now);
        } catch (Exception exception) {
            GachaWorks.LOGGER.error("Failed to resume cursed slot session on login", exception);
        }
    }

    /**
     * Reconciles every stored cursed slot session against the world and applies the
     * recovery action decided for it; sessions of offline players are dropped on cash out.
     */
    public static void sweep(MinecraftServer server) {
        try {
            CursedSlotSavedData data = data(server);
            long now = System.currentTimeMillis();
            // Each stored session is judged against the same timestamp. Only CASH_OUT acts for
            // offline players; removing the modifier and settling a stale spin need a live
            // ServerPlayer, and any other action is left for resume to handle.
            for (CursedSlotSession session : data.sessions()) {
                // Stored player ids are strings, so they are parsed back to UUIDs for the lookup;
                // a null result means the player is offline.
                ServerPlayer online = server.getPlayerList()
                        .getPlayer(UUID.fromString(session.playerId()));
                boolean machine_present = machineMatches(server, session,
                        UUID.fromString(session.machineId()));
                CursedRecoveryPolicy.RecoveryAction action =
                        CursedRecoveryPolicy.decide(session, machine_present, true, now);
                switch (action) {
                    case CASH_OUT -> {
                        if (online != null) {
                            BlockPos pos = new BlockPos(session.source().x(),
                                    session.source().y(), session.source().z());
                            safeCashOut(online, data, session, pos,
                                    UUID.fromString(session.machineId()));
                        } else {
                            offlineCashOut(data, session);
                        }
                    }
                    case REMOVE_MODIFIER -> {
                        if (online != null) CursedHealth.removeModifier(online);
                    }
                    case OPEN_DECISION -> {
                        if (online != null) {
                            // Settling may start a bust event through onBust, which needs the
                            // player's level and position.
                            advanceStaleSpin(online, data, session, now);
                        }
                    }
                    default -> {
                    }
                }
            }
        } catch (Exception sweep_exception) {
            GachaWorks.LOGGER.error("Failed to sweep cursed slot sessions", sweep_exception);
        }
    }

    /** Clears the health modifier and drops the session when the recovery policy says the pot is lost. */
    public static void handleDeath(ServerPlayer player) {
        try {
            // Runs first and without condition, so the modifier is gone even when there is no
            // session or the pot is kept.
            CursedHealth.removeModifier(player);
            CursedSlotSavedData data = data(player);
            Optional<CursedSlotSession> maybe = data.session(player.getUUID());
            if (maybe.isEmpty()) return;
            CursedRecoveryPolicy.RecoveryAction action = CursedRecoveryPolicy.decide(
                    maybe.get(), true, false, System.currentTimeMillis());
            // Any action other than LOSE_POT keeps the session stored for later recovery.
            if (action == CursedRecoveryPolicy.RecoveryAction.LOSE_POT) {
                data.remove(player.getUUID());
            }
        } catch (Exception exception) {
            GachaWorks.LOGGER.error("Failed to clean up cursed slot session on death", exception);
        }
    }

    /**
     * Turns a recovery action into effects on a connected player. REMOVE_MODIFIER clears the
     * modifier and resends the state unchanged. OPEN_DECISION settles a finished spin and resends
     * the settled state. The two RESUME actions resend the ready or spin packet. Every other
     * action, LOSE_POT included, does nothing here.
     */
    private static void applyRecovery(ServerPlayer player, CursedSlotSavedData data,
            CursedSlotSession session, BlockPos pos, UUID machine_id,
            CursedRecoveryPolicy.RecoveryAction action, long now) {
        switch (action) {
            case CASH_OUT -> safeCashOut(player, data, session, pos, machine_id);
            case REMOVE_MODIFIER -> {
                CursedHealth.removeModifier(player);
                resendState(player, pos, machine_id, session);
            }
            case OPEN_DECISION -> {
                CursedSlotSession settled = advanceStaleSpin(player, data, session, now);
                // When the settled state is FAILURE_EVENT, onBust has already removed the session,
                // yet the player still receives the failure packet built from settled.
                resendState(player, pos, machine_id, settled);
            }
            case RESUME_READY -> sendReady(player, pos, machine_id, session);
            case RESUME_SPIN -> sendSpin(player, pos, machine_id, session);
            default -> {
            }
        }
    }

    /**
     * Clears the modifier, then ends the session with the best payout its state allows. DECISION
     * is cashed out through the engine, PAYOUT_PENDING is delivered, and any other state, or an
     * engine rejection, drops the session without items.
     */
    private static void safeCashOut(ServerPlayer player, CursedSlotSavedData data,
            CursedSlotSession session, BlockPos pos, UUID machine_id) {
        CursedHealth.removeModifier(player);
        if (session.state() == CursedSlotState.DECISION) {
            try {
                CursedSlotSession pending = CursedSlotEngine.cashOut(session,
                        session.lastActionId() + 1, System.currentTimeMillis());
                data.put(pending);
                deliverPayout(player, resolvedFor(data, pos, machine_id,
                        pending), pending);
                return;
            } catch (IllegalArgumentException | IllegalStateException engine_error) {
                GachaWorks.LOGGER.error("Failed to cash out cursed slot on recovery", engine_error);
            }
        }
        if (session.state() == CursedSlotState.PAYOUT_PENDING) {
            deliverPayout(player, resolvedFor(data, pos, machine_id, session), session);
            return;
        }
        data.remove(player.getUUID());
    }

    /**
     * Builds the context deliverPayout needs from stored data alone: the session id, the position,
     * the machine id and the last action id form the key.
     */
    private static Resolved resolvedFor(CursedSlotSavedData data, BlockPos pos, UUID machine_id,
            CursedSlotSession session) {
        return new Resolved(data, new GachaPayloads.ActionKey(UUID.fromString(session.sessionId()),
                pos, machine_id, session.lastActionId()), session, machine_id);
    }

    private static void offlineCashOut(CursedSlotSavedData data, CursedSlotSession session) {
        // No live player to receive items: the session is dropped without delivering the pot.
        data.remove(UUID.fromString(session.playerId()));
    }

    private static void reconcileOrphanModifier(ServerPlayer player) {
        // Checking first means removeModifier runs only when a modifier is there.
        if (CursedHealth.hasModifier(player)) CursedHealth.removeModifier(player);
    }

    /**
     * False when the stored dimension id fails to parse, the level is unknown, the chunk is not
     * loaded, or the block there is not a cursed machine with this instance id.
     */
    private static boolean machineMatches(MinecraftServer server, CursedSlotSession session,
            UUID machine_id) {
        ResourceLocation dimension_id = ResourceLocation.tryParse(session.source().dimensionId());
        if (dimension_id == null) return false;
        ServerLevel level = server.getLevel(ResourceKey.create(Registries.DIMENSION, dimension_id));
        if (level == null) return false;
        BlockPos pos = new BlockPos(session.source().x(), session.source().y(), session.source().z());
        // An unloaded chunk counts as absent, so the block entity is read only where the chunk is
        // already there.
        if (!level.hasChunkAt(pos)) return false;
        BlockEntity block_entity = level.getBlockEntity(pos);
        return block_entity instanceof CursedSlotMachineBlockEntity machine
                && machine.instanceId().equals(machine_id);
    }

    /**
     * Only DECISION can be cashed out; the engine gets the client's action id and the pending
     * session is stored before delivery.
     */
    private static void performCashOut(ServerPlayer player, Resolved resolved, CursedSlotSession session) {
        if (session.state() != CursedSlotState.DECISION) {
            error(player, CursedSlotInteractionPolicy.Status.UNCONFIGURED); return;
        }
        try {
            long now = System.currentTimeMillis();
            CursedSlotSession pending = CursedSlotEngine.cashOut(session, resolved.key().actionId(), now);
            resolved.data().put(pending);
            deliverPayout(player, resolved, pending);
        } catch (IllegalArgumentException | IllegalStateException engine_error) {
            error(player, CursedSlotInteractionPolicy.Status.UNCONFIGURED);
        }
    }

    /**
     * Removes the session and the modifier before any item is handed out, so a repeated request
     * finds no session and gets an error from resolve. The payout item is looked up by its stored
     * id, split into stacks, and each stack is inserted or dropped at the player.
     */
    private static void deliverPayout(ServerPlayer player, Resolved resolved, CursedSlotSession pending) {
        UUID player_id = UUID.fromString(pending.playerId());
        resolved.data().remove(player_id);
        CursedHealth.removeModifier(player);
        CursedSlotSession.Payout payout = pending.remainingPayout().orElseThrow();
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(payout.itemId()));
        for (ItemStack stack : CursedPayout.stacks(item, payout.count())) CursedPayout.insertOrDrop(player, stack);
        PacketDistributor.sendToPlayer(player, new GachaPayloads.CursedComplete(resolved.key().pos(), resolved.machineId(),
                UUID.fromString(pending.sessionId()), pending.completedRounds(), payout.itemId(), payout.count()));
    }

    /**
     * NONE for any state other than SPINNING and for a spin that is absent; otherwise the
     * predetermined severity is read before the reveal settles it.
     */
    private static CursedSeverity pendingBustSeverity(CursedSlotSession session) {
        if (session.state() != CursedSlotState.SPINNING) return CursedSeverity.NONE;
        return session.spin().map(CursedSpin::severity)
                .orElse(CursedSeverity.NONE);
    }

    /**
     * Settles a spin during recovery. Unlike advancePastSpin, an engine rejection sends no error
     * and returns the session unchanged, so recovery continues with the old state.
     */
    private static CursedSlotSession advanceStaleSpin(ServerPlayer player, CursedSlotSavedData data,
            CursedSlotSession session, long now) {
        if (session.state() != CursedSlotState.SPINNING) return session;
        CursedSeverity bust_severity = pendingBustSeverity(session);
        CursedSlotSession settled;
        try {
            settled = CursedSlotEngine.finishReveal(session, now);
        } catch (IllegalArgumentException | IllegalStateException engine_error) {
            return session;
        }
        data.put(settled);
        if (settled.state() == CursedSlotState.FAILURE_EVENT) {
            onBust(player, settled, bust_severity);
        }
        return settled;
    }

    /**
     * Finds the failure definition for the severity in the session's frozen snapshot. Without one,
     * the error is logged and the session is left stored. Otherwise the event is recorded at the
     * player's current position, the session and modifier are cleared, the chat message is sent,
     * and only SEVERE and CATASTROPHIC also show a title.
     */
    private static void onBust(ServerPlayer player, CursedSlotSession session, CursedSeverity severity) {
        CursedFailureDefinition failure =
                session.snapshot().failures().get(severity);
        if (failure == null) {
            GachaWorks.LOGGER.error("No failure definition for busted severity {} on cursed session {}",
                    severity, session.sessionId());
            return;
        }
        ServerLevel level = player.serverLevel();
        // Event times are game ticks, unlike the session's wall-clock milliseconds.
        long started_at = level.getGameTime();
        long ends_at = CursedEventRunner.computeEndsAt(started_at,
                failure.bossBarTicks(), failure.waves());
        CursedEvent event = new CursedEvent(
                UUID.randomUUID(), player.getUUID(), level.dimension(),
                player.blockPosition(), started_at, ends_at, failure, Set.of());
        // The empty set is passed as the event's initial set value.
        eventData(player.server).put(event);
        // Once the event has started the session ends and the health price is returned.
        data(player).remove(player.getUUID());
        CursedHealth.removeModifier(player);
        player.sendSystemMessage(failure.chatMessage());
        if (severity == CursedSeverity.SEVERE || severity == CursedSeverity.CATASTROPHIC) {
            player.connection.send(
                    new ClientboundSetTitleTextPacket(
                            failure.title()));
        }
    }

    /**
     * Returns a non-spinning session as it is. A spinning one is settled at the current time and
     * stored. An engine rejection sends UNCONFIGURED and returns null, which every caller treats
     * as the end of the request.
     */
    private static CursedSlotSession advancePastSpin(ServerPlayer player, Resolved resolved) {
        CursedSlotSession session = resolved.session();
        if (session.state() != CursedSlotState.SPINNING) return session;
        try {
            CursedSlotSession settled = CursedSlotEngine.finishReveal(session, System.currentTimeMillis());
            resolved.data().put(settled);
            return settled;
        } catch (IllegalStateException | IllegalArgumentException engine_error) {
            error(player, CursedSlotInteractionPolicy.Status.UNCONFIGURED); return null;
        }
    }

    private static boolean revealElapsed(CursedSlotSession session) {
        // A session without a spin never counts as elapsed.
        return session.spin().map(s -> System.currentTimeMillis()
                >= session.stateChangedAt() + s.durationMillis()).orElse(false);
    }

    /**
     * The action is owned when the stored session id equals the key's session id; the policy turns
     * presence and ownership into a status. The returned machine id comes from the stored session,
     * not from the key.
     */
    private static Resolved resolve(ServerPlayer player, GachaPayloads.ActionKey key) {
        CursedSlotSavedData data = data(player);
        Optional<CursedSlotSession> session = data.session(player.getUUID());
        boolean owned = session.map(value -> value.sessionId()
                .equals(key.sessionId().toString())).orElse(false);
        CursedSlotInteractionPolicy.Status status =
                CursedSlotInteractionPolicy.validateAction(session.isPresent(), owned);
        if (!status.ok()) {
            error(player, status); return null;
        }
        CursedSlotSession value = session.orElseThrow();
        return new Resolved(data, key, value, UUID.fromString(value.machineId()));
    }

    private static void resendState(ServerPlayer player, BlockPos pos, UUID machine_id,
            CursedSlotSession session) {
        switch (session.state()) {
            case READY_TO_SPIN -> sendReady(player, pos, machine_id, session);
            // The bust chance sent is for the round at index completedRounds, which is the next
            // round to be played.
            case DECISION -> PacketDistributor.sendToPlayer(player, new GachaPayloads.CursedDecision(pos, machine_id,
                    UUID.fromString(session.sessionId()), session.completedRounds(), session.pot(),
                    nextBustChance(session, session.completedRounds()), presentation(session)));
            case PAYOUT_PENDING, COMPLETE -> {
                // Without a remaining payout, the snapshot's payout item is used with count max(1,
                // pot); a pot of 0 therefore shows 1.
                CursedSlotSession.Payout payout = session.remainingPayout().orElseGet(() -> new CursedSlotSession.Payout(
                        session.snapshot().payoutItem(), Math.max(1, session.pot())));
                PacketDistributor.sendToPlayer(player, new GachaPayloads.CursedComplete(pos, machine_id,
                        UUID.fromString(session.sessionId()), session.completedRounds(),
                        payout.itemId(), payout.count()));
            }
            case FAILURE_EVENT -> {
                // Reads the round at index completedRounds minus 1; for example, 3 completed
                // rounds gives the severity of index 2.
                String severity = session.snapshot().rounds()
                        .get(session.completedRounds() - 1).severity().name();
                PacketDistributor.sendToPlayer(player, new GachaPayloads.CursedFailure(pos, machine_id,
                        UUID.fromString(session.sessionId()), session.completedRounds(), severity));
            }
            case SPINNING -> sendSpin(player, pos, machine_id, session);
            default -> {
            }
        }
    }

    private static void sendReady(ServerPlayer player, BlockPos pos, UUID machine_id, CursedSlotSession session) {
        PacketDistributor.sendToPlayer(player, new GachaPayloads.CursedReady(pos, machine_id, UUID.fromString(session.sessionId()),
                session.completedRounds(), nextBustChance(session, session.completedRounds()), presentation(session)));
    }

    /**
     * Besides the spin itself, the packet carries the summed award of completed rounds and the pot
     * as separate values.
     */
    private static void sendSpin(ServerPlayer player, BlockPos pos, UUID machine_id, CursedSlotSession session) {
        CursedSpinView view = spinView(session);
        PacketDistributor.sendToPlayer(player, new GachaPayloads.StartCursedSpin(pos, machine_id, UUID.fromString(session.sessionId()),
                view.roundIndex(), view.success(), view.severity(), view.reelStops(), view.seed(),
                view.durationMillis(), awardTotal(session, session.completedRounds()), session.pot(),
                view.finalRound(), view.nextBustChance(), presentation(session)));
    }

    /**
     * Sums the award of the first count rounds; awards 5 and 10 with count 2 give 15.
     * Math.addExact throws ArithmeticException instead of wrapping when the int sum overflows.
     */
    private static int awardTotal(CursedSlotSession session, int count) {
        int total = 0;
        for (int index = 0; index < count; index++) {
            total = Math.addExact(total, session.snapshot().rounds().get(index).award());
        }
        return total;
    }

    private static GachaPayloads.CursedPresentation presentation(CursedSlotSession session) {
        CursedSlotSnapshot snapshot = session.snapshot();
        return new GachaPayloads.CursedPresentation(snapshot.displayName(), snapshot.skinId(),
                snapshot.accentColor(), snapshot.symbolIds());
    }

    /**
     * An index outside the round list gives 0.0; with 3 rounds, index 3 gives 0.0.
     */
    private static double nextBustChance(CursedSlotSession session, int next_round_index) {
        return next_round_index >= 0 && next_round_index < session.snapshot().rounds().size()
                ? session.snapshot().rounds().get(next_round_index).bustChance() : 0.0D;
    }

    /**
     * after is the number of rounds completed once this spin counts, and the spin is final when
     * that equals the round count. With 5 rounds and 4 completed, after is 5, the round is final,
     * and the next bust chance is 0.0. A failed spin also reports 0.0.
     */
    private static CursedSpinView spinView(CursedSlotSession session) {
        CursedSpin spin = session.spin().orElseThrow(() ->
                new IllegalStateException("spinning session has no predetermined spin"));
        int after = session.completedRounds() + 1;
        boolean final_round = after == session.snapshot().rounds().size();
        double next_bust = spin.success() && !final_round
                ? nextBustChance(session, after) : 0.0D;
        return new CursedSpinView(spin.roundIndex(), spin.success(), spin.severity().name(),
                spin.reelStopIndices(), spin.seed(), spin.durationMillis(),
                final_round, next_bust);
    }

    /**
     * Records the player's dimension; machineAt reads the block entity from the same level, so it
     * matches the machine's.
     */
    private static CursedSlotSession.Source source(ServerPlayer player, BlockPos pos) {
        return new CursedSlotSession.Source(player.level().dimension().location().toString(),
                pos.getX(), pos.getY(), pos.getZ());
    }

    /**
     * Null when there is no block entity at pos or it is another kind.
     */
    private static CursedSlotMachineBlockEntity machineAt(ServerPlayer player, BlockPos pos) {
        BlockEntity block_entity = player.level().getBlockEntity(pos);
        return block_entity instanceof CursedSlotMachineBlockEntity machine ? machine : null;
    }

    /**
     * A null id gives null without touching the registry; an unknown id also yields null, which
     * callers treat as unconfigured.
     */
    private static CursedSlotMachineDefinition definition(ServerPlayer player, ResourceLocation id) {
        if (id == null) return null;
        return player.server.registryAccess().registryOrThrow(GachaRegistries.CURSED_SLOT_MACHINE).get(id);
    }

    private static CursedSlotSavedData data(ServerPlayer player) { return data(player.server); }

    /**
     * Always kept in the overworld's storage, whatever dimension the machine is in, and created on
     * first access.
     */
    private static CursedSlotSavedData data(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(CursedSlotSavedData.FACTORY,
                CursedSlotSavedData.FILE_NAME);
    }

    private static CursedEventSavedData eventData(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(CursedEventSavedData.FACTORY,
                CursedEventSavedData.FILE_NAME);
    }

    /**
     * Only the status's translation key is sent to the client.
     */
    private static void error(ServerPlayer player, CursedSlotInteractionPolicy.Status status) {
        PacketDistributor.sendToPlayer(player, new GachaPayloads.CursedError(status.translationKey()));
    }

    /**
     * Carries what the action handlers share: the store, the client's key, the stored session and
     * the machine id parsed from that session.
     */
    private record Resolved(CursedSlotSavedData data, GachaPayloads.ActionKey key,
                            CursedSlotSession session, UUID machineId) {}

    /**
     * A flat copy of the spin for the packet, with severity as the enum's name and the final-round
     * flag and next bust chance computed in spinView.
     */
    private record CursedSpinView(int roundIndex, boolean success, String severity,
                                  List<Integer> reelStops, long seed,
                                  long durationMillis, boolean finalRound, double nextBustChance) {}
}
