// Stand-in for Minecraft's LevelReader: read access to a level's blocks, chunks and registries.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;

public interface LevelReader extends BlockGetter {
    boolean isClientSide();

    RegistryAccess registryAccess();

    boolean hasChunk(int chunkX, int chunkZ);

    boolean hasChunkAt(BlockPos pos);

    int getMinBuildHeight();

    int getMaxBuildHeight();

    default boolean isEmptyBlock(BlockPos pos) {
        return getBlockState(pos).isAir();
    }
}
