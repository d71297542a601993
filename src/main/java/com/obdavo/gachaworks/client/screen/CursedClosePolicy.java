package com.obdavo.gachaworks.client.screen;

/**
 * Maps a cabinet phase to what a close request does.
 */
public final class CursedClosePolicy {
    private CursedClosePolicy() { }

    /** Closing the warning screen only closes it locally. */
    public static CursedCloseDecision warningClose() { return CursedCloseDecision.LOCAL_CLOSE; }

    /** Closing the cabinet is blocked while reels spin or a win is being counted. */
    public static CursedCloseDecision cabinetClose(CursedSlotPhase phase) {
        return switch (phase) {
            case ANIMATING_SPIN, COUNTING_WIN -> CursedCloseDecision.BLOCKED;
            // Closing before a spin abandons the run, and closing at a decision cashes out.
            case READY_TO_SPIN -> CursedCloseDecision.SEND_ABANDON;
            case DECISION -> CursedCloseDecision.SEND_CASH_OUT;
            case FAILURE, COMPLETE -> CursedCloseDecision.LOCAL_CLOSE;
        };
    }
}
