/*
 * Process-wide revision counter that starts at 1 and rises by one on each `bumpRevision`. Because
 * the field is volatile, reads see the latest written value.
 */
package com.obdavo.gachaworks.core;

public final class GachaData {
    private static volatile long dataRevision = 1L;

    private GachaData() {
    }

    public static long dataRevision() {
        return dataRevision;
    }

    public static void bumpRevision() {
        dataRevision++;
    }
}
