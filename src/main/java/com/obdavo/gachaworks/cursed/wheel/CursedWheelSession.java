/*
 * Records one player's progress at one Cursed Wheel machine, and the constructor enforces which
 * fields each state may hold. In BARGAIN the session has no snapshot, a selectedBargain of -1, a
 * zero pot, no layout and no spin. Every other state needs the definition snapshot, SPINNING also
 * needs a committed spin, and DECISION needs the full 28-wedge layout.
 */
package com.obdavo.gachaworks.cursed.wheel;

import com.obdavo.gachaworks.data.CursedWheelDefinition;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

/** Player-bound Cursed Wheel state persisted across restarts. */
public record CursedWheelSession(
        UUID sessionId, UUID playerId, UUID machineId, String dimensionId, long machinePos,
        String definitionId, Optional<CursedWheelDefinition> snapshot, CursedWheelState state,
        int selectedBargain, int spinNumber, int pot, long lastActionId,
        List<String> nextLayout, Optional<CursedWheelSpin> spin, long stateChangedAt,
        long decisionDeadline) {

    public CursedWheelSession {
        Objects.requireNonNull(sessionId);
        Objects.requireNonNull(playerId);
        Objects.requireNonNull(machineId);
        Objects.requireNonNull(dimensionId);
        Objects.requireNonNull(definitionId);
        Objects.requireNonNull(snapshot);
        Objects.requireNonNull(state);
        nextLayout = List.copyOf(nextLayout);
        Objects.requireNonNull(spin);
        // spinNumber starts at 1, and pot, lastActionId and stateChangedAt cannot be negative,
        // while decisionDeadline is not range-checked.
        if (spinNumber < 1 || pot < 0 || lastActionId < 0L || stateChangedAt < 0L)
            throw new IllegalArgumentException("invalid wheel session counters");
        if (state == CursedWheelState.BARGAIN) {
            if (snapshot.isPresent() || selectedBargain != -1 || pot != 0
                    || !nextLayout.isEmpty() || spin.isPresent())
                throw new IllegalArgumentException("BARGAIN must not contain accepted state");
        } else if (snapshot.isEmpty()) {
            throw new IllegalArgumentException("accepted session requires a snapshot");
        }
        if (state == CursedWheelState.SPINNING && spin.isEmpty())
            throw new IllegalArgumentException("SPINNING requires a committed spin");
        if (state == CursedWheelState.DECISION && nextLayout.size() != CursedWheelDefinition.SEGMENT_COUNT)
            throw new IllegalArgumentException("DECISION requires the displayed 28-wedge layout");
    }
}
