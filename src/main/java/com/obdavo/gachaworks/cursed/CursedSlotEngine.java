/*
 * Pure state machine for one cursed slot session. accept creates a session ready to spin, and spin
 * fixes the round's outcome and reel stops up front and moves to SPINNING. After the 10 second
 * reveal, finishReveal settles the round into a failure, a pending payout, or a 30 second
 * decision, and cashOut turns a decision into a pending payout. Each step checks the current
 * state, throws IllegalStateException on misuse and returns a new session. Time is passed in as
 * milliseconds rather than read from a clock.
 */
package com.obdavo.gachaworks.cursed;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.OptionalLong;
import java.util.Random;
import java.util.UUID;

import net.minecraft.util.RandomSource;

public final class CursedSlotEngine {
    public static final long SPIN_DURATION_MILLIS = 10_000L;
    public static final long DECISION_DURATION_MILLIS = 30_000L;

    private CursedSlotEngine() {
    }

    public static CursedSlotSession accept(
        String playerId,
        String machineId,
        CursedSlotSession.Source source,
        CursedSlotSnapshot snapshot,
        long nowMillis
    ) {
        Objects.requireNonNull(playerId, "playerId");
        Objects.requireNonNull(machineId, "machineId");
        Objects.requireNonNull(source, "source");
        Objects.requireNonNull(snapshot, "snapshot");
        // The id is a name-based UUID of player, machine, source and time joined by NUL
        // characters, so the same four inputs always give the same id.
        String sessionMaterial = playerId + '\0' + machineId + '\0' + source + '\0' + nowMillis;
        String sessionId = UUID.nameUUIDFromBytes(sessionMaterial.getBytes(StandardCharsets.UTF_8)).toString();
        // Rounds, pot and last action id start at zero, so the first accepted action id must be at
        // least 1.
        return new CursedSlotSession(
            sessionId,
            playerId,
            machineId,
            source,
            snapshot,
            CursedSlotState.READY_TO_SPIN,
            0,
            0,
            0L,
            Optional.empty(),
            nowMillis,
            OptionalLong.empty(),
            Optional.empty()
        );
    }

    /**
     * Adapts Minecraft's RandomSource to SpinRandom so the outcome logic below has a single
     * implementation.
     */
    public static CursedSlotSession spin(
        CursedSlotSession session,
        long actionId,
        RandomSource random,
        long nowMillis
    ) {
        Objects.requireNonNull(random, "random");
        return spin(session, actionId, new SpinRandom() {
            @Override
            public double nextDouble() {
                return random.nextDouble();
            }

            @Override
            public long nextLong() {
                return random.nextLong();
            }
        }, nowMillis);
    }

    public static CursedSlotSession spin(
        CursedSlotSession session,
        long actionId,
        SpinRandom random,
        long nowMillis
    ) {
        requireState(session, CursedSlotState.READY_TO_SPIN, CursedSlotState.DECISION);
        requireNewAction(session, actionId);
        Objects.requireNonNull(random, "random");
        // Spinning again from a decision is allowed only before its deadline; a decision session
        // without a deadline makes orElseThrow throw.
        if (
            session.state() == CursedSlotState.DECISION
                && nowMillis >= session.decisionDeadline().orElseThrow()
        ) {
            throw new IllegalStateException("decision deadline has expired");
        }

        int roundIndex = session.completedRounds();
        if (roundIndex >= session.snapshot().rounds().size()) {
            throw new IllegalStateException("all rounds are already complete");
        }
        CursedSlotSnapshot.Round round = session.snapshot().rounds().get(roundIndex);
        // The first round can never fail, and the short-circuit means it draws no double. Later
        // rounds fail when the draw is below bustChance, so a bustChance of 0.3 fails on draws
        // from 0.0 up to just under 0.3.
        boolean success = roundIndex == 0 || random.nextDouble() >= round.bustChance();
        // The reel stops depend only on this seed and the outcome, and the seed is kept in the
        // spin.
        long seed = random.nextLong();
        List<Integer> stops = stops(seed, session.snapshot().symbolIds().size(), success);
        validateStops(stops, session.snapshot().symbolIds().size());
        CursedSpin spin = new CursedSpin(
            roundIndex,
            success,
            round.severity(),
            stops,
            seed,
            SPIN_DURATION_MILLIS
        );
        // The pot changes now, before the reveal: a win adds the round award, and overflow throws
        // ArithmeticException, while a loss empties it.
        int pot = success
            ? Math.addExact(session.pot(), round.award())
            : 0;
        // completedRounds is not advanced until finishReveal, and lastActionId records this spin
        // so that it cannot be replayed.
        return new CursedSlotSession(
            session.sessionId(),
            session.playerId(),
            session.machineId(),
            session.source(),
            session.snapshot(),
            CursedSlotState.SPINNING,
            session.completedRounds(),
            pot,
            actionId,
            Optional.of(spin),
            nowMillis,
            OptionalLong.empty(),
            Optional.empty()
        );
    }

