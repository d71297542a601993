package com.obdavo.gachaworks.client.screen;

/** Outcome of a close request on the cursed slot screens. */
public enum CursedCloseDecision {
    BLOCKED,
    LOCAL_CLOSE,
    SEND_ABANDON,
    SEND_CASH_OUT;

    /**
     * Every decision except BLOCKED lets the screen close.
     */
    public boolean allowsClose() { return this != BLOCKED; }
}
