/*
 * Rolls reward pools by id for one player, descending through nested pools via child contexts.
 * Each child shares the root's path set and has depth one higher. The public constructor starts a
 * root at depth zero with an empty set; rollPool picks an entry and passes a child context to that
 * entry's reward, which may call rollPool again.
 */
package com.obdavo.gachaworks.data.reward;

import com.obdavo.gachaworks.core.ResolvedReward;
import com.obdavo.gachaworks.data.RewardEntry;
import com.obdavo.gachaworks.data.RewardPoolDefinition;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;

/**
 * Carries the player and recursion state through pool indirection while rejecting cycles.
 */
public final class RewardContext {

    /**
     * A context at depth 16 or more returns an empty result, so at most 16 nested rollPool calls
     * pick entries.
     */
    public static final int MAX_DEPTH = 16;

    private final ServerPlayer player;
    private final RandomSource random;
    private final Function<ResourceLocation, RewardPoolDefinition> pools;
    private final ResourceLocation capsuleId;
    private final int depth;
    /**
     * The same set is used by a root and all its children; it holds only the pool ids on the
     * current resolution path.
     */
    private final Set<ResourceLocation> visited;

    public RewardContext(ServerPlayer player,
            RandomSource random,
            Function<ResourceLocation, RewardPoolDefinition> pools,
            ResourceLocation capsuleId) {
        this(player, random, pools, capsuleId, 0, new HashSet<>());
    }

    private RewardContext(ServerPlayer player,
            RandomSource random,
            Function<ResourceLocation, RewardPoolDefinition> pools,
            ResourceLocation capsuleId,
            int depth,
            Set<ResourceLocation> visited) {
        this.player = player;
        this.random = random;
        this.pools = pools;
        this.capsuleId = capsuleId;
        this.depth = depth;
        this.visited = visited;
    }

    public ServerPlayer player() {
        return player;
    }

    public RandomSource random() {
        return random;
    }

    public ResourceLocation capsuleId() {
        return capsuleId;
    }

    public ResolvedReward rollPool(ResourceLocation poolId) {
        // Depth is checked first, so a call rejected for depth leaves the set untouched. A pool
        // already on the path, as in A to B to A, yields an empty result instead of looping.
        if (depth >= MAX_DEPTH || !visited.add(poolId)) {
            return ResolvedReward.ofItems(List.of());
        }
        try {
            RewardPoolDefinition pool = pools.apply(poolId);
            if (pool == null || pool.entries().isEmpty()) {
                return ResolvedReward.ofItems(List.of());
            }
            // Each entry is equally likely: with 4 entries, nextInt(4) gives an index from 0 to 3.
            RewardEntry chosen = pool.entries().get(random.nextInt(pool.entries().size()));
            return chosen.reward().resolve(child());
        } finally {
            // Removing the id even after an exception lets sibling branches reach the same pool
            // again; only repeats along one path count as cycles.
            visited.remove(poolId);
        }
    }

    private RewardContext child() {
        return new RewardContext(player, random, pools, capsuleId, depth + 1, visited);
    }
}
