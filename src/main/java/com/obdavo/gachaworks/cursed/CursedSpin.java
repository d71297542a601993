/*
 * Holds one spin decided before its animation plays: its round, success flag, severity, three reel
 * stops, a seed and a duration. The constructor copies the stops and rejects a negative round or
 * stop index, any stop count other than three, and a duration that is not positive.
 */
package com.obdavo.gachaworks.cursed;

import java.util.List;
import java.util.Objects;

/** Pre-rolled outcome and animation parameters of one Cursed Slot spin. */
public record CursedSpin(int roundIndex, boolean success, CursedSeverity severity,
        List<Integer> reelStopIndices, long seed, long durationMillis) {

    public CursedSpin {
        Objects.requireNonNull(severity, "severity");
        reelStopIndices = List.copyOf(reelStopIndices);
        if (roundIndex < 0)
            throw new IllegalArgumentException("roundIndex must not be negative");
        if (reelStopIndices.size() != 3)
            throw new IllegalArgumentException("exactly 3 reel stop indices are required");
        if (reelStopIndices.stream().anyMatch(index -> index == null || index < 0))
            throw new IllegalArgumentException("reel stop indices must not be negative");
        if (durationMillis <= 0L)
            throw new IllegalArgumentException("durationMillis must be positive");
    }
}
