/*
 * Checks whether a machine action may proceed and returns the first failing check as a Status
 * carrying its translation key and whether the screen closes.
 */
package com.obdavo.gachaworks.machine;

import java.util.UUID;

/** Validates an interaction against the exact machine instance it was started for. */
public final class MachineInteractionPolicy {
    /**
     * Compared against a squared distance so no square root is needed; 64.0 equals a radius of 8.
     */
    public static final double MAX_DISTANCE_SQUARED = 64.0;

    private MachineInteractionPolicy() {}

    public static Status validate(boolean machinePresent, UUID expectedInstance, UUID actualInstance,
            double distanceSquared, boolean definitionPresent, boolean affordable) {
        // Checks run in a fixed order: a missing machine is reported before a changed instance,
        // and distance before configuration or cost.
        if (!machinePresent) {
            return Status.MACHINE_MISSING;
        }
        // expectedInstance must not be null or equals throws; a null actualInstance gives
        // MACHINE_CHANGED.
        if (!expectedInstance.equals(actualInstance)) {
            return Status.MACHINE_CHANGED;
        }
        if (distanceSquared > MAX_DISTANCE_SQUARED) {
            return Status.TOO_FAR;
        }
        if (!definitionPresent) {
            return Status.UNCONFIGURED;
        }
        if (!affordable) {
            return Status.CANNOT_AFFORD;
        }
        return Status.OK;
    }

    public enum Status {
        OK("", false),
        MACHINE_MISSING("error.gachaworks.machine_missing", true),
        MACHINE_CHANGED("error.gachaworks.machine_changed", true),
        TOO_FAR("error.gachaworks.machine_too_far", true),
        UNCONFIGURED("error.gachaworks.machine_unconfigured", true),
        /**
         * CANNOT_AFFORD is the only failure that leaves the screen open.
         */
        CANNOT_AFFORD("error.gachaworks.cannot_afford", false);

        private final String translationKey;
        private final boolean closesScreen;

        Status(String translationKey, boolean closesScreen) {
            this.translationKey = translationKey;
            this.closesScreen = closesScreen;
        }

        public String translationKey() {
            return translationKey;
        }

        public boolean closesScreen() {
            return closesScreen;
        }
    }
}
