/*
 * Checks how MachineTier maps a rank and a second count onto its four tiers, and when a change of
 * rank counts as crossing into a new tier.
 */
package com.obdavo.gachaworks.machine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class MachineTierTest {

    /** A rank-up is announced only when it crosses into the next of the four tiers. */
    @Test
    void ranksSpreadOverTheFourTiersAndOnlyATierChangeCountsAsCrossed() {
        assertEquals(MachineTier.WOOD, MachineTier.forRank(1, 8));
        assertEquals(MachineTier.IRON, MachineTier.forRank(2, 8));
        // With a count of 3 instead of 8, rank 2 already reaches GOLD.
        assertEquals(MachineTier.GOLD, MachineTier.forRank(2, 3));
        // A rank of 9, above a count of 8, still gives DIAMOND.
        assertEquals(MachineTier.DIAMOND, MachineTier.forRank(9, 8));
        assertFalse(MachineTier.crossed(0, 1, 8));
        assertTrue(MachineTier.crossed(1, 2, 8));
        // A count of zero is accepted and gives no crossing.
        assertFalse(MachineTier.crossed(0, 0, 0));
    }
}
