/*
 * End-to-end tests that drive a GameSession with scripted commands and read its text log of
 * screens, chat, sounds and actions. Each test gets a fresh world in a JUnit temporary directory
 * and closes it with try-with-resources. Most tests load TEST_PACK and get capsules through the
 * GachaTestData helpers. Assertions match exact log strings, so changing a screen label, chat
 * format or sound key means updating them here. openAndClaim is the shared path that takes a held
 * capsule through opening to a claimed reward.
 */
package com.obdavo.gachaworks;

import static com.obdavo.gachaworks.GachaTestData.CRANK;
import static com.obdavo.gachaworks.GachaTestData.TEST_PACK;
import static com.obdavo.gachaworks.GachaTestData.capsule;
import static com.obdavo.gachaworks.GachaTestData.count;
import static com.obdavo.gachaworks.GachaTestData.hold;
import static com.obdavo.gachaworks.GachaTestData.inventory;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obdavo.gachaworks.registry.GachaComponents;
import com.obdavo.gachaworks.registry.GachaItems;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.main.GameHost;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 8-12: previews, opening capsules, pending rolls, the reward kinds and the statistics. */
class CapsuleJobsTest {

    /** Holds the first capsule of that definition, opens it and skips the animation: a relog brings the reserved roll back. */
    static String openAndClaim(GameSession game, String definition) {
        // The steps run in order in one call, and their output comes back as one string; callers
        // mostly ignore it and check the inventory or effects afterwards.
        return game.run(hold(game, definition), "useitem", "click Open", "relog", "click Okay");
    }

    @Test
    void job8TheMachineScreenPreviewsTheCapsuleTiersAndChances(@TempDir Path world) throws Exception {
        try (GameSession game = new GameSession(world)) {
            // The machine comes from the creative menu without the test pack, so the preview shown
            // is the built-in Village Market capsule.
            game.run("creative take 5", "place 0 -60 3", "use 0 -60 3");
            String preview = game.run("click Preview", "screen");
            for (String shown : List.of("[screen] Preview: Village Market Capsule", "text \"Tier: Wood\"", "text \"Extra spin chance: 1.0%\"",
                    "text \"Common — 60%\"", "text \"Bread x3\"", "button \"Back\"")) {
                // Each fragment is checked on its own and is used as the failure message, so a
                // failure names the missing line.
                assertTrue(preview.contains(shown), shown);
            }
            // A preview reached from the machine screen offers no Open button, only Back.
            assertFalse(preview.contains("button \"Open\""));
            assertTrue(game.run("click Back", "screen").contains("[screen] Village Market"));
        }
    }

    /** Open rolls one with its animation; Open x5 needs five capsules; Cancel keeps the capsule. */
    @Test
    void job9CapsulesArePreviewedOpenedAndClaimed(@TempDir Path world) throws Exception {
        try (GameSession game = new GameSession(world, "--datapack", TEST_PACK)) {
            var inventory = inventory(game);
            game.run(capsule("item", 4));
            assertTrue(game.run("useitem", "screen").contains("text \"Diamond x2\""));
            assertTrue(game.run("click Cancel").contains("[screen] closed"));
            // Cancel left all 4 capsules in slot 0.
            assertEquals(4, inventory.getItem(0).getCount());

            // With only 4 capsules held, Open x5 is refused with a chat line and none are used.
            assertTrue(game.run("useitem", "click Open x5").contains("[chat] You need 5 capsules to open 5."));
            assertEquals(4, inventory.getItem(0).getCount());

            assertTrue(game.run("useitem", "click Open").contains("[screen] opened Opening..."));
            // Nine seconds lets the single-roll animation finish and reach the Result screen
            // without a relog.
            String result = game.run("wait 9", "screen");
            assertTrue(result.contains("[screen] Result") && result.contains("text \"2 × Diamond\""), result);
            assertTrue(game.run("click Okay").contains("[chat] Player opened Item Capsule and got Diamond ×2"));
            assertEquals(2, inventory.countItem(Items.DIAMOND));

            // After the first open 3 capsules remain; 2 more make exactly the 5 that Open x5
            // needs.
            game.run(capsule("item", 2));
            assertTrue(game.run("useitem", "click Open x5").contains("[screen] opened Opening x5..."));
            // The rarest tier of the five (all legendary here) picks the reveal sound.
            assertTrue(game.run("relog").contains("[sound] minecraft:entity.player.levelup"));
            // Scrolled to the bottom, the last roll's reward row is in view.
            String bottom = game.run("scroll 213 120 -20", "screen");
            // The last diamond row must come after the Roll 5 label, which shows the scroll
            // reached the final roll.
            assertTrue(bottom.lastIndexOf("item 2 x minecraft:diamond") > bottom.indexOf("text \"Roll 5\""), bottom);
            assertTrue(game.run("click Okay").contains("[chat] Player opened 5 × Item Capsule and got Diamond ×2, Diamond ×2"));
            // 2 diamonds from the first roll plus 5 rolls of 2 each makes 12, and all 5 capsules
            // are used up.
            assertEquals(12, inventory(game).countItem(Items.DIAMOND));
            assertEquals(0, inventory(game).countItem(GachaItems.CAPSULE.get()));

            // A tier that isn't a rarity name never outranks a legendary roll, whatever the order.
            game.run(capsule("mixed", 5), "useitem", "click Open x5");
            // The relog brings back the reserved result at once, so its reveal sound shows up in
            // this output.
            String mixed = game.run("relog");
            assertTrue(mixed.contains("[sound] minecraft:entity.player.levelup"), mixed);
        }
    }

