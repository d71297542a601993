/*
 * Drives a GameSession through its text commands to check that starting a village places one gacha
 * machine near its meeting point, and that a machine removed by hand is not placed again after a
 * restart. The machines helper scans a fixed box of block entities in the host level, so both
 * tests depend on the village being started in chunk 5 5. The second test passes config text
 * through GameSession.world to turn village machine spawns off.
 */
package com.obdavo.gachaworks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obdavo.gachaworks.block.entity.GachaMachineBlockEntity;
import com.obdavo.gachaworks.data.GachaRegistries;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ChunkEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 16: one machine for each new village, once. */
class VillageJobsTest {

    /** The machines near the meeting point of the village started in chunk 5 5 (bell at 88 -60 88). */
    private static List<GachaMachineBlockEntity> machines(GameSession game) {
        // Scans x and z from 81 to 95 and y from -63 to -56, which is seven blocks either side of
        // the bell column and a few blocks around its height, so an empty list means no machine
        // near this village, not none in the world.
        List<GachaMachineBlockEntity> found = new ArrayList<>();
        for (int x = 81; x <= 95; x++) {
            for (int z = 81; z <= 95; z++) {
                for (int y = -63; y <= -56; y++) {
                    if (game.host().level().getBlockEntity(new BlockPos(x, y, z)) instanceof GachaMachineBlockEntity machine) {
                        found.add(machine);
                    }
                }
            }
        }
        return found;
    }

    @Test
    void aNewVillageGetsOneEnabledMachineOnlyOnce(@TempDir Path dir) throws Exception {
        try (GameSession game = new GameSession(dir)) {
            // The reported meeting point pins the bell that the scan box is centred on.
            assertTrue(game.run("village 5 5", "wait 1").contains("meeting point at 88 -60 88"));
            List<GachaMachineBlockEntity> placed = machines(game);
            assertEquals(1, placed.size());
            // The placed machine must name a definition that exists in the host's machine
            // registry.
            assertTrue(game.host().registryAccess().registryOrThrow(GachaRegistries.MACHINE)
                    .containsKey(placed.getFirst().definitionId()));

            // The machine is taken away and the start chunk is reported as new again after a restart.
            BlockPos pos = placed.getFirst().getBlockPos();
            game.run("break " + pos.getX() + " " + pos.getY() + " " + pos.getZ(), "restart");
            ServerLevel level = game.host().level();
            // Posting ChunkEvent.Load with the new-chunk flag true makes chunk 5 5 look freshly
            // generated again, so an empty scan afterwards shows the village does not get a second
            // machine.
            NeoForge.EVENT_BUS.post(new ChunkEvent.Load(level.getChunk(5, 5), level, true));
            game.run("wait 1");
            assertEquals(List.of(), machines(game));
        }
    }

    @Test
    void noMachineWhileVillageSpawnsAreOff(@TempDir Path dir) throws Exception {
        // GameSession.world builds the world with config text that turns village machine spawns
        // off.
        try (GameSession game = new GameSession(GameSession.world(dir, "enable_village_machine_spawns = false\n"))) {
            game.run("village 5 5", "wait 1");
            assertEquals(List.of(), machines(game));
        }
    }
}
