/*
 * End-to-end tests for the cursed slot machine and the cursed wheel. start builds a world with the
 * given server config text and loads the test cursed pack plus the example cursed datapack. Each
 * test gives a machine item with a definition id in its component and places it. It then plays
 * through the screens with clicks, key presses and waits, and checks health, inventory, chat, boss
 * bar, sound and entity lines in the session log. Health is read as current / max, which shows a
 * bargain taken from max health and given back on cash out.
 */
package com.obdavo.gachaworks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Path;

import com.obdavo.gachaworks.client.CursedSlotClientState;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 13-15: the cursed slot machine and the cursed wheel, tried as a player would. */
class CursedJobsTest {
    /**
     * Server config text written into the world; without it the machines answer with the disabled
     * message.
     */
    private static final String ENABLED = "enable_cursed_machines = true\n";
    private static final String PACK = "src/test/resources/cursedpack";

    private static GameSession start(Path dir, String config) throws Exception {
        // Definitions such as test:bust come from PACK, while example:blood_wheel is in the
        // example datapack.
        return new GameSession(GameSession.world(dir, config), "--datapack", PACK, "--datapack", "examples/cursed-datapack");
    }

    @Test
    void slotMachineBustStartsItsFailure(@TempDir Path dir) throws Exception {
        try (GameSession game = start(dir, ENABLED)) {
            game.run("give gachaworks:cursed_slot_machine 2 {\"gachaworks:cursed_slot_definition\":\"test:bust\"}", "place 0 -60 3", "place 3 -60 3");
            assertTrue(game.run("use 0 -60 3", "screen").contains("Price: 0.3 of your max health"));
            // Accepting the price lowers max health; right after it, both current and max read
            // 15.0.
            assertTrue(game.run("click Accept", "health").contains("health 15.0 / 15.0"));
            // Two spins, each started with space and followed by a wait for the reels to stop,
            // lead to the bust; the later lines are read after it.
            String bust = game.run("key space", "wait 12", "key space", "wait 12", "screen", "wait 2", "health", "entities");
            assertTrue(bust.contains("[chat] The machine takes its due."), bust);
            assertTrue(bust.contains("[sound] gachaworks:cursed_slot_bust"), bust);
            assertTrue(bust.contains("[bossbar] show The machine stirs"), bust);
            assertTrue(bust.contains("BUST! (MINOR)"), bust);
            assertTrue(bust.contains("effect minecraft:slowness"), bust);
            // After the bust, max health is back to 20 while current health stays at 15.
            assertTrue(bust.contains("health 15.0 / 20.0"), bust);
            assertTrue(bust.contains("minecraft:zombie"), bust);
            // The bust ended that play: no bust screen at login, the boss bar is shown again, and
            // another machine can be played; its Cash Out gives the max health back.
            String next = game.run("relog", "use 3 -60 3", "click Accept", "key space", "wait 12", "click 254 187", "inv", "health");
            assertFalse(next.contains("BUST!"), next);
            assertTrue(next.contains("[bossbar] show The machine stirs"), next);
            assertTrue(next.contains("1 x minecraft:emerald") && next.contains("/ 20.0"), next);
        }
    }

    @Test
    void slotMachineCashOutSurvivesRestartAndPlaysOnce(@TempDir Path dir) throws Exception {
        try (GameSession game = start(dir, ENABLED)) {
            game.run("give gachaworks:cursed_slot_machine 1 {\"gachaworks:cursed_slot_definition\":\"test:bust\"}", "place 0 -60 3");
            // Walking away before accepting starts nothing, so a second use shows the Warning
            // screen again.
            assertTrue(game.run("use 0 -60 3", "click Walk Away", "use 0 -60 3").contains("[screen] opened Warning"));
            // The second reel shows the symbol it locks on just before it stops.
            String moving = game.run("click Accept", "key space", "wait 7.95", "screen");
            String locked = game.run("wait 0.2", "screen");
            // The payline is read while the reel moves and again 0.2 seconds later; both readings
            // must match.
            assertEquals(payline(locked), payline(moving));
            game.run("wait 4");
            String resumed = game.run("restart", "screen");
            assertTrue(resumed.contains("Pot: 1"), resumed);
            // After two actions, a client started again keys its Cash Out 1, and it pays.
            Field counter = CursedSlotClientState.class.getDeclaredField("actionCounter");
            counter.setAccessible(true);
            counter.setLong(null, 0L);
            assertTrue(game.run("click 254 187", "inv").contains("1 x minecraft:emerald"));
            // After the cash out, the machine no longer opens.
            assertFalse(game.run("use 0 -60 3", "screen").contains("[screen] opened"));
        }
    }

