/*
 * Chooses what to do with a saved slot session when it is revisited, from whether the player is
 * alive, whether the machine still exists, and the session's state and timers. Death is checked
 * first, then a missing machine forces a cash-out, and only then does the state decide. It only
 * returns an action; the caller carries it out.
 */
package com.obdavo.gachaworks.cursed;

import java.util.Objects;

public final class CursedRecoveryPolicy {
    private CursedRecoveryPolicy() {
    }

    public static RecoveryAction decide(
        CursedSlotSession session,
        boolean machinePresent,
        boolean playerAlive,
        long now
    ) {
        Objects.requireNonNull(session, "session");
        if (!playerAlive) {
            return onDeath(session);
        }
        if (!machinePresent) {
            return RecoveryAction.CASH_OUT;
        }

        return switch (session.state()) {
            case READY_TO_SPIN -> RecoveryAction.RESUME_READY;
            // The reveal counts as over once now reaches stateChangedAt plus the spin duration; a
            // spin started at 1000 with a 10000 duration opens the decision from 11000.
            case SPINNING -> revealElapsed(session, now)
                ? RecoveryAction.OPEN_DECISION
                : RecoveryAction.RESUME_SPIN;
            // A decision with no stored deadline is treated as never expiring.
            case DECISION -> now >= session.decisionDeadline().orElse(Long.MAX_VALUE)
                ? RecoveryAction.CASH_OUT
                : RecoveryAction.OPEN_DECISION;
            case FAILURE_EVENT -> RecoveryAction.REMOVE_MODIFIER;
            // A payout still owed, such as a won last round settled by the sweep, is delivered.
            case PAYOUT_PENDING -> RecoveryAction.CASH_OUT;
            case WARNING, COMPLETE -> RecoveryAction.NONE;
        };
    }

    private static RecoveryAction onDeath(CursedSlotSession session) {
        return switch (session.state()) {
            // On death, states where the pot is still at stake lose it, while states past the
            // gamble only clear the health modifier.
            case READY_TO_SPIN, SPINNING, DECISION, WARNING -> RecoveryAction.LOSE_POT;
            case FAILURE_EVENT, PAYOUT_PENDING, COMPLETE -> RecoveryAction.REMOVE_MODIFIER;
        };
    }

    /**
     * A session without a stored spin reports not elapsed, so it resumes spinning.
     */
    private static boolean revealElapsed(CursedSlotSession session, long now) {
        return session.spin()
            .map(spin -> now >= session.stateChangedAt() + spin.durationMillis())
            .orElse(false);
    }

    public enum RecoveryAction {
        NONE,
        RESUME_READY,
        RESUME_SPIN,
        OPEN_DECISION,
        CASH_OUT,
        LOSE_POT,
        REMOVE_MODIFIER
    }
}
