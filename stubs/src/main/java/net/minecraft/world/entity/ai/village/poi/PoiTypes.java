// Stand-in for Minecraft's PoiTypes: the vanilla point-of-interest types the stand-in world has
// (the bell as a village meeting point), registered when the class loads and tagged
// minecraft:village.
package net.minecraft.world.entity.ai.village.poi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.PoiTypeTags;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class PoiTypes {
    private static final Map<BlockState, Holder<PoiType>> TYPE_BY_STATE = new HashMap<>();

    public static final ResourceKey<PoiType> MEETING = createKey("meeting");

    static {
        // The bell meeting point is the only type here and the whole village tag; Minecraft also
        // registers job sites, homes and more, and its village tag holds the job sites too.
        register(MEETING, Set.copyOf(Blocks.BELL.getStateDefinition().getPossibleStates()), 32, 6);
        ((MappedRegistry<PoiType>) BuiltInRegistries.POINT_OF_INTEREST_TYPE).bindTag(PoiTypeTags.VILLAGE, List.of(MEETING));
    }

    private PoiTypes() {
    }

    private static ResourceKey<PoiType> createKey(String id) {
        return ResourceKey.create(Registries.POINT_OF_INTEREST_TYPE, ResourceLocation.withDefaultNamespace(id));
    }

    private static void register(ResourceKey<PoiType> key, Set<BlockState> states, int maxTickets, int validRange) {
        Holder<PoiType> holder = ((MappedRegistry<PoiType>) BuiltInRegistries.POINT_OF_INTEREST_TYPE)
                .register(key, new PoiType(states, maxTickets, validRange));
        for (BlockState state : states) {
            TYPE_BY_STATE.put(state, holder);
        }
    }

    public static Optional<Holder<PoiType>> forState(BlockState state) {
        return Optional.ofNullable(TYPE_BY_STATE.get(state));
    }
}
