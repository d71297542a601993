// Stand-in for Minecraft's Blocks: the vanilla blocks the stand-in world is made of (a superflat
// floor, and the bell that marks a village meeting point), registered when the class loads.
package net.minecraft.world.level.block;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;

public final class Blocks {
    public static final Block AIR = register("air", BlockBehaviour.Properties.of().replaceable().noCollission().noLootTable().air());
    public static final Block STONE = register("stone", BlockBehaviour.Properties.of().mapColor(MapColor.STONE)
            .requiresCorrectToolForDrops().strength(1.5F, 6.0F));
    public static final Block GRASS_BLOCK = register("grass_block", BlockBehaviour.Properties.of().mapColor(MapColor.GRASS)
            .strength(0.6F).sound(SoundType.GRASS));
    public static final Block DIRT = register("dirt", BlockBehaviour.Properties.of().mapColor(MapColor.DIRT)
            .strength(0.5F).sound(SoundType.GRAVEL));
    public static final Block BEDROCK = register("bedrock", BlockBehaviour.Properties.of().mapColor(MapColor.STONE)
            .strength(-1.0F, 3600000.0F).noLootTable());
    public static final Block BELL = register("bell", BlockBehaviour.Properties.of().mapColor(MapColor.GOLD)
            .requiresCorrectToolForDrops().strength(5.0F).sound(SoundType.METAL).noOcclusion());

    private Blocks() {
    }

    private static Block register(String id, BlockBehaviour.Properties properties) {
        // Every entry is a plain Block, where Minecraft uses subclasses such as AirBlock,
        // GrassBlock and BellBlock, so their own behaviour, like ringing or spreading grass, is
        // absent.
        Block block = new Block(properties);
        ((MappedRegistry<Block>) BuiltInRegistries.BLOCK).register(
                ResourceKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace(id)), block);
        return block;
    }
}
