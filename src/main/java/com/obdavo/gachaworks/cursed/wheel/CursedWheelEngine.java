/*
 * Pure Cursed Wheel arithmetic with no state: choosing a spin's distribution, applying a wedge to
 * a capped pot, and mapping a lost pot to a severity.
 */
package com.obdavo.gachaworks.cursed.wheel;

import com.obdavo.gachaworks.cursed.CursedSeverity;
import com.obdavo.gachaworks.data.CursedWheelDefinition;
import com.obdavo.gachaworks.data.CursedWheelSeverityThreshold;
import com.obdavo.gachaworks.data.CursedWheelWedge;

import java.util.List;

/** Deterministic Cursed Wheel rules independent of Minecraft state. */
public final class CursedWheelEngine {
    private CursedWheelEngine() {
    }

    /**
     * Spin numbers start at 1. Spin 1 gives index 0, and every spin at or past DISTRIBUTION_COUNT
     * shares the last index.
     */
    public static int distributionIndex(int spinNumber) {
        if (spinNumber < 1) throw new IllegalArgumentException("spinNumber must be positive");
        return Math.min(spinNumber, CursedWheelDefinition.DISTRIBUTION_COUNT) - 1;
    }

    /**
     * Works in long so that the exact operations catch overflow, then clamps the result to
     * maximumPot. Example: pot 40, MULTIPLY 3 and cap 100 give raw 120, so the pot becomes 100
     * with automaticPayout true. A bust gives 0 and never pays out automatically.
     */
    public static PotResult apply(int pot, CursedWheelWedge wedge, int maximumPot) {
        if (pot < 0 || maximumPot < 1)
            throw new IllegalArgumentException("invalid pot");
        long raw = switch (wedge.operation()) {
            case ADD -> Math.addExact((long) pot, wedge.operand());
            case MULTIPLY -> Math.multiplyExact((long) pot, wedge.operand());
            case BUST -> 0L;
        };
        int result = (int) Math.min(raw, maximumPot);
        return new PotResult(result, wedge.operation() != CursedWheelWedge.Operation.BUST
                && result == maximumPot);
    }

    /**
     * Expects thresholds in ascending minimumPot order and keeps the last one reached, and a pot
     * below every minimum still gets the first severity. Example: minimums 0, 50 and 200 with
     * lostPot 120 select the second threshold.
     */
    public static CursedSeverity severityFor(int lostPot,
            List<CursedWheelSeverityThreshold> thresholds) {
        if (lostPot < 0 || thresholds.isEmpty())
            throw new IllegalArgumentException("invalid pot");
        CursedSeverity result = thresholds.getFirst().severity();
        for (CursedWheelSeverityThreshold threshold : thresholds) {
            if (threshold.minimumPot() > lostPot) break;
            result = threshold.severity();
        }
        return result;
    }

    public record PotResult(int pot, boolean automaticPayout) {
    }
}
