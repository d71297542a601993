/*
 * Checks the player-facing side of the mod's items through console commands in a GameSession. That
 * covers which definitions appear in the creative tab, the names, tooltips and model properties of
 * machine and capsule stacks, and how the chassis and the fortune board are placed, broken and
 * dropped. Tab output is reduced by entries() to item-and-definition strings, and drops() lists
 * the item entities lying near the placed blocks.
 */
package com.obdavo.gachaworks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obdavo.gachaworks.registry.GachaBlocks;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 4, 19 and 20: the creative tab, item names, tooltips and model properties, the chassis and the board. */
class ItemJobsTest {

    /** The creative tab's entries as "item definition", one per line. */
    private static List<String> entries(String printed) {
        // Keeps the numbered tab lines and turns each into the item id plus the bound definition.
        // For example, `  3: 1 x gachaworks:capsule "Capsule"
        // {"gachaworks:capsule_definition":"own:free"}` becomes "gachaworks:capsule own:free".
        // With no component, group 2 is empty and strip() removes the trailing space, leaving
        // "gachaworks:broken_gacha_chassis".
        return printed.lines().filter(line -> line.matches(" {2}\\d+: .*"))
                .map(line -> line.replaceAll(" {2}\\d+: 1 x (\\S+) \"[^\"]*\"(?: \\{\"gachaworks:\\w+\":\"(\\S+)\"})?", "$1 $2").strip())
                .toList();
    }

    @Test
    void theCreativeTabListsTheChassisAndOneMachineAndCapsulePerDefinition(@TempDir Path dir) throws Exception {
        // The expected order is the chassis first, then one machine per definition and one capsule
        // per definition, each group sorted by id.
        List<String> machinesAndCapsules = List.of("gachaworks:broken_gacha_chassis",
                "gachaworks:gacha_machine gachaworks:grand_library", "gachaworks:gacha_machine gachaworks:nether_expedition",
                "gachaworks:gacha_machine gachaworks:trade_hall", "gachaworks:gacha_machine gachaworks:village_market",
                "gachaworks:capsule gachaworks:grand_library", "gachaworks:capsule gachaworks:nether_expedition",
                "gachaworks:capsule gachaworks:trade_hall", "gachaworks:capsule gachaworks:village_market");
        try (GameSession game = new GameSession(dir.resolve("plain"))) {
            assertEquals(machinesAndCapsules, entries(game.run("creative")));
        }
        // Cursed machines need both the config switch and a pack that defines them.
        try (GameSession game = new GameSession(GameSession.world(dir.resolve("cursed"), "enable_cursed_machines = true\n"),
                "--datapack", "examples/cursed-datapack")) {
            List<String> tab = entries(game.run("creative"));
            // The cursed entries come after the nine regular ones, so the indices from 9 to the
            // end hold only them.
            assertEquals(machinesAndCapsules, tab.subList(0, 9));
            assertEquals(List.of("gachaworks:cursed_slot_machine example:blood_slots", "gachaworks:cursed_wheel example:blood_wheel"),
                    tab.subList(9, tab.size()));
        }
    }

    @Test
    void machineAndCapsuleStacksShowTheirNameTooltipAndModelProperty(@TempDir Path dir) throws Exception {
        try (GameSession game = new GameSession(dir)) {
            // Three stacks are given: a trade_hall machine with progress, a grand_library capsule
            // with source machine and chance, and a machine with no components. Tooltips are then
            // printed for slots 0 to 2 in that order.
            String printed = game.run(
                    "give gachaworks:gacha_machine 1 {\"gachaworks:machine_definition\":\"gachaworks:trade_hall\","
                            + "\"gachaworks:machine_progress\":{capsules_purchased:99L,current_rank:3}}",
                    "give gachaworks:capsule 1 {\"gachaworks:capsule_definition\":\"gachaworks:grand_library\","
                            + "\"gachaworks:source_machine\":{definition_id:\"gachaworks:grand_library\",rank:2},\"gachaworks:extra_spin_chance\":0.06d}",
                    "give gachaworks:gacha_machine", "tooltip 0", "tooltip 1", "tooltip 2");
            // trade_hall: yellow (skin 2) at its last rank, diamond (tier 3): 2 * 4 + 3; grand_library capsules are purple (skin 8).
            assertTrue(printed.contains("name: Gacha Machine\n  gachaworks:trade_hall\n  Lv. 4 MAX\n"
                    + "property gachaworks:machine_appearance = 11.0\n"), printed);
            // An extra-spin chance of 0.06 is shown as 6.0%.
            assertTrue(printed.contains("name: Capsule\n  Tier: Gold\n  Extra spin chance: 6.0%\nproperty gachaworks:capsule_skin = 8.0\n"), printed);
            // A machine without a definition is named as unknown and uses appearance 0.
            assertTrue(printed.contains("name: Unknown Gacha Machine\nproperty gachaworks:machine_appearance = 0.0\n"), printed);
        }
    }

    private static List<String> drops(GameSession game) {
        // The search box reaches 3 blocks around 3 -60 2, which covers both positions used below,
        // 2 -60 2 and 4 -60 2.
        return game.host().level().getEntitiesOfClass(ItemEntity.class, new AABB(new BlockPos(3, -60, 2)).inflate(3)).stream()
                .map(drop -> BuiltInRegistries.ITEM.getKey(drop.getItem().getItem()).toString()).toList();
    }

    @Test
    void theChassisAndTheBoardArePlacedAndBroken(@TempDir Path dir) throws Exception {
        try (GameSession game = new GameSession(dir)) {
            // Slot 0 holds two chassis, so one is left to place again later. Slot 1 holds the
            // board.
            game.run("give gachaworks:broken_gacha_chassis 2", "give gachaworks:fortune_board", "place 2 -60 2", "select 1", "place 4 -60 2");
            assertEquals(GachaBlocks.BROKEN_GACHA_CHASSIS.get(), game.host().level().getBlockState(new BlockPos(2, -60, 2)).getBlock());
            assertEquals(GachaBlocks.FORTUNE_BOARD.get(), game.host().level().getBlockState(new BlockPos(4, -60, 2)).getBlock());
            // By hand the board drops itself and the chassis, which needs a pickaxe, nothing.
            game.run("break 2 -60 2", "break 4 -60 2");
            assertEquals(Blocks.AIR, game.host().level().getBlockState(new BlockPos(2, -60, 2)).getBlock());
            assertEquals(Blocks.AIR, game.host().level().getBlockState(new BlockPos(4, -60, 2)).getBlock());
            // Only the board's drop lies on the ground, so breaking the chassis by hand dropped
            // nothing.
            assertEquals(List.of("gachaworks:fortune_board"), drops(game));
            // The second chassis is taken from slot 0 again. The pickaxe is given but not
            // selected, and the break still yields the chassis.
            game.run("select 0", "place 2 -60 2", "give minecraft:iron_pickaxe", "break 2 -60 2");
            // The earlier board drop is still lying there, so the list grows to two entries rather
            // than being replaced.
            assertEquals(List.of("gachaworks:fortune_board", "gachaworks:broken_gacha_chassis"), drops(game));
        }
    }
}
