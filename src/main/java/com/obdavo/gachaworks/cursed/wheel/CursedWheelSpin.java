/*
 * Captures a spin resolved before it is shown: its layout, landing index and wedge, the pot before
 * and after, an optional bust severity and animation settings. The constructor ties the landing
 * point to the layout, so a spin landing at index 5 must name exactly the id at layout position 5.
 */
package com.obdavo.gachaworks.cursed.wheel;

import com.obdavo.gachaworks.cursed.CursedSeverity;
import com.obdavo.gachaworks.data.CursedWheelDefinition;

import java.util.List;
import java.util.Optional;

/** Pre-resolved wheel spin, persisted with its session. */
public record CursedWheelSpin(
        int spinNumber, List<String> layout, int targetIndex, String wedgeId,
        int oldPot, int newPot, Optional<CursedSeverity> bustSeverity,
        long seed, long startedAt, int durationMillis,
        int flingIntensity, boolean automaticPayout) {
    public CursedWheelSpin(int spinNumber, List<String> layout, int targetIndex,
            String wedgeId, int oldPot, int newPot,
            Optional<CursedSeverity> bustSeverity, long seed, long startedAt,
            int durationMillis, int flingIntensity, boolean automaticPayout) {
        // The layout is copied before the check, so the stored list is the one that was validated,
        // and a null bustSeverity Optional throws NullPointerException at orElse.
        layout = List.copyOf(layout);
        bustSeverity = Optional.ofNullable(bustSeverity.orElse(null));
        if (layout.size() != CursedWheelDefinition.SEGMENT_COUNT
                || targetIndex < 0
                || targetIndex >= CursedWheelDefinition.SEGMENT_COUNT
                || !layout.get(targetIndex).equals(wedgeId))
            throw new IllegalArgumentException(
                    "spin target must match its 28-wedge layout");
        this.spinNumber = spinNumber;
        this.layout = layout;
        this.targetIndex = targetIndex;
        this.wedgeId = wedgeId;
        this.oldPot = oldPot;
        this.newPot = newPot;
        this.bustSeverity = bustSeverity;
        this.seed = seed;
        this.startedAt = startedAt;
        this.durationMillis = durationMillis;
        this.flingIntensity = flingIntensity;
        this.automaticPayout = automaticPayout;
    }
}
