/*
 * Drives a gacha machine through the player's console, from placing and breaking it to opening its
 * screen and buying capsules. Jobs 5 to 7 use the bundled village_market machine, and the last
 * test adds a test pack, a coin-priced machine and the Magic Coins mod. Checks read back the block
 * states, the block entity's MachineProgress and the data components on the stacks in the
 * inventory. machine() and capsulesFrom() are package-private helpers that fetch the block entity
 * and total the capsules from one machine.
 */
package com.obdavo.gachaworks;

import static com.obdavo.gachaworks.GachaTestData.COIN_PACK;
import static com.obdavo.gachaworks.GachaTestData.CRANK;
import static com.obdavo.gachaworks.GachaTestData.TEST_PACK;
import static com.obdavo.gachaworks.GachaTestData.count;
import static com.obdavo.gachaworks.GachaTestData.inventory;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obdavo.gachaworks.block.GachaMachineBlock;
import com.obdavo.gachaworks.block.entity.GachaMachineBlockEntity;
import com.obdavo.gachaworks.machine.MachineProgress;
import com.obdavo.gachaworks.machine.MachineTier;
import com.obdavo.gachaworks.machine.SourceMachine;
import com.obdavo.gachaworks.registry.GachaComponents;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;
import net.sirgrantd.magic_coins.api.MagicCoinsApi;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 5-7: a gacha machine placed, opened and bought from, as the player does it. */
class MachineJobsTest {
    /**
     * The lower half of the machine used in most tests. Its upper half is at MACHINE.above().
     */
    private static final BlockPos MACHINE = new BlockPos(0, -60, 3);

    /**
     * Reads the block entity at the given position and casts it, so it must be given a position
     * that holds a gacha machine.
     */
    static GachaMachineBlockEntity machine(GameSession game, BlockPos pos) {
        return (GachaMachineBlockEntity) game.host().level().getBlockEntity(pos);
    }

    @Test
    void job5PlacedTwoTallFromItsItemAndBrokenBackIntoIt(@TempDir Path world) throws Exception {
        try (GameSession game = new GameSession(world)) {
            // Three machines with 6 capsules bought at rank 1, so one can be placed, one fail and
            // one remain to prove that the failure used no item.
            game.run("give gachaworks:gacha_machine 3 {\"gachaworks:machine_definition\":\"gachaworks:village_market\","
                    + "\"gachaworks:machine_progress\":{capsules_purchased:6L,current_rank:1}}");
            assertTrue(game.run("place 0 -60 3").contains("block there: gachaworks:gacha_machine"));
            var level = game.host().level();
            assertEquals(DoubleBlockHalf.UPPER, level.getBlockState(MACHINE.above()).getValue(GachaMachineBlock.HALF));
            // The block's tier follows the item's rank: rank 1 gives IRON on the upper half.
            assertEquals(MachineTier.IRON, level.getBlockState(MACHINE.above()).getValue(GachaMachineBlock.TIER));
            // The progress component moves from the item into the placed block entity unchanged.
            assertEquals(new MachineProgress(6, 1), machine(game, MACHINE).progress());
            // Aimed at 5 -58 5, a machine stands in the air at 5 -59 5: below it there is no room for two blocks.
            game.run("place 5 -58 5");
            // The "place 5 -58 5" line above put a machine at 5 -59 5. Aiming at 5 -60 5 now needs
            // room at 5 -59 5, so the placement fails and the target stays air.
            assertTrue(game.run("place 5 -60 5").contains("-> FAIL, block there: minecraft:air"));
            // Three were given and two placement attempts were made, but only one succeeded, so
            // the failed one kept its item.
            assertEquals(1, inventory(game).getSelected().getCount());

            // Without a pickaxe the machine is removed and drops nothing.
            assertTrue(game.run("break 5 -59 5").contains("block there: minecraft:air"));
            assertTrue(level.getEntitiesOfClass(ItemEntity.class, new AABB(new BlockPos(5, -59, 5)).inflate(2)).isEmpty());
            // The pickaxe goes into slot 1 and is then selected for the break below.
            game.run("give minecraft:iron_pickaxe", "select 1");
            // The upper half is broken, and the assert after it expects the lower half gone too.
            assertTrue(game.run("break 0 -59 3").contains("block there: minecraft:air"));
            assertTrue(level.getBlockState(MACHINE).isAir());
            List<ItemEntity> drops = level.getEntitiesOfClass(ItemEntity.class, new AABB(MACHINE).inflate(2));
            // Breaking one half drops only one item, not one per half.
            assertEquals(1, drops.size());
            ItemStack drop = drops.getFirst().getItem();
            assertEquals("gachaworks:village_market", drop.get(GachaComponents.MACHINE_DEFINITION.get()).toString());
            // The dropped item carries the same progress it was placed with, so breaking and
            // placing keeps the machine's rank.
            assertEquals(new MachineProgress(6, 1), drop.get(GachaComponents.MACHINE_PROGRESS.get()));
        }
    }

