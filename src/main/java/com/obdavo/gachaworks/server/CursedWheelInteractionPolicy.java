/*
 * Maps a session's state to what closing the wheel screen does. The controller removes the session
 * for CANCEL, pays out for CASH_OUT, and leaves BLOCK and IGNORE unchanged.
 */
package com.obdavo.gachaworks.server;

import com.obdavo.gachaworks.cursed.wheel.CursedWheelState;

public final class CursedWheelInteractionPolicy {
    private CursedWheelInteractionPolicy() {
    }

    public enum CloseDecision {
        CANCEL,
        CASH_OUT,
        BLOCK,
        IGNORE
    }

    public static CloseDecision close(CursedWheelState state) {
        return switch (state) {
            case BARGAIN -> CloseDecision.CANCEL;
            case DECISION -> CloseDecision.CASH_OUT;
            case SPINNING -> CloseDecision.BLOCK;
            // Covers PAYOUT_PENDING and any other state.
            default -> CloseDecision.IGNORE;
        };
    }
}
