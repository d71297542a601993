// Stand-in for Minecraft's PoiType: a kind of point of interest and the block states that are one.
package net.minecraft.world.entity.ai.village.poi;

import java.util.Set;

import net.minecraft.world.level.block.state.BlockState;

public record PoiType(Set<BlockState> matchingStates, int maxTickets, int validRange) {
    public PoiType {
        matchingStates = Set.copyOf(matchingStates);
    }

    public boolean is(BlockState state) {
        return matchingStates.contains(state);
    }
}
