/*
 * Drives the server controller through a GameSession loaded with the gwtest datapack. Capsules are
 * opened from the preview screen, and claims are sent as ClaimRoll and ClaimMultiRoll payloads.
 * The ids to claim are read back from PendingRollSavedData and PendingMultiBatchSavedData in the
 * level's data storage. Chat lines in the run output show whether each claim paid out or was
 * refused.
 */
package com.obdavo.gachaworks.server;

import static com.obdavo.gachaworks.GachaTestData.TEST_PACK;
import static com.obdavo.gachaworks.GachaTestData.capsule;
import static com.obdavo.gachaworks.GachaTestData.count;
import static com.obdavo.gachaworks.GachaTestData.hold;
import static com.obdavo.gachaworks.GachaTestData.inventory;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obdavo.gachaworks.GameSession;
import com.obdavo.gachaworks.network.GachaPayloads;
import com.obdavo.gachaworks.roll.PendingMultiBatchSavedData;
import com.obdavo.gachaworks.roll.PendingRollSavedData;

import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GachaServerControllerTest {

    /** Using another capsule brings the reserved roll back instead of a new preview; a repeated claim gives nothing. */
    @Test
    void aReservedRollIsResumedNotReplacedAndEachRollIsDeliveredOnce(@TempDir Path world) throws Exception {
        try (GameSession game = new GameSession(world, "--datapack", TEST_PACK)) {
            var storage = game.host().level().getDataStorage();
            UUID player = game.host().player().getUUID();
            // Two capsules are given and one is opened, leaving 1. Using the second must reopen
            // the Result screen for the pending roll and must not consume that capsule.
            game.run(capsule("item", 2), "useitem", "click Open");
            assertTrue(game.run("useitem").contains("[screen] opened Result"));
            assertEquals(1, inventory(game).getItem(0).getCount());

            // computeIfAbsent loads the saved data or creates it. The player's entry must exist
            // because the first roll has not been claimed yet.
            UUID rollId = storage.computeIfAbsent(PendingRollSavedData.FACTORY, PendingRollSavedData.FILE_NAME).get(player).orElseThrow().rollId();
            // Both claims for the same roll id are sent before game.run("") collects the output,
            // so the second claim meets a roll that has already been delivered.
            PacketDistributor.sendToServer(new GachaPayloads.ClaimRoll(rollId));
            PacketDistributor.sendToServer(new GachaPayloads.ClaimRoll(rollId));
            String claimed = game.run("");
            // Exactly one payout of 2 diamonds and one refusal show that the repeated claim gives
            // nothing.
            assertEquals(1, count(claimed, "[chat] Player opened Item Capsule and got Diamond ×2"));
            assertEquals(1, count(claimed, "[chat] The capsule could not be opened."));
            assertEquals(2, inventory(game).countItem(Items.DIAMOND));

            game.run(capsule("item", 4));
            // The one capsule left over plus the 4 given make five in the held stack, which Open
            // x5 opens as one batch.
            game.run(hold(game, "gwtest:item"), "useitem", "click Open x5");
            UUID batchId = storage.computeIfAbsent(PendingMultiBatchSavedData.FACTORY, PendingMultiBatchSavedData.FILE_NAME).get(player).orElseThrow().batchId();
            PacketDistributor.sendToServer(new GachaPayloads.ClaimMultiRoll(batchId));
            PacketDistributor.sendToServer(new GachaPayloads.ClaimMultiRoll(batchId));
            claimed = game.run("");
            assertEquals(1, count(claimed, "[chat] The capsule could not be opened."));
            // 2 diamonds from the first roll plus five rolls of 2 make 12. The single refusal
            // comes from the repeated batch claim.
            assertEquals(12, inventory(game).countItem(Items.DIAMOND));
        }
    }

    /** A five-roll left unclaimed in one world must not stop capsules opening in the next world the game loads. */
    @Test
    void aRollLeftInAnotherWorldDoesNotBlockThisOne(@TempDir Path worlds) throws Exception {
        try (GameSession game = new GameSession(worlds.resolve("first"), "--datapack", TEST_PACK)) {
            // The five-roll batch is still unclaimed when this session closes.
            game.run(capsule("item", 5), "useitem", "click Open x5");
        }
        try (GameSession game = new GameSession(worlds.resolve("second"), "--datapack", TEST_PACK)) {
            // Using a capsule in the new world opens a fresh preview, so the batch left pending in
            // the first world does not block it.
            assertTrue(game.run(capsule("item", 1), "useitem").contains("[screen] opened Preview: Item Capsule"));
        }
    }
}
