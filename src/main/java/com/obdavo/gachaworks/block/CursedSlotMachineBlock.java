/*
 * Cursed slot machine block. It creates a CursedSlotMachineBlockEntity at each position and
 * applies a placing stack through that entity's applyDefinitionFromStack. A use passes the player
 * and entity to CursedSlotController.open. The enable check and the type check before both hooks
 * are done by the base class.
 */
package com.obdavo.gachaworks.block;

import com.obdavo.gachaworks.block.entity.CursedSlotMachineBlockEntity;
import com.obdavo.gachaworks.server.CursedSlotController;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class CursedSlotMachineBlock extends CursedMachineBlock<CursedSlotMachineBlockEntity> {

    public CursedSlotMachineBlock(Properties properties) {
        // The class token is what the base class uses to test and cast the block entity before
        // calling either hook.
        super(properties, CursedSlotMachineBlockEntity.class);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CursedSlotMachineBlockEntity(pos, state);
    }

    @Override
    void applyDefinition(CursedSlotMachineBlockEntity machine, ItemStack stack) {
        machine.applyDefinitionFromStack(stack);
    }

    @Override
    void open(ServerPlayer player, CursedSlotMachineBlockEntity machine) {
        CursedSlotController.open(player, machine);
    }
}