    @Test
    void job6RightClickOpensTheMachineScreen(@TempDir Path world) throws Exception {
        try (GameSession game = new GameSession(world)) {
            // Tab entry 5 is the village_market machine, as the screen title below confirms.
            game.run("creative take 5", "place 0 -60 3", "give minecraft:emerald 3");
            String screen = game.run("use 0 -59 3", "screen");
            // At rank 0 the screen shows level 1, a 1% bonus, 0 of the 5 capsules needed for the
            // next rank, and a price of one emerald out of the three held.
            for (String shown : List.of("[screen] Village Market", "text \"Lv. 1\"", "text \"Bonus 1.0%\"", "text \"0/5\"",
                    "item 1 x minecraft:emerald", "text \"x1 (have 3)\"", "button \"Preview\"")) {
                assertTrue(screen.contains(shown), shown);
            }
        }
    }

    /** Holding the crank buys until the emeralds run out; the fifth capsule reaches rank 2 (Iron). */
    @Test
    void job7HoldingTheCrankBuysCapsulesAndRanksTheMachineUp(@TempDir Path world) throws Exception {
        try (GameSession game = new GameSession(world)) {
            // The crank is pressed and held from here until the release in the next run.
            game.run("creative take 5", "place 0 -60 3", "give minecraft:emerald 6", "use 0 -60 3", "press " + CRANK);
            // Each pull costs one emerald, so seven seconds is enough for all six pulls before the
            // emeralds run out.
            String printed = game.run("wait 7", "release " + CRANK);
            // One action-bar line is printed per capsule bought, six in all.
            assertEquals(6, count(printed, "[actionbar] Village Market"));
            assertEquals(1, count(printed, "[chat] Village Market ranked up to rank 2!"));
            // The celebration firework: a large ball.
            assertTrue(printed.contains("[sound] minecraft:entity.firework_rocket.launch"), printed);
            assertTrue(printed.contains("[sound] minecraft:entity.firework_rocket.large_blast"), printed);
            // The open screen updates the held count to zero after the last pull.
            assertTrue(game.run("screen").contains("text \"x1 (have 0)\""));

            var inventory = inventory(game);
            assertEquals(0, inventory.countItem(Items.EMERALD));
            // The capsule that levels the machine up still carries the old rank and its chance.
            assertCapsule(inventory.getItem(1), 5, 0, 0.01);
            assertCapsule(inventory.getItem(0), 1, 1, 0.03);
            // Six were bought and the fifth reached the threshold, so the machine is at rank 1.
            assertEquals(new MachineProgress(6, 1), machine(game, MACHINE).progress());
            assertEquals(MachineTier.IRON, game.host().level().getBlockState(MACHINE).getValue(GachaMachineBlock.TIER));
        }
    }