    public static CursedSlotSession finishReveal(CursedSlotSession session, long nowMillis) {
        requireState(session, CursedSlotState.SPINNING);
        CursedSpin spin = session.spin().orElseThrow(() ->
            new IllegalStateException("spinning session has no predetermined spin")
        );
        // The reveal ends one spin duration after the state change; a spin made at 5000 can finish
        // from 15000 on, and earlier calls throw.
        long revealCompletesAt = Math.addExact(session.stateChangedAt(), spin.durationMillis());
        if (nowMillis < revealCompletesAt) {
            throw new IllegalStateException("spin reveal is not complete");
        }
        if (spin.roundIndex() != session.completedRounds()) {
            throw new IllegalStateException("spin round does not match completed rounds");
        }
        // Rejects a stored spin whose stops do not fit the snapshot's symbol list before the round
        // is settled.
        validateStops(spin.reelStopIndices(), session.snapshot().symbolIds().size());

        int completedRounds = session.completedRounds() + 1;
        int pot = session.pot();
        CursedSlotState nextState;
        OptionalLong deadline = OptionalLong.empty();
        Optional<CursedSlotSession.Payout> payout = Optional.empty();
        // A loss goes to FAILURE_EVENT with the pot already zeroed by spin. A win on the last
        // round owes the whole pot as a payout. Any other win opens a decision 30 seconds from
        // now, so now 15000 gives a deadline of 45000.
        if (!spin.success()) {
            nextState = CursedSlotState.FAILURE_EVENT;
        } else if (completedRounds == session.snapshot().rounds().size()) {
            nextState = CursedSlotState.PAYOUT_PENDING;
            payout = Optional.of(new CursedSlotSession.Payout(session.snapshot().payoutItem(), pot));
        } else {
            nextState = CursedSlotState.DECISION;
            deadline = OptionalLong.of(Math.addExact(nowMillis, DECISION_DURATION_MILLIS));
        }

        return new CursedSlotSession(
            session.sessionId(),
            session.playerId(),
            session.machineId(),
            session.source(),
            session.snapshot(),
            nextState,
            completedRounds,
            pot,
            session.lastActionId(),
            Optional.empty(),
            nowMillis,
            deadline,
            payout
        );
    }

    /**
     * Allowed only from DECISION and with a newer action id; it does not check the deadline, so an
     * expired decision can still be cashed out.
     */
    public static CursedSlotSession cashOut(CursedSlotSession session, long actionId, long nowMillis) {
        requireState(session, CursedSlotState.DECISION);
        requireNewAction(session, actionId);
        return new CursedSlotSession(
            session.sessionId(),
            session.playerId(),
            session.machineId(),
            session.source(),
            session.snapshot(),
            CursedSlotState.PAYOUT_PENDING,
            session.completedRounds(),
            session.pot(),
            actionId,
            Optional.empty(),
            nowMillis,
            OptionalLong.empty(),
            Optional.of(new CursedSlotSession.Payout(session.snapshot().payoutItem(), session.pot()))
        );
    }

    // A failed spin never shows three of the same symbol; neighbouring reels always differ.
    private static List<Integer> stops(long seed, int symbolCount, boolean success) {
        // On a loss each later reel moves forward by 1 to symbolCount - 1 places; with 5 symbols,
        // first 2 and a draw of 3 give (2 + 1 + 3) % 5 = 1. With fewer than two symbols, nextInt
        // throws.
        Random random = new Random(seed);
        int first = random.nextInt(symbolCount);
        if (success) {
            return List.of(first, first, first);
        }

        int second = (first + 1 + random.nextInt(symbolCount - 1)) % symbolCount;
        int third = (second + 1 + random.nextInt(symbolCount - 1)) % symbolCount;
        return List.of(first, second, third);
    }

    /**
     * Requires exactly three stops, each between 0 and symbolCount - 1.
     */
    private static void validateStops(List<Integer> stops, int symbolCount) {
        if (
            stops.size() != 3
                || stops.stream().anyMatch(index -> index < 0 || index >= symbolCount)
        ) {
            throw new IllegalStateException("predetermined reel stop is outside symbol list");
        }
    }

    private static void requireState(CursedSlotSession session, CursedSlotState... allowed) {
        Objects.requireNonNull(session, "session");
        for (CursedSlotState state : allowed) {
            if (session.state() == state) {
                return;
            }
        }
        throw new IllegalStateException("operation is not allowed from state " + session.state());
    }

    /**
     * Ids must strictly increase, so a repeated or older action is refused.
     */
    private static void requireNewAction(CursedSlotSession session, long actionId) {
        if (actionId <= session.lastActionId()) {
            throw new IllegalArgumentException("actionId must be newer than the last action");
        }
    }

    /**
     * The only two draws spin needs, so any source that supplies them can drive a spin.
     */
    public interface SpinRandom {
        double nextDouble();

        long nextLong();
    }
}
