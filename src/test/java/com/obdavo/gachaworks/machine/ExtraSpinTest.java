/*
 * Opens capsules from the gwtest test datapack through GameSession commands and checks the extra
 * spin chance stamped on each capsule item. The flow is: use the item, click Open, relog, and Okay
 * closes the result screen. Both rolls pay out, and their Speed effects add up.
 */
package com.obdavo.gachaworks.machine;

import static com.obdavo.gachaworks.GachaTestData.TEST_PACK;
import static com.obdavo.gachaworks.GachaTestData.hold;
import static com.obdavo.gachaworks.GachaTestData.inventory;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obdavo.gachaworks.GameSession;

import java.nio.file.Path;

import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExtraSpinTest {

    /**
     * Builds a give command for count capsules with two data components: the capsule definition
     * gwtest:<id> and the chance as a double literal such as 1.0d.
     */
    private static String capsule(String id, int count, String chance) {
        return "give gachaworks:capsule " + count + " {\"gachaworks:capsule_definition\":\"gwtest:" + id
                + "\",\"gachaworks:extra_spin_chance\":" + chance + "}";
    }

    /** A stamped chance of 1 always wins a second roll, whose items and effects are given too; a chance above 1 never does. */
    @Test
    void theStampedChanceDecidesTheExtraSpin(@TempDir Path world) throws Exception {
        try (GameSession game = new GameSession(world, "--datapack", TEST_PACK)) {
            game.run(capsule("item", 1, "1.0d"), "useitem", "click Open", "relog");
            assertTrue(game.run("screen").contains("text \"Extra spin reward:\""));
            game.run("click Okay");
            // The item capsule gives 2 diamonds per roll, so a total of 4 shows that both the
            // first roll and the extra spin paid out.
            assertEquals(4, inventory(game).countItem(Items.DIAMOND));

            game.run(capsule("speed_extend", 1, "1.0d"));
            game.run(hold(game, "gwtest:speed_extend"), "useitem", "click Open", "relog", "click Okay");
            // Each roll gives 200 ticks of Speed, so more than 380 remaining means the second roll
            // extended the first.
            assertTrue(game.host().player().getEffect(MobEffects.MOVEMENT_SPEED).getDuration() > 380);

            game.run(capsule("item", 1, "1.5d"));
            game.run(hold(game, "gwtest:item"), "useitem", "click Open", "relog", "click Okay");
            // Only 2 more diamonds, from 4 to 6, so the 1.5 chance gave no extra spin.
            assertEquals(6, inventory(game).countItem(Items.DIAMOND));

            // Ten more rolls of 200 ticks of Speed, each extending the last: five capsules and their five extra spins.
            game.run(capsule("speed_extend", 5, "1.0d"));
            game.run(hold(game, "gwtest:speed_extend"), "useitem", "click Open x5");
            // The earlier two Speed rolls left at most 400 ticks, and ten more rolls add 2000, for
            // at most 2400. The lower bound of 2300 allows for ticks that pass while the commands
            // run.
            int duration = game.host().player().getEffect(MobEffects.MOVEMENT_SPEED).getDuration();
            assertTrue(duration > 2300 && duration <= 2400, "duration " + duration);
        }
    }
}
