/*
 * Roll lifecycle states, stored by name in both saved-data files.
 */
package com.obdavo.gachaworks.roll;

public enum RollState {
    ROLLING_RESERVED,
    AWAITING_CLAIM,
    CLAIMED
}
