/*
 * Checks what the JEI integration reports. It covers the ingredient subtypes per definition, the
 * three recipe categories with their slot and text layout, and the tier chances and reward stacks
 * worked out for capsule contents. The first test reads the console's "jei" dump from a running
 * world with the own pack. The second test builds a reward-pool registry by hand from JSON decoded
 * through the mod's codecs, then calls CapsuleContentsRecipe directly without starting a world.
 */
package com.obdavo.gachaworks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import com.obdavo.gachaworks.data.CapsuleDefinition;
import com.obdavo.gachaworks.data.GachaRegistries;
import com.obdavo.gachaworks.data.RewardPoolDefinition;
import com.obdavo.gachaworks.jei.recipe.CapsuleContentsRecipe;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.client.main.ModLoader;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 18: the JEI plugin's categories, recipes, subtypes and extra ingredients. */
class JeiJobsTest {

    @Test
    void jeiShowsARecipePerDefinitionAndTellsTheVariantsApart(@TempDir Path dir) throws Exception {
        // Default machines stay on here, so the four bundled machines and own:free together make
        // each category's five recipes.
        try (GameSession game = new GameSession(dir, "--datapack", DatapackJobsTest.OWN)) {
            String jei = game.run("jei");
            String machine = "1 x gachaworks:gacha_machine \"Gacha Machine\" {\"gachaworks:machine_definition\":\"own:free\"}";
            String capsule = "1 x gachaworks:capsule \"Capsule\" {\"gachaworks:capsule_definition\":\"own:free\"}";
            // Each line is matched as a substring. The lines that join two slots with a newline
            // and four spaces pin two output lines that must be adjacent.
            for (String line : List.of(
                    "jei ingredient gachaworks:gacha_machine:own:free: " + machine,
                    "jei ingredient gachaworks:capsule:own:free: " + capsule,
                    "jei category gachaworks:machine_exchange \"Machine Exchange\": 5 recipe(s)",
                    "slot CATALYST at 55,1: " + machine + "\n    slot OUTPUT at 109,1: " + capsule,
                    "text \"Free Machine\" at 0,26 #222222\n    text \"Free\" at 0,38 #606060",
                    "jei category gachaworks:capsule_contents \"Capsule Contents\": 5 recipe(s)",
                    "slot CATALYST at 1,1: " + capsule + "\n    slot OUTPUT at 1,38: 2 x minecraft:apple \"Apple\"",
                    "text \"Only — 100.0%\" at 2,28",
                    "jei category gachaworks:machine_acquisition \"Machine Acquisition\": 5 recipe(s)",
                    "slot OUTPUT at 1,1: " + machine + "\n    text \"Free Machine\" at 24,6")) {
                assertTrue(jei.contains(line), line);
            }
            // Bundled capsules get their own subtype entries beside the pack's.
            assertTrue(jei.contains("jei ingredient gachaworks:capsule:gachaworks:trade_hall: "), jei);
        }
    }

    private static <T> T decode(Codec<T> codec, String json) {
        // getOrThrow makes any malformed test JSON fail the test at once. The single-quoted JSON
        // is accepted because Gson's JsonParser parses leniently.
        return codec.parse(JsonOps.INSTANCE, JsonParser.parseString(json)).getOrThrow();
    }

    @Test
    void capsuleContentsShareTheWeightsAndShowOneStackAReward() throws Exception {
        // No GameSession is used here. The loader runs with an empty set of extra mods before the
        // codecs and BuiltInRegistries are used below.
        ModLoader.load(Set.of());
        // Pool p:mixed covers every reward type, p:leaf holds one diamond, and p:loop refers only
        // to itself.
        MappedRegistry<RewardPoolDefinition> pools = new MappedRegistry<>(GachaRegistries.REWARD_POOL);
        Map.of("mixed", List.of("{'type':'gachaworks:item','stack':{'id':'minecraft:apple','count':2}}",
                        "{'type':'gachaworks:bundle','items':[{'id':'minecraft:bread'},{'id':'minecraft:stick'}]}",
                        "{'type':'gachaworks:effect','effect':'minecraft:speed','duration':20}",
                        "{'type':'gachaworks:free_spin'}", "{'type':'gachaworks:empty'}",
                        "{'type':'gachaworks:pool','pool':'p:leaf'}", "{'type':'gachaworks:pool','pool':'p:loop'}"),
                "leaf", List.of("{'type':'gachaworks:item','stack':{'id':'minecraft:diamond'}}"),
                "loop", List.of("{'type':'gachaworks:pool','pool':'p:loop'}")).forEach((name, rewards) -> pools.register(
                        ResourceKey.create(GachaRegistries.REWARD_POOL, ResourceLocation.fromNamespaceAndPath("p", name)),
                        decode(RewardPoolDefinition.CODEC, "{'entries':[" + rewards.stream()
                                .map(reward -> "{'reward':" + reward + "}").collect(Collectors.joining(",")) + "]}")));
        // Tier weights 1 and 3 sum to 4, so tier a gets 1/4 = 25% and tier b gets 3/4 = 75%. Tier
        // b points at a pool that was never registered.
        CapsuleDefinition capsule = decode(CapsuleDefinition.CODEC, "{'display_name':'C','tiers':["
                + "{'id':'p:a','weight':1,'pool':'p:mixed'},{'id':'p:b','weight':3,'pool':'p:missing'}]}");

        List<CapsuleContentsRecipe.TierDisplay> tiers = CapsuleContentsRecipe.of(ResourceLocation.parse("p:c"), capsule, pools).tierDisplays();
        assertEquals(25.0, tiers.get(0).chancePercent());
        assertEquals(75.0, tiers.get(1).chancePercent());
        // The expected stacks are these. The item reward keeps its count of 2 and the bundle shows
        // only its first item. The effect shows as a potion and free_spin as a capsule. The empty
        // reward shows nothing, p:leaf expands to its diamond, and the self-referencing p:loop
        // adds nothing, so the cycle ends without looping.
        assertEquals(List.of("2 minecraft:apple", "1 minecraft:bread", "1 minecraft:potion", "1 gachaworks:capsule", "1 minecraft:diamond"),
                tiers.get(0).rewardDisplayStacks().stream()
                        .map(stack -> stack.getCount() + " " + BuiltInRegistries.ITEM.getKey(stack.getItem())).toList());
        // A tier whose pool is missing shows no stacks instead of failing.
        assertEquals(List.of(), tiers.get(1).rewardDisplayStacks());
    }
}
