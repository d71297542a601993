/*
 * Checks how datapack definitions load. Invalid capsule and machine files are logged and left out,
 * while a reference to a missing capsule or a reward-pool cycle makes the start throw
 * GameHost.StartException. Each test starts a GameSession on a temporary world, reads registries
 * through host().registryAccess() and drives the player with console lines whose printed output
 * run returns. The default-machine test also reads ServerConfig statics after its session closes,
 * and expects the declared default to apply again at that point.
 */
package com.obdavo.gachaworks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obdavo.gachaworks.config.DefaultMachinesEnabledCondition;
import com.obdavo.gachaworks.config.ServerConfig;
import com.obdavo.gachaworks.data.GachaRegistries;
import com.obdavo.gachaworks.registry.GachaItems;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import net.minecraft.client.main.GameHost;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.conditions.ICondition;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 2, 3 and 17: datapack definitions, the default-machine switch and /reload. */
class DatapackJobsTest {
    /**
     * Package-private so that JeiJobsTest can start its world on the same pack.
     */
    static final String OWN = "src/test/resources/datapacks/own";
    /**
     * One capsule bound to the pack's own:free definition. It is given again after reload and
     * restart so the preview always comes from the current definition.
     */
    private static final String OWN_CAPSULE = "give gachaworks:capsule 1 {\"gachaworks:capsule_definition\":\"own:free\"}";

    private static ResourceLocation id(String text) {
        return ResourceLocation.parse(text);
    }

    @Test
    void badDefinitionsAreLeftOutAndBrokenReferencesStopTheStart(@TempDir Path dir) throws Exception {
        // The bad pack still starts. run() with no lines returns everything printed during start,
        // which is where the load errors are logged.
        try (GameSession game = new GameSession(dir.resolve("bad"), "--datapack", "src/test/resources/datapacks/bad")) {
            String started = game.run();
            assertTrue(started.contains("capsule/empty.json: tiers must contain at least one tier"), started);
            assertTrue(started.contains("machine/ranks.json: ranks capsules_required thresholds must be strictly increasing"), started);
            // A machine whose rank thresholds don't strictly increase is dropped from the registry
            // instead of stopping the start.
            assertFalse(game.host().registryAccess().registryOrThrow(GachaRegistries.MACHINE).containsKey(id("bad:ranks")));
            // Four capsules are expected to stay registered even though empty.json was rejected.
            assertEquals(4, game.host().registryAccess().registryOrThrow(GachaRegistries.CAPSULE).size());
        }
        // The constructor throws here, and GameSession restores System.out before rethrowing, so
        // there is no session to close.
        GameHost.StartException stopped = assertThrows(GameHost.StartException.class,
                () -> new GameSession(dir.resolve("broken"), "--datapack", "src/test/resources/datapacks/broken"));
        assertTrue(stopped.getMessage().contains("machine broken:lost references missing capsule broken:missing"), stopped.getMessage());
        // Only the start of the cycle message is matched, so the order in which the cycle's pools
        // are listed does not matter.
        assertTrue(stopped.getMessage().contains("reward pool cycle: broken:"), stopped.getMessage());
    }

    @Test
    void withDefaultMachinesOffOnlyADatapacksOwnMachinesWork(@TempDir Path dir) throws Exception {
        // GameSession.world writes serverconfig/gachaworks-server.toml before the host starts, so
        // the switch is already set when the world loads its definitions.
        try (GameSession game = new GameSession(GameSession.world(dir, "enable_default_machines = false\n"), "--datapack", OWN)) {
            var registries = game.host().registryAccess();
            // With the defaults off, only the pack's ids are registered and none of the bundled
            // machines or pools remain.
            assertEquals(Set.of(id("own:free")), registries.registryOrThrow(GachaRegistries.MACHINE).keySet());
            assertEquals(Set.of(id("own:apples")), registries.registryOrThrow(GachaRegistries.REWARD_POOL).keySet());

            String tab = game.run("creative");
            assertTrue(tab.contains("  3: 1 x gachaworks:capsule \"Capsule\" {\"gachaworks:capsule_definition\":\"own:free\"}"), tab);
            // Nothing is numbered 4, so the own:free capsule is the tab's last entry and no
            // bundled capsule follows it.
            assertFalse(tab.contains("  4: "), tab);

            // A bundled capsule is used from the hand, and a bundled machine is placed and used.
            // The asserts below expect the refusal both in chat and on the action bar.
            String refused = game.run("give gachaworks:capsule 1 {\"gachaworks:capsule_definition\":\"gachaworks:village_market\"}",
                    "useitem", "give gachaworks:gacha_machine 1 {\"gachaworks:machine_definition\":\"gachaworks:village_market\"}",
                    "select 1", "place 2 -60 2", "use 2 -60 2");
            assertTrue(refused.contains("[chat] The default machines are disabled."), refused);
            assertTrue(refused.contains("[actionbar] The default machines are disabled."), refused);
            assertTrue(game.run(OWN_CAPSULE, "useitem").contains("[screen] opened Preview: Free Capsule"));

            // Only the four bundled ids are switched off; the condition reads the loaded config.
            assertFalse(ServerConfig.definitionEnabled(id("gachaworks:trade_hall")));
            assertTrue(ServerConfig.definitionEnabled(id("gachaworks:own")));
            // The context is empty, so the answer comes from the loaded config alone.
            assertFalse(DefaultMachinesEnabledCondition.INSTANCE.test(ICondition.IContext.EMPTY));
        }
        // Before a config loads the declared default (on) applies.
        assertTrue(ServerConfig.definitionEnabled(id("gachaworks:trade_hall")));
        // Once the session is closed, both calls report the defaults as enabled again.
        assertTrue(DefaultMachinesEnabledCondition.INSTANCE.test(ICondition.IContext.EMPTY));
    }

    @Test
    void reloadInvalidatesAnOpenPreviewAndARestartPreviewsTheNewTiers(@TempDir Path dir) throws Exception {
        Path pack = dir.resolve("own");
        // The pack is copied so that free.json can be edited without touching the source tree.
        // Files.walk yields each directory before its contents, so every folder exists before its
        // files are copied in.
        try (var files = Files.walk(Path.of(OWN))) {
            for (Path file : files.toList()) Files.copy(file, pack.resolve(Path.of(OWN).relativize(file).toString()));
        }
        try (GameSession game = new GameSession(dir.resolve("world"), "--datapack", pack.toString())) {
            game.run(OWN_CAPSULE, "useitem");
            // Reloading while the preview is open closes it with a chat notice, and the click and
            // wait give the client time to react.
            String open = game.run("reload", "click Open", "wait 0.5");
            assertTrue(open.contains("[chat] The capsule in your hand has changed."), open);
            // The capsule in slot 0 keeps its item type after the reload.
            assertEquals(GachaItems.CAPSULE.get(), game.host().player().getInventory().getItem(0).getItem());
            Path capsule = pack.resolve("data/own/gachaworks/capsule/free.json");
            // "Only" is the capsule's tier name as the preview prints it.
            assertTrue(game.run("useitem", "screen", "key escape").contains("Only"));
            // Only the copy changes, and restart reloads the pack from disk, so the renamed tier
            // must appear afterwards.
            Files.writeString(capsule, Files.readString(capsule).replace("Only", "Renamed"));
            assertTrue(game.run("restart", "useitem", "screen").contains("Renamed"));
        }
    }
}
