/*
 * Block that puts a FortuneBoardBlockEntity at every position it occupies; it adds no use,
 * placement or breaking behaviour, so all of that comes from Block.
 */
package com.obdavo.gachaworks.block;

import com.obdavo.gachaworks.block.entity.FortuneBoardBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class FortuneBoardBlock extends Block implements EntityBlock {

    public FortuneBoardBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new FortuneBoardBlockEntity(pos, state);
    }
}
