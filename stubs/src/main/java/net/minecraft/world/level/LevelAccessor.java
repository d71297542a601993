// Stand-in for Minecraft's LevelAccessor: a level that can be changed.
package net.minecraft.world.level;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public interface LevelAccessor extends LevelReader {
    /**
     * Abstract here; Minecraft's default calls the overload below with 512.
     */
    boolean setBlock(BlockPos pos, BlockState state, int flags);

    boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft);

    boolean removeBlock(BlockPos pos, boolean movedByPiston);

    boolean destroyBlock(BlockPos pos, boolean dropBlock);

    RandomSource getRandom();

    long getGameTime();

    @Nullable
    MinecraftServer getServer();
}
