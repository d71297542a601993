/*
 * Phases of a Cursed Wheel session, saved by constant name.
 */
package com.obdavo.gachaworks.cursed.wheel;

public enum CursedWheelState {
    BARGAIN, DECISION, SPINNING, PAYOUT_PENDING, FAILURE_EVENT, COMPLETE
}
