package com.obdavo.gachaworks.client.screen;

/** Phases of the cursed slot cabinet screen. */
public enum CursedSlotPhase {
    /**
     * Close handling for each phase is decided in CursedClosePolicy.
     */
    READY_TO_SPIN,
    ANIMATING_SPIN,
    COUNTING_WIN,
    DECISION,
    FAILURE,
    COMPLETE
}
