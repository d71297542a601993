package com.obdavo.gachaworks.cursed;

/** States of a Cursed Slot play-through. */
public enum CursedSlotState {
    WARNING, READY_TO_SPIN, SPINNING, DECISION, PAYOUT_PENDING, FAILURE_EVENT, COMPLETE
}
