/*
 * Cursed wheel block. It creates a CursedWheelBlockEntity at each position and applies a placing
 * stack through that entity's applyDefinitionFromStack. A use passes the player and entity to
 * CursedWheelController.open. The base class checks the config and the entity type first.
 */
package com.obdavo.gachaworks.block;

import com.obdavo.gachaworks.block.entity.CursedWheelBlockEntity;
import com.obdavo.gachaworks.server.CursedWheelController;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class CursedWheelBlock extends CursedMachineBlock<CursedWheelBlockEntity> {

    public CursedWheelBlock(Properties properties) {
        // The base class tests and casts the block entity with this class token before
        // applyDefinition or open runs.
        super(properties, CursedWheelBlockEntity.class);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CursedWheelBlockEntity(pos, state);
    }

    @Override
    void applyDefinition(CursedWheelBlockEntity machine, ItemStack stack) {
        machine.applyDefinitionFromStack(stack);
    }

    @Override
    void open(ServerPlayer player, CursedWheelBlockEntity machine) {
        CursedWheelController.open(player, machine);
    }
}
