/*
 * Holds two fixed gameplay switches: multi-open is on and the fortune board is off. Changing
 * either one means rebuilding the mod.
 */
package com.obdavo.gachaworks.config;

/**
 * Compile-time gameplay flags.
 */
public final class GachaFeatures {

    private static final boolean MULTI_OPEN_ENABLED = true;

    private static final boolean FORTUNE_BOARD_ENABLED = false;

    private GachaFeatures() {
    }

    public static boolean multiOpenEnabled() {
        return MULTI_OPEN_ENABLED;
    }

    public static boolean fortuneBoardEnabled() {
        return FORTUNE_BOARD_ENABLED;
    }
}
