/*
 * Starts a plain world with no extra datapack or mod arguments and checks everything the mod adds
 * to the game. That covers the built-in registries, the condition serializer, the network
 * payloads, the server config, the datapack registries and one command. ours() narrows each
 * registry to the mod's namespace, so vanilla entries never take part in the set comparisons.
 */
package com.obdavo.gachaworks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obdavo.gachaworks.config.ServerConfig;
import com.obdavo.gachaworks.data.GachaRegistries;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.network.registration.PayloadRegistration;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GameStartTest {

    /**
     * Keeps only the ids in GachaWorks.MOD_ID's namespace and returns their paths. For example,
     * gachaworks:capsule becomes "capsule", while minecraft:stone is dropped.
     */
    private static Set<String> ours(Registry<?> registry) {
        return registry.keySet().stream().filter(id -> id.getNamespace().equals(GachaWorks.MOD_ID))
                .map(ResourceLocation::getPath).collect(Collectors.toSet());
    }

    @Test
    void theModLoadsWithEveryRegistryPayloadConfigAndDatapackRegistry(@TempDir Path world) throws Exception {
        // The world has no --datapack, so only the bundled definitions load.
        try (GameSession game = new GameSession(world)) {
            assertEquals(Set.of("capsule", "gacha_machine", "broken_gacha_chassis", "cursed_slot_machine", "cursed_wheel", "fortune_board"),
                    ours(BuiltInRegistries.ITEM));
            assertEquals(Set.of("gacha_machine", "broken_gacha_chassis", "cursed_slot_machine", "cursed_wheel", "fortune_board"),
                    ours(BuiltInRegistries.BLOCK));
            // The broken chassis is a block without a block entity, so it appears in the block set
            // above but not here.
            assertEquals(Set.of("gacha_machine", "cursed_slot_machine", "cursed_wheel", "fortune_board"), ours(BuiltInRegistries.BLOCK_ENTITY_TYPE));
            // Only the number of data component types is pinned, not their names.
            assertEquals(7, ours(BuiltInRegistries.DATA_COMPONENT_TYPE).size());
            assertEquals(Set.of("crank", "cursed_slot_bust"), ours(BuiltInRegistries.SOUND_EVENT));
            assertEquals(Set.of("main"), ours(BuiltInRegistries.CREATIVE_MODE_TAB));
            assertEquals(Set.of("default_machines_enabled"), ours(NeoForgeRegistries.CONDITION_SERIALIZERS));

            Map<ResourceLocation, PayloadRegistration<?>> payloads = NetworkRegistry.payloads();
            // Every payload the registry lists is in the mod's namespace.
            assertTrue(payloads.keySet().stream().allMatch(id -> id.getNamespace().equals(GachaWorks.MOD_ID)));
            // All payloads are registered under the same version string.
            assertTrue(payloads.values().stream().allMatch(payload -> payload.version().equals("11")));
            // The number of distinct directions must match the enum's size, so each direction has
            // at least one payload.
            assertEquals(Set.of(PayloadRegistration.Direction.values()).size(),
                    payloads.values().stream().map(PayloadRegistration::direction).distinct().count());

            // The server config spec is loaded during start, before any world command runs.
            assertTrue(ServerConfig.SPEC.isLoaded());
            var registries = game.host().registryAccess();
            for (var key : List.of(GachaRegistries.MACHINE, GachaRegistries.CAPSULE, GachaRegistries.REWARD_POOL,
                    GachaRegistries.CURSED_SLOT_MACHINE, GachaRegistries.CURSED_WHEEL)) {
                assertTrue(registries.registry(key).isPresent(), key.toString());
            }
            // This world has no extra pack, so the four bundled machines are the whole machine
            // registry.
            assertEquals(4, registries.registryOrThrow(GachaRegistries.MACHINE).size());
            // The statistics command answers in chat on a fresh world.
            assertTrue(game.run("/gachaworks statistics").contains("[chat]"));
        }
    }
}
