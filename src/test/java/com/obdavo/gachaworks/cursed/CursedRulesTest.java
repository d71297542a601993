/*
 * Exercises the cursed slot session and wheel rules using definitions decoded from the example
 * datapack. The slot tests give CursedSlotEngine a random with fixed draws and step a session
 * through spin and finishReveal with explicit millisecond clocks. After each step they ask
 * CursedRecoveryPolicy what a reload should do, so each expected RecoveryAction pins the state
 * machine at that point. The wheel test checks the pot change for each wedge, the cap, and the
 * severity picked from the size of a lost pot.
 */
package com.obdavo.gachaworks.cursed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obdavo.gachaworks.cursed.CursedRecoveryPolicy.RecoveryAction;
import com.obdavo.gachaworks.cursed.wheel.CursedWheelEngine;
import com.obdavo.gachaworks.data.CursedSlotMachineDefinition;
import com.obdavo.gachaworks.data.CursedWheelDefinition;
import com.obdavo.gachaworks.data.CursedWheelWedge;
import com.obdavo.gachaworks.data.DatapackJson;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.Test;

class CursedRulesTest {

    /**
     * Every nextDouble gives the same value and nextLong gives a fixed 7, which makes each spin
     * repeatable; the tests below use 0.99 to win rounds and 0.0 to bust them.
     */
    private static CursedSlotEngine.SpinRandom drawing(double value) {
        return new CursedSlotEngine.SpinRandom() {
            @Override
            public double nextDouble() {
                return value;
            }

            @Override
            public long nextLong() {
                return 7L;
            }
        };
    }

    /**
     * Decodes the blood_slots example and accepts a fresh session at time 0, with fixed player and
     * machine ids and a source at the overworld origin.
     */
    private static CursedSlotSession accepted() throws IOException {
        CursedSlotMachineDefinition definition = DatapackJson.decode(CursedSlotMachineDefinition.CODEC,
                DatapackJson.example("cursed_slot_machine", "blood_slots")).getOrThrow();
        return CursedSlotEngine.accept("player", "machine", new CursedSlotSession.Source("minecraft:overworld", 0, 0, 0),
                CursedSlotSnapshot.from("example:blood_slots", definition), 0L);
    }

    @Test
    void aWonLastRoundIsPaidOutAndEachStateRecoversAsDecided() throws IOException {
        CursedSlotSession session = accepted();
        // With the first flag true, only the second flag differs between these two calls, and it
        // decides between RESUME_READY and LOSE_POT for a session that was just accepted.
        assertEquals(RecoveryAction.RESUME_READY, CursedRecoveryPolicy.decide(session, true, true, 0L));
        assertEquals(RecoveryAction.LOSE_POT, CursedRecoveryPolicy.decide(session, true, false, 0L));
        long now = 0L;
        // Ten rounds are played, and the PAYOUT_PENDING check after the loop relies on ten being
        // the full round count; the codec requires exactly 10.
        for (int round = 0; round < 10; round++) {
            session = CursedSlotEngine.spin(session, round + 1, drawing(0.99D), now);
            // While the clock still reads the time passed to spin, recovery resumes the spin. Once
            // SPIN_DURATION_MILLIS has elapsed, it opens the decision instead.
            assertEquals(RecoveryAction.RESUME_SPIN, CursedRecoveryPolicy.decide(session, true, true, now));
            now += CursedSlotEngine.SPIN_DURATION_MILLIS;
            assertEquals(RecoveryAction.OPEN_DECISION, CursedRecoveryPolicy.decide(session, true, true, now));
            session = CursedSlotEngine.finishReveal(session, now);
            // The decision state is probed only after the first round. With the first flag false,
            // or once DECISION_DURATION_MILLIS has passed, recovery cashes out instead of
            // reopening the decision.
            if (round == 0) {
                assertEquals(CursedSlotState.DECISION, session.state());
                assertEquals(RecoveryAction.OPEN_DECISION, CursedRecoveryPolicy.decide(session, true, true, now));
                assertEquals(RecoveryAction.CASH_OUT, CursedRecoveryPolicy.decide(session, false, true, now));
                assertEquals(RecoveryAction.CASH_OUT, CursedRecoveryPolicy.decide(session, true, true,
                        now + CursedSlotEngine.DECISION_DURATION_MILLIS));
            }
        }
        // After the tenth won reveal, the session waits for payout instead of a decision, and a
        // count of 42 remains to pay.
        assertEquals(CursedSlotState.PAYOUT_PENDING, session.state());
        assertEquals(42, session.remainingPayout().orElseThrow().count());
        assertEquals(RecoveryAction.CASH_OUT, CursedRecoveryPolicy.decide(session, true, true, now));
        // With the second flag false, a pending payout is not cashed out; the modifier is removed
        // instead.
        assertEquals(RecoveryAction.REMOVE_MODIFIER, CursedRecoveryPolicy.decide(session, true, false, now));
    }

