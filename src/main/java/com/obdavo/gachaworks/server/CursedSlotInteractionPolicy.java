/*
 * Turns facts the caller has already gathered about a machine, a player and their session into a
 * Status, which carries an error translation key. validateStart decides whether a player may begin
 * or resume at a machine, and validateAction decides whether a player may act on a session. Both
 * run their checks in a fixed order, and the first failing check decides the result.
 */
package com.obdavo.gachaworks.server;

import java.util.UUID;

public final class CursedSlotInteractionPolicy {
    /**
     * This is compared against squared distances, so the reach is a radius of 8 blocks, since 8 ×
     * 8 = 64.
     */
    public static final double MAX_DISTANCE_SQUARED = 64.0D;

    private CursedSlotInteractionPolicy() {
    }

    /**
     * The order of checks matters: a missing machine that is also too far away reports
     * MACHINE_MISSING. An existing session is checked before completion, so a player who already
     * completed this machine still gets OK when the live session belongs to it.
     */
    public static Status validateStart(
        boolean machinePresent,
        UUID expectedInstanceId,
        UUID actualInstanceId,
        double distanceSquared,
        boolean definitionPresent,
        boolean playerCompleted,
        boolean hasAnySession,
        boolean sessionForThisMachine
    ) {
        if (!machinePresent) {
            return Status.MACHINE_MISSING;
        }
        // expectedInstanceId must be non-null. A null actualInstanceId yields WRONG_INSTANCE.
        if (!expectedInstanceId.equals(actualInstanceId)) {
            return Status.WRONG_INSTANCE;
        }
        if (distanceSquared > MAX_DISTANCE_SQUARED) {
            return Status.TOO_FAR;
        }
        if (!definitionPresent) {
            return Status.UNCONFIGURED;
        }

        if (hasAnySession) {
            return sessionForThisMachine ? Status.OK : Status.ACTIVE_SESSION_CONFLICT;
        }

        if (playerCompleted) {
            return Status.ALREADY_COMPLETED;
        }
        return Status.OK;
    }

    public static Status validateAction(boolean hasSession, boolean sameMachine) {
        if (!hasSession) {
            return Status.NO_SESSION;
        }
        if (!sameMachine) {
            return Status.WRONG_OWNER;
        }
        return Status.OK;
    }

    public enum Status {
        /**
         * OK has no message. Test ok() rather than the key.
         */
        OK(""),
        MACHINE_MISSING("error.gachaworks.machine_missing"),
        WRONG_INSTANCE("error.gachaworks.machine_changed"),
        TOO_FAR("error.gachaworks.machine_too_far"),
        UNCONFIGURED("error.gachaworks.cursed_unconfigured"),
        ALREADY_COMPLETED("error.gachaworks.cursed_already_completed"),
        ACTIVE_SESSION_CONFLICT("error.gachaworks.cursed_session_active"),
        NO_SESSION("error.gachaworks.cursed_no_session"),
        WRONG_OWNER("error.gachaworks.cursed_wrong_session");

        private final String translationKey;

        Status(String translationKey) {
            this.translationKey = translationKey;
        }

        public String translationKey() {
            return this.translationKey;
        }

        public boolean ok() {
            return this == OK;
        }
    }
}
