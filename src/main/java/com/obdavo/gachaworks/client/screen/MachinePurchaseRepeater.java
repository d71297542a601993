/*
 * Tracks whether a held purchase keeps repeating. press arms it only when purchasing is possible,
 * and a failed or impossible result, release, or stop disarms it.
 */
package com.obdavo.gachaworks.client.screen;

final class MachinePurchaseRepeater {
    private boolean held;

    boolean press(boolean canPurchase) {
        held = canPurchase;
        return held;
    }

    void release() {
        held = false;
    }

    boolean afterResult(boolean success, boolean canPurchase) {
        if (!success || !canPurchase) {
            held = false;
        }
        return held;
    }

    void stop() {
        held = false;
    }
}
