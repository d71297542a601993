/*
 * Block entity for the fortune board that only binds its position and state to the FORTUNE_BOARD
 * type and stores no data of its own.
 */
package com.obdavo.gachaworks.block.entity;

import com.obdavo.gachaworks.registry.GachaBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class FortuneBoardBlockEntity extends BlockEntity {
    
    public FortuneBoardBlockEntity(BlockPos pos, BlockState state) {
        super(GachaBlockEntities.FORTUNE_BOARD.get(), pos, state);
    }
}
