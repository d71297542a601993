/*
 * Holds one player's cursed-slot session as an immutable record, so every change means building a
 * new instance that passes the constructor again. The compact constructor first applies bounds
 * shared by all states. A switch on state then decides which of spin, decision deadline and
 * remaining payout may be present. For the states that carry a pot, it derives the required value
 * from the snapshot's round awards through awardTotal.
 */
package com.obdavo.gachaworks.cursed;

import java.util.Objects;
import java.util.Optional;
import java.util.OptionalLong;

/**
 * Per-player cursed-slot state. Construction validates the round, pot and
 * timing invariants required by each state.
 */
public record CursedSlotSession(
        String sessionId,
        String playerId,
        String machineId,
        Source source,
        CursedSlotSnapshot snapshot,
        CursedSlotState state,
        int completedRounds,
        int pot,
        long lastActionId,
        Optional<CursedSpin> spin,
        long stateChangedAt,
        OptionalLong decisionDeadline,
        Optional<Payout> remainingPayout
) {
    public CursedSlotSession {
        Objects.requireNonNull(sessionId, "sessionId");
        Objects.requireNonNull(playerId, "playerId");
        Objects.requireNonNull(machineId, "machineId");
        Objects.requireNonNull(source, "source");
        Objects.requireNonNull(snapshot, "snapshot");
        Objects.requireNonNull(state, "state");
        // The three optional-typed fields must themselves be non-null. Absence is expressed by an
        // empty Optional or OptionalLong.
        spin = Objects.requireNonNull(spin, "spin");
        decisionDeadline = Objects.requireNonNull(decisionDeadline, "decisionDeadline");
        remainingPayout = Objects.requireNonNull(remainingPayout, "remainingPayout");
        // completedRounds may equal the round count, meaning every round was played. SPINNING and
        // DECISION narrow this range further.
        if (completedRounds < 0 || completedRounds > snapshot.rounds().size()) {
            throw new IllegalArgumentException("completedRounds is outside the snapshot");
        }
        if (pot < 0) {
            throw new IllegalArgumentException("pot must not be negative");
        }
        if (lastActionId < 0L) {
            throw new IllegalArgumentException("lastActionId must not be negative");
        }
        if (stateChangedAt < 0L) {
            throw new IllegalArgumentException("stateChangedAt must not be negative");
        }
        if (decisionDeadline.isPresent() && decisionDeadline.getAsLong() <= 0L) {
            throw new IllegalArgumentException("decisionDeadline must be positive");
        }
        switch (state) {
            case WARNING, READY_TO_SPIN -> {
                requireNoTransientFields(spin, decisionDeadline, remainingPayout, state);
                if (completedRounds != 0 || pot != 0) {
                    throw new IllegalArgumentException(
                            state + " requires zero completed rounds and pot");
                }
            }
            // The outcome is decided before the reels stop, so the pot already reflects it.
            // Example: with awards 5, 10 and 20 and completedRounds 2, a successful spin for round
            // index 2 requires pot 35, and a bust requires pot 0. A spin with round index 0 must
            // succeed.
            case SPINNING -> {
                if (spin.isEmpty() || decisionDeadline.isPresent() || remainingPayout.isPresent()) {
                    throw new IllegalArgumentException("SPINNING requires a spin and forbids payout/deadline");
                }
                if (completedRounds >= snapshot.rounds().size()
                        || spin.orElseThrow().roundIndex() != completedRounds) {
                    throw new IllegalArgumentException("SPINNING spin round must match completedRounds");
                }
                if (completedRounds == 0 && !spin.orElseThrow().success()) {
                    throw new IllegalArgumentException("round one cannot bust");
                }
                int expectedPot = spin.orElseThrow().success()
                        ? awardTotal(snapshot, completedRounds + 1) : 0;
                if (pot != expectedPot) {
                    throw new IllegalArgumentException(
                            "SPINNING pot must match the predetermined outcome");
                }
            }
            // Between rounds: at least one round won and at least one left. The pot must be the
            // sum of the completed awards, for example 15 after awards 5 and 10, and the deadline
            // must be strictly later than stateChangedAt.
            case DECISION -> {
                if (spin.isPresent() || remainingPayout.isPresent()
                        || decisionDeadline.isEmpty()
                        || decisionDeadline.getAsLong() <= stateChangedAt
                        || completedRounds < 1 || completedRounds >= snapshot.rounds().size()
                        || pot != awardTotal(snapshot, completedRounds)) {
                    throw new IllegalArgumentException(
                            "DECISION requires rounds 1-9, their exact pot, and a future deadline");
                }
            }
            // Payout count must equal the pot and the item must be the snapshot's payout item.
            // Because Payout rejects counts of zero or less, this state also requires a positive
            // pot.
            case PAYOUT_PENDING -> {
                if (spin.isPresent() || decisionDeadline.isPresent() || remainingPayout.isEmpty()
                        || completedRounds < 1
                        || pot != awardTotal(snapshot, completedRounds)
                        || remainingPayout.orElseThrow().count() != pot
                        || !remainingPayout.orElseThrow().itemId().equals(snapshot.payoutItem())) {
                    throw new IllegalArgumentException(
                            "PAYOUT_PENDING requires an exact pot payout and no transient fields");
                }
            }
            // A bust leaves the pot at zero. At least one completed round is required here.
            case FAILURE_EVENT -> {
                requireNoTransientFields(spin, decisionDeadline, remainingPayout, state);
                if (pot != 0 || completedRounds < 1) {
                    throw new IllegalArgumentException(
                            "FAILURE_EVENT requires a cleared pot after a completed round");
                }
            }
            // Only the pot is constrained. completedRounds may hold any value within the
            // snapshot's range.
            case COMPLETE -> {
                requireNoTransientFields(spin, decisionDeadline, remainingPayout, state);
                if (pot != 0) {
                    throw new IllegalArgumentException("COMPLETE requires a zero pot");
                }
            }
        }
    }

    /**
     * Math.addExact throws ArithmeticException if the award sum overflows an int, so such a
     * session can never be constructed.
     */
    private static int awardTotal(CursedSlotSnapshot snapshot, int roundCount) {
        int total = 0;
        for (int index = 0; index < roundCount; index++) {
            total = Math.addExact(total, snapshot.rounds().get(index).award());
        }
        return total;
    }

    private static void requireNoTransientFields(Optional<CursedSpin> spin,
            OptionalLong deadline, Optional<Payout> payout, CursedSlotState state) {
        if (spin.isPresent() || deadline.isPresent() || payout.isPresent()) {
            throw new IllegalArgumentException(state + " forbids transient fields");
        }
    }

    public record Source(String dimensionId, int x, int y, int z) {
        public Source {
            Objects.requireNonNull(dimensionId, "dimensionId");
        }
    }

    /**
     * A positive count is required, which in turn makes the PAYOUT_PENDING pot positive.
     */
    public record Payout(String itemId, int count) {
        public Payout {
            Objects.requireNonNull(itemId, "itemId");
            if (count <= 0) {
                throw new IllegalArgumentException("payout count must be positive");
            }
        }
    }
}