    /**
     * Checks a capsule stack's count, name, definition, source machine and extra-spin chance all
     * at once.
     */
    private static void assertCapsule(ItemStack stack, int count, int rank, double chance) {
        assertEquals(count, stack.getCount());
        assertEquals("Village Market Capsule", stack.getHoverName().getString());
        assertEquals("gachaworks:village_market", stack.get(GachaComponents.CAPSULE_DEFINITION.get()).toString());
        SourceMachine source = stack.get(GachaComponents.SOURCE_MACHINE.get());
        assertEquals("gachaworks:village_market", source.definitionId().toString());
        assertEquals(rank, source.rank());
        assertEquals(chance, stack.get(GachaComponents.EXTRA_SPIN_CHANCE.get()));
    }

    /**
     * Sums the counts of every stack whose source machine matches machineId. Stacks without that
     * component return null and are skipped.
     */
    static int capsulesFrom(GameSession game, String machineId) {
        var inventory = inventory(game);
        int total = 0;
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            SourceMachine source = inventory.getItem(slot).get(GachaComponents.SOURCE_MACHINE.get());
            if (source != null && source.definitionId().toString().equals(machineId)) total += inventory.getItem(slot).getCount();
        }
        return total;
    }

    /** Payment from the Magic Coins wallet and for free; refused when short of coins and when too far. */
    @Test
    void walletAndFreePaymentsAndTheRefusals(@TempDir Path world) throws Exception {
        // The coins machine comes from COIN_PACK, which needs TEST_PACK and the Magic Coins mod.
        // The free machine comes from TEST_PACK.
        try (GameSession game = new GameSession(world, "--mod", "magic_coins", "--datapack", TEST_PACK, "--datapack", COIN_PACK)) {
            game.run("give gachaworks:gacha_machine 1 {\"gachaworks:machine_definition\":\"gwtest:coins\"}",
                    "give gachaworks:gacha_machine 1 {\"gachaworks:machine_definition\":\"gwtest:free\"}",
                    "place 0 -60 3", "select 1", "place 3 -60 3", "wallet 250");
            assertTrue(game.run("use 0 -60 3", "screen").contains("text \"x2 (have 2)\""));
            assertTrue(game.run("click " + CRANK, "wait 1", "screen").contains("text \"x2 (have 0)\""));
            var player = game.host().player();
            // One pull took 200 of the wallet's 250, so 50 are left and no whole coin remains.
            assertEquals(50, MagicCoinsApi.getTotalCoins(player));
            assertEquals(1, capsulesFrom(game, "gwtest:coins"));

            // The screen still shows 4 coins when the wallet drops to 1.
            game.run("key escape", "wallet 450", "use 0 -60 3", "wallet 100");
            // The server checks the wallet at the moment of the pull rather than the count on the
            // screen, so the pull is refused.
            String refused = game.run("click " + CRANK, "wait 1");
            assertTrue(refused.contains("[actionbar] You can't afford this."), refused);
            assertTrue(game.run("screen").contains("text \"x2 (have 1)\""));
            // A refused pull takes no coins and gives no capsule.
            assertEquals(100, MagicCoinsApi.getTotalCoins(player));
            assertEquals(1, capsulesFrom(game, "gwtest:coins"));

            // The screen is opened at the free machine and the player is then moved far away, so
            // the next pull is checked for distance.
            game.run("key escape", "use 3 -60 3", "tp 20 -60 20");
            refused = game.run("click " + CRANK, "wait 1");
            // Being too far both refuses the pull and closes the screen.
            assertTrue(refused.contains("[actionbar] You are too far from the machine.") && refused.contains("[screen] closed"), refused);
            assertEquals(0, capsulesFrom(game, "gwtest:free"));

            // Back near the machine, the same free pull succeeds.
            game.run("tp 0.5 -60 0.5", "use 3 -60 3", "click " + CRANK, "wait 1");
            assertEquals(1, capsulesFrom(game, "gwtest:free"));
            // A free pull pays nothing, so it moves the machine no closer to its next rank.
            assertEquals(0, machine(game, new BlockPos(3, -60, 3)).progress().capsulesPurchased());
        }
    }
}
