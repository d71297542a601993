package com.obdavo.gachaworks.roll;

import java.util.List;
import java.util.UUID;

/**
 * The pending rolls of one multi-roll, owned by a single player.
 */
public record MultiRollBatch(
        UUID batchId,
        UUID playerId,
        String capsuleItemId,
        List<PendingGachaRoll> rolls) {

    /**
     * The rolls are copied, so changes to the caller's list after construction do not reach the
     * batch.
     */
    public MultiRollBatch {
        rolls = List.copyOf(rolls);
    }
}
