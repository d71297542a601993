package com.obdavo.gachaworks;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 13-15: the cursed slot machine and the cursed wheel, tried as a player would. */
class CursedJobsTest {
    private static final String ENABLED = "enable_cursed_machines = true\n";
    private static final String PACK = "src/test/resources/cursedpack";

    private static GameSession start(Path dir, String config) throws Exception {
        return new GameSession(GameSession.world(dir, config), "--datapack", PACK, "--datapack", "examples/cursed-datapack");
    }

    @Test
    void slotMachineBustStartsItsFailure(@TempDir Path dir) throws Exception {
        try (GameSession game = start(dir, ENABLED)) {
            game.run("give gachaworks:cursed_slot_machine 1 {\"gachaworks:cursed_slot_definition\":\"test:bust\"}", "place 0 -60 3");
            assertTrue(game.run("use 0 -60 3", "screen").contains("Price: 0.3 of your max health"));
            assertTrue(game.run("click Accept", "health").contains("health 15.0 / 15.0"));
            String bust = game.run("key space", "wait 12", "key space", "wait 12", "screen", "wait 2", "health", "entities");
            assertTrue(bust.contains("[chat] The machine takes its due."), bust);
            assertTrue(bust.contains("[sound] gachaworks:cursed_slot_bust"), bust);
            assertTrue(bust.contains("[bossbar] show The machine stirs"), bust);
            assertTrue(bust.contains("BUST! (MINOR)"), bust);
            assertTrue(bust.contains("effect minecraft:slowness"), bust);
            assertTrue(bust.contains("health 15.0 / 20.0"), bust);
            assertTrue(bust.contains("minecraft:zombie"), bust);
        }
    }

    @Test
    void slotMachineCashOutSurvivesRestartAndPlaysOnce(@TempDir Path dir) throws Exception {
        try (GameSession game = start(dir, ENABLED)) {
            game.run("give gachaworks:cursed_slot_machine 1 {\"gachaworks:cursed_slot_definition\":\"test:bust\"}", "place 0 -60 3");
            assertTrue(game.run("use 0 -60 3", "click Walk Away", "use 0 -60 3").contains("[screen] opened Warning"));
            game.run("click Accept", "key space", "wait 12");
            String resumed = game.run("restart", "screen");
            assertTrue(resumed.contains("Pot: 1"), resumed);
            assertTrue(game.run("click 254 187", "inv").contains("1 x minecraft:emerald"));
            assertFalse(game.run("use 0 -60 3", "screen").contains("[screen] opened"));
        }
    }

    @Test
    void wheelBargainSpinAndCashOut(@TempDir Path dir) throws Exception {
        try (GameSession game = start(dir, ENABLED)) {
            game.run("give gachaworks:cursed_wheel 1 {\"gachaworks:cursed_wheel_definition\":\"example:blood_wheel\"}", "place 0 -60 3");
            assertTrue(game.run("use 0 -60 3", "screen").contains("25% HEALTH  →  3"));
            assertTrue(game.run("click 25% HEALTH  →  3", "health", "screen").contains("POT: 3"));
            String spun = game.run("key space", "wait 8", "screen");
            assertTrue(spun.contains("SPIN 2") || spun.contains("BUST"), spun);
            game.run("click 151 217");
        }
    }

    @Test
    void disabledCursedMachinesCannotBeUsedOrFound(@TempDir Path dir) throws Exception {
        try (GameSession game = start(dir, "enable_cursed_machines = false\n")) {
            assertFalse(game.run("creative").contains("gachaworks:cursed"));
            game.run("give gachaworks:cursed_wheel 1 {\"gachaworks:cursed_wheel_definition\":\"example:blood_wheel\"}", "place 0 -60 3");
            String used = game.run("use 0 -60 3");
            assertTrue(used.contains("[actionbar]"), used);
            assertFalse(used.contains("[screen] opened"), used);
        }
    }
}