    private static String payline(String screen) {
        // The payline is the screen line drawn at 190,99; if it is missing, the whole screen is
        // returned and compared instead.
        return screen.lines().filter(line -> line.endsWith(" at 190,99")).findFirst().orElse(screen);
    }

    @Test
    void deathDuringAPlayLosesIt(@TempDir Path dir) throws Exception {
        try (GameSession game = start(dir, ENABLED)) {
            game.run("give gachaworks:cursed_slot_machine 1 {\"gachaworks:cursed_slot_definition\":\"test:bust\"}", "place 0 -60 3");
            game.run("use 0 -60 3", "click Accept");
            String after = game.run("die", "wait 1", "health", "use 0 -60 3", "screen");
            // Dying during a play restores max health to 20, and the machine does not open again.
            assertTrue(after.contains("health 20.0 / 20.0"), after);
            assertFalse(after.contains("[screen] opened"), after);
        }
    }

    /**
     * Pointer script for a spin: press near the wheel's edge, drag through three points and
     * release; it is split on newlines when run.
     */
    private static final String FLING = "press 273 108\ndrag 256 150\ndrag 213 168\ndrag 170 150\nrelease 170 150";

    private static String wheel(GameSession game, String definition, String bargain) {
        game.run("give gachaworks:cursed_wheel 1 {\"gachaworks:cursed_wheel_definition\":\"" + definition + "\"}", "place 0 -60 3");
        // The bargain label checked here is also the text the caller clicks to choose it.
        assertTrue(game.run("use 0 -60 3", "screen").contains("25% HEALTH  →  3"));
        return game.run("click " + bargain, "health", "screen");
    }

    @Test
    void wheelBargainFlingAndCashOut(@TempDir Path dir) throws Exception {
        try (GameSession game = start(dir, ENABLED)) {
            String chosen = wheel(game, "test:lucky", "25% HEALTH  →  3");
            // Taking 25% lowers max health to 15 and starts the pot at 3.
            assertTrue(chosen.contains("health 15.0 / 15.0") && chosen.contains("POT: 3"), chosen);
            String spun = game.run(FLING.split("\n"));
            // After the fling and an 8-second wait, the pot has grown from 3 to 6.
            assertTrue(game.run("wait 8", "screen").contains("POT: 6"), spun);
            String paid = game.run("click 151 217", "inv", "health");
            // Cash out at 151 217 pays the 6 gold ingots and gives the max health back, while
            // current health stays at 15.
            assertTrue(paid.contains("6 x minecraft:gold_ingot") && paid.contains("health 15.0 / 20.0"), paid);
        }
    }

    @Test
    void wheelBustStartsTheFailureForThePotsSeverity(@TempDir Path dir) throws Exception {
        try (GameSession game = start(dir, ENABLED)) {
            wheel(game, "test:doomed", "50% HEALTH  →  8");
            // The 50% bargain starts the pot at 8; a spin at 275 217 brings it to 24 before the
            // bust.
            assertTrue(game.run("click 275 217", "wait 8", "screen").contains("POT: 24"));
            String bust = game.run("key space", "wait 8");
            assertTrue(bust.contains("[chat] Your luck runs dry"), bust);
            assertTrue(bust.contains("[bossbar] show The debt is called"), bust);
            assertTrue(bust.contains("[sound] minecraft:entity.elder_guardian.curse"), bust);
        }
    }

    @Test
    void disabledCursedMachinesCannotBeUsedOrFound(@TempDir Path dir) throws Exception {
        try (GameSession game = start(dir, "enable_cursed_machines = false\n")) {
            // With the feature off, the creative inventory lists no cursed items.
            assertFalse(game.run("creative").contains("gachaworks:cursed"));
            game.run("give gachaworks:cursed_wheel 1 {\"gachaworks:cursed_wheel_definition\":\"example:blood_wheel\"}", "place 0 -60 3");
            String used = game.run("use 0 -60 3");
            // The base block answers a disabled machine with an action-bar message and opens no
            // screen.
            assertTrue(used.contains("[actionbar]"), used);
            assertFalse(used.contains("[screen] opened"), used);
        }
    }
}
