/*
 * Checks references between loaded machine, capsule and reward pool definitions and collects every
 * problem as a readable message instead of stopping at the first. It looks for machines naming
 * missing capsules, capsule tiers naming missing pools and pool rewards naming missing pools. A
 * depth-first search over pool-to-pool references then reports each cycle it finds as a chain of
 * ids.
 */
package com.obdavo.gachaworks.data;

import com.obdavo.gachaworks.data.reward.PoolReward;
import com.obdavo.gachaworks.data.reward.RewardDefinition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;

public final class GachaDefinitionValidator {
    private GachaDefinitionValidator() {
    }

    /**
     * Turns each registry into a map keyed by entry location and hands off to the map overload.
     */
    public static List<String> validate(RegistryAccess access) {
        return validate(asMap(access.registryOrThrow(GachaRegistries.MACHINE)),
                asMap(access.registryOrThrow(GachaRegistries.CAPSULE)),
                asMap(access.registryOrThrow(GachaRegistries.REWARD_POOL)));
    }

    /**
     * Returns an unmodifiable list that is empty when every reference resolves; the map overload
     * needs no registries.
     */
    public static List<String> validate(Map<ResourceLocation, MachineDefinition> machines,
            Map<ResourceLocation, CapsuleDefinition> capsules,
            Map<ResourceLocation, RewardPoolDefinition> pools) {
        List<String> errors = new ArrayList<>();
        machines.forEach((id, machine) -> {
            if (!capsules.containsKey(machine.capsule())) {
                errors.add("machine " + id + " references missing capsule " + machine.capsule());
            }
        });
        capsules.forEach((id, capsule) -> capsule.tiers().forEach(tier -> {
            if (!pools.containsKey(tier.pool())) {
                errors.add("capsule " + id + " tier " + tier.id() + " references missing reward pool "
                        + tier.pool());
            }
        }));
        // Only PoolReward entries point at other pools; every other reward type is skipped here
        // and in the cycle search.
        pools.forEach((id, pool) -> pool.entries().forEach(entry -> {
            RewardDefinition reward = entry.reward();
            if (reward instanceof PoolReward nested && !pools.containsKey(nested.pool())) {
                errors.add("reward pool " + id + " references missing reward pool "
                        + nested.pool());
            }
        }));
        // states is shared across every starting pool, so a pool finished from one root is not
        // walked again; each root starts with a fresh path.
        Map<ResourceLocation, VisitState> states = new HashMap<>();
        pools.keySet().forEach(id -> findCycles(id, pools, states, new LinkedHashSet<>(), errors));
        return List.copyOf(errors);
    }

    /**
     * Registry keys are unique, so the unmodifiable map collector never meets a duplicate key.
     */
    private static <T> Map<ResourceLocation, T> asMap(Registry<T> registry) {
        return registry.entrySet().stream().collect(Collectors.toUnmodifiableMap(
                entry -> entry.getKey().location(), Map.Entry::getValue));
    }

    /**
     * Depth-first search with two marks: VISITING while a pool is on the current path, COMPLETE
     * once all of its nested pools have been searched.
     */
    private static void findCycles(ResourceLocation id,
            Map<ResourceLocation, RewardPoolDefinition> pools,
            Map<ResourceLocation, VisitState> states, LinkedHashSet<ResourceLocation> path,
            List<String> errors) {
        VisitState state = states.get(id);
        // Finished pools need no second walk, and missing pools were already reported above, so
        // both return at once.
        if (state == VisitState.COMPLETE || !pools.containsKey(id)) return;
        // Reaching a pool that is still on the path closes a loop. The cycle runs from that pool's
        // place in the path to the end and back to it, so path a, b, c with c pointing to b gives
        // "b -> c -> b".
        if (state == VisitState.VISITING) {
            List<ResourceLocation> cycle = new ArrayList<>();
            boolean inside = false;
            for (var pathId : path) {
                inside |= pathId.equals(id);
                if (inside) cycle.add(pathId);
            }
            cycle.add(id);
            errors.add("reward pool cycle: " + String.join(" -> ",
                    cycle.stream().map(ResourceLocation::toString).toList()));
            return;
        }
        // The pool is marked and added to the path before its children are searched, so a
        // reference back to it is caught as a cycle instead of recursing forever.
        states.put(id, VisitState.VISITING);
        path.add(id);
        for (var nested : nestedPools(pools.get(id))) {
            findCycles(nested, pools, states, path, errors);
        }
        // Taking the pool off the path after its children keeps path equal to the current chain of
        // calls; COMPLETE then stops later roots from walking it again.
        path.remove(id);
        states.put(id, VisitState.COMPLETE);
    }

    /**
     * Collects the distinct pools a pool refers to, in entry order, so several entries naming the
     * same pool lead to one visit.
     */
    private static Set<ResourceLocation> nestedPools(RewardPoolDefinition pool) {
        Set<ResourceLocation> nested = new LinkedHashSet<>();
        pool.entries().forEach(entry -> {
            RewardDefinition reward = entry.reward();
            if (reward instanceof PoolReward poolReward) {
                nested.add(poolReward.pool());
            }
        });
        return nested;
    }

    private enum VisitState {
        VISITING,
        COMPLETE
    }
}
