/*
 * Checks the cross-reference pass of GachaDefinitionValidator. It takes maps of machines, capsules
 * and reward pools keyed by id, and returns a list of error strings that is empty when every
 * reference resolves. The tradeHallPools helper builds the full trade_hall pool map, and
 * CapsuleResolverTest uses it too.
 */
package com.obdavo.gachaworks.data;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

class GachaDefinitionValidatorTest {

    /**
     * Loads every tier's pool plus trade_hall_ingots, which no tier names directly but the rare
     * pool refers to. The returned HashMap is mutable, so tests can remove entries from it.
     */
    static Map<ResourceLocation, RewardPoolDefinition> tradeHallPools(CapsuleDefinition capsule) {
        Map<ResourceLocation, RewardPoolDefinition> pools = new HashMap<>();
        capsule.tiers().forEach(tier -> pools.put(tier.pool(),
                DatapackJson.bundled(RewardPoolDefinition.CODEC, "reward_pool", tier.pool().getPath())));
        pools.put(DatapackJson.id("trade_hall_ingots"),
                DatapackJson.bundled(RewardPoolDefinition.CODEC, "reward_pool", "trade_hall_ingots"));
        return pools;
    }

    /**
     * Builds a pool with one entry, a gachaworks:pool reward pointing at the named pool, to make
     * reference chains and cycles.
     */
    private static RewardPoolDefinition poolOf(String nested) {
        return DatapackJson.decode(RewardPoolDefinition.CODEC,
                "{\"entries\":[{\"reward\":{\"type\":\"gachaworks:pool\",\"pool\":\"gachaworks:" + nested + "\"}}]}").getOrThrow();
    }

    @Test
    void reportsMissingCapsuleMissingPoolAndPoolCycle() {
        MachineDefinition machine = DatapackJson.bundled(MachineDefinition.CODEC, "machine", "trade_hall");
        CapsuleDefinition capsule = DatapackJson.bundled(CapsuleDefinition.CODEC, "capsule", "trade_hall");
        Map<ResourceLocation, RewardPoolDefinition> pools = tradeHallPools(capsule);
        ResourceLocation machineId = DatapackJson.id("trade_hall");
        // The capsule map is keyed by the machine's own id because the trade_hall machine's
        // capsule field is that id.
        assertEquals(List.of(), GachaDefinitionValidator.validate(Map.of(machineId, machine), Map.of(machineId, capsule), pools));

        // With empty capsule and pool maps, the machine's capsule reference is the only error, and
        // the exact text is matched.
        assertEquals(List.of("machine gachaworks:trade_hall references missing capsule gachaworks:trade_hall"),
                GachaDefinitionValidator.validate(Map.of(machineId, machine), Map.of(), Map.of()));

        pools.remove(DatapackJson.id("trade_hall_ingots"));
        assertEquals(List.of("reward pool gachaworks:trade_hall_rare references missing reward pool gachaworks:trade_hall_ingots"),
                GachaDefinitionValidator.validate(Map.of(), Map.of(machineId, capsule), pools));

        // a refers to b and b refers to a. The cycle gives one error rather than one per pool, and
        // the message starts with a fixed prefix.
        Map<ResourceLocation, RewardPoolDefinition> cycle = Map.of(DatapackJson.id("a"), poolOf("b"), DatapackJson.id("b"), poolOf("a"));
        List<String> errors = GachaDefinitionValidator.validate(Map.of(), Map.of(), cycle);
        assertEquals(1, errors.size());
        assertEquals(true, errors.getFirst().startsWith("reward pool cycle: "), errors.toString());
    }
}