    @Test
    void aBustEndsInTheFailureOfItsRoundsSeverity() throws IOException {
        // Round 1 of this example has severity NONE, and the test spins round 2 straight after the
        // round-1 bust, so that bust is expected not to end the session. Round 2's bust carries
        // MINOR and empties the pot.
        CursedSlotSession session = CursedSlotEngine.spin(accepted(), 1, drawing(0.0D), 0L);
        session = CursedSlotEngine.finishReveal(session, CursedSlotEngine.SPIN_DURATION_MILLIS);
        session = CursedSlotEngine.spin(session, 2, drawing(0.0D), CursedSlotEngine.SPIN_DURATION_MILLIS);
        assertEquals(CursedSeverity.MINOR, session.spin().orElseThrow().severity());
        assertEquals(0, session.pot());
        // Revealing round 2's bust moves the session to FAILURE_EVENT, which recovers by removing
        // the modifier.
        session = CursedSlotEngine.finishReveal(session, 2 * CursedSlotEngine.SPIN_DURATION_MILLIS);
        assertEquals(CursedSlotState.FAILURE_EVENT, session.state());
        assertEquals(RecoveryAction.REMOVE_MODIFIER, CursedRecoveryPolicy.decide(session, true, true, 0L));
    }

    @Test
    void wheelWedgesChangeThePotAndTheLostPotPicksTheSeverity() throws IOException {
        CursedWheelDefinition wheel = DatapackJson.decode(CursedWheelDefinition.CODEC,
                DatapackJson.example("cursed_wheel", "blood_wheel")).getOrThrow();
        List<CursedWheelWedge> wedges = wheel.wedges();
        // With a cap of 256, wedge 0 takes a pot of 3 to 4 and wedge 3 takes it to 9. From 100,
        // wedge 3 would pass 256, so the result is held at 256 and the flag is true. Wedge 4
        // empties the pot.
        assertEquals(new CursedWheelEngine.PotResult(4, false), CursedWheelEngine.apply(3, wedges.get(0), 256));
        assertEquals(new CursedWheelEngine.PotResult(9, false), CursedWheelEngine.apply(3, wedges.get(3), 256));
        assertEquals(new CursedWheelEngine.PotResult(256, true), CursedWheelEngine.apply(100, wedges.get(3), 256));
        assertEquals(new CursedWheelEngine.PotResult(0, false), CursedWheelEngine.apply(100, wedges.get(4), 256));

        // The example's thresholds put the step from MINOR to SEVERE between pots of 23 and 24,
        // and a pot of 200 falls in CATASTROPHIC.
        assertEquals(CursedSeverity.MINOR, CursedWheelEngine.severityFor(23, wheel.severityThresholds()));
        assertEquals(CursedSeverity.SEVERE, CursedWheelEngine.severityFor(24, wheel.severityThresholds()));
        assertEquals(CursedSeverity.CATASTROPHIC, CursedWheelEngine.severityFor(200, wheel.severityThresholds()));
    }
}