    @Test
    void job10AnUnclaimedRollComesBackAfterClosingRelogAndRestartAndIsGivenOnce(@TempDir Path world) throws Exception {
        try (GameSession game = new GameSession(world, "--datapack", TEST_PACK)) {
            // Escape closes the result screen without claiming, so the roll stays pending.
            game.run(capsule("bundle", 1), "useitem", "click Open", "relog", "key escape");
            for (String step : List.of("relog", "restart")) {
                // Both a relog and a full restart must reopen the unclaimed result.
                assertTrue(game.run(step).contains("[screen] opened Result"), step);
                game.run("key escape");
            }
            assertTrue(game.run("relog", "click Okay").contains("got Gold Ingot ×3, Apple ×1"));
            // After Okay the roll is gone: another relog shows no result, and the gold count below
            // shows it was given once.
            assertFalse(game.run("relog").contains("[screen] opened Result"));
            assertEquals(3, inventory(game).countItem(Items.GOLD_INGOT));
        }
    }

    @Test
    void job11EveryRewardKindIsGiven(@TempDir Path world) throws Exception {
        try (GameSession game = new GameSession(world, "--datapack", TEST_PACK)) {
            for (String kind : List.of("pool", "bundle", "free_spin", "empty")) {
                game.run(capsule(kind, 1));
                openAndClaim(game, "gwtest:" + kind);
            }
            var inventory = inventory(game);
            // These totals add up the rewards of all four capsules; the bundle alone gives the
            // Gold Ingot ×3 and Apple ×1 seen in job10.
            assertEquals(2, inventory.countItem(Items.DIAMOND));
            assertEquals(3, inventory.countItem(Items.GOLD_INGOT));
            assertEquals(1, inventory.countItem(Items.APPLE));
            // The opened capsules were used up, so the first stack still carrying a capsule
            // definition is the free-spin reward.
            ItemStack freeSpins = inventory.items.stream()
                    .filter(stack -> stack.get(GachaComponents.CAPSULE_DEFINITION.get()) != null).findFirst().orElseThrow();
            assertEquals(2, freeSpins.getCount());
            assertEquals("gwtest:free_spin", freeSpins.get(GachaComponents.CAPSULE_DEFINITION.get()).toString());

            // Each speed capsule gives 200 ticks of Speed I (a few ticks pass between the openings).
            String[] kinds = {"speed_replace", "speed_extend", "speed_upgrade", "speed_upgrade", "speed_replace"};
            int[][] expected = {{0, 200}, {0, 400}, {1, 400}, {2, 400}, {0, 200}};
            for (int i = 0; i < kinds.length; i++) {
                game.run(capsule(kinds[i], 1));
                openAndClaim(game, "gwtest:" + kinds[i]);
                MobEffectInstance speed = game.host().player().getEffect(MobEffects.MOVEMENT_SPEED);
                assertEquals(expected[i][0], speed.getAmplifier(), kinds[i]);
                // A 40-tick window below the expected duration allows for ticks that pass while
                // the steps run.
                assertTrue(speed.getDuration() <= expected[i][1] && speed.getDuration() > expected[i][1] - 40, kinds[i] + " " + speed.getDuration());
            }
        }
    }

    @Test
    void job12StatisticsCountPurchasesPullsAndSpending(@TempDir Path world) throws Exception {
        try (GameSession game = new GameSession(world)) {
            // One emerald buys one capsule with the crank; escape closes the machine screen before
            // the capsule is opened.
            game.run("creative take 5", "place 0 -60 3", "give minecraft:emerald 1", "use 0 -60 3", "click " + CRANK, "wait 1",
                    "key escape");
            openAndClaim(game, "gachaworks:village_market");
            // The statistics are read after a restart, so they must have been saved with the
            // world.
            String summary = game.run("restart", "/gachaworks statistics");
            assertTrue(summary.contains("[chat] Total capsules bought: 1 | Pulls: 1"), summary);
            assertTrue(summary.contains("[chat] Total spent: 1x Emerald"), summary);
            // The plain summary leaves out the per-player section, which only the detailed form
            // shows.
            assertFalse(summary.contains("Per-Player Breakdown"));
            String detailed = game.run("/gachaworks statistics detailed");
            assertTrue(detailed.contains("[chat] - Village Market (gachaworks:village_market)"), detailed);
            assertTrue(detailed.contains("[chat] - Player (" + GameHost.PROFILE.getId() + ")"), detailed);
            // The same line appears twice, once under the machine and once under the player.
            assertEquals(2, count(detailed, "[chat]   Bought: 1 | Pulls: 1 | Spent: 1x Emerald"));
        }
    }
}
