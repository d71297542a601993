package com.obdavo.gachaworks.data.reward;

import com.obdavo.gachaworks.core.PreviewEntry;
import com.obdavo.gachaworks.data.RewardEntry;
import com.obdavo.gachaworks.data.RewardPoolDefinition;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;

/**
 * Walks the pool graph and returns the reachable rewards with their effective probabilities,
 * without rolling. Each entry of a pool gets an equal share of the pool's probability.
 */
public final class PreviewContext {
    /**
     * Pools nested deeper than this contribute nothing to the preview.
     */
    public static final int MAX_DEPTH = 16;

    private final Function<ResourceLocation, RewardPoolDefinition> pools;
    private final int depth;
    private final Set<ResourceLocation> visited;

    /**
     * Root context at depth 0 with a fresh visited set. The set is mutated during the walk, so one
     * instance must not be shared across threads.
     */
    public PreviewContext(Function<ResourceLocation, RewardPoolDefinition> pools) {
        this(pools, 0, new HashSet<>());
    }

    private PreviewContext(Function<ResourceLocation, RewardPoolDefinition> pools,
                           int depth, Set<ResourceLocation> visited) {
        this.pools = pools;
        this.depth = depth;
        this.visited = visited;
    }

    /**
     * @param parentProbability probability of reaching this pool
     */
    public List<PreviewEntry> previewPool(ResourceLocation poolId, double parentProbability, int poolIndex) {
        // Recursion guard: a depth cap and a visited set keep the walk finite even on pool cycles.
        if (depth >= MAX_DEPTH || !visited.add(poolId)) {
            return List.of();
        }
        try {
            RewardPoolDefinition pool = pools.apply(poolId);
        // An unknown pool id previews as nothing instead of failing.
        if (pool == null) {
            return List.of();
        }
        List<RewardEntry> entries = pool.entries();
        // Validated pools are never empty, but this guard also avoids dividing by zero below.
        if (entries.isEmpty()) {
            return List.of();
        }
        List<PreviewEntry> out = new ArrayList<>();
        // For example, a parent chance of 0.5 over 4 entries gives each 0.125.
        double childProbability = parentProbability / entries.size();
        for (RewardEntry entry : entries) {
            out.addAll(entry.reward().preview(child(), childProbability, poolIndex));
        }
            return out;
        } finally {
            // Removed on the way out so sibling branches may reach the same pool again. Only the
            // current path counts as a cycle.
            visited.remove(poolId);
        }
    }

    /** Child context one level deeper that shares this branch's visited set (restored on pop). */
    private PreviewContext child() {
        return new PreviewContext(pools, depth + 1, visited);
    }
}
