package com.obdavo.gachaworks.block;

import com.obdavo.gachaworks.block.entity.CursedWheelBlockEntity;
import com.obdavo.gachaworks.config.ServerConfig;
import com.obdavo.gachaworks.server.CursedWheelController;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** Takes its definition from the placing item; usable only while cursed machines are enabled. */
public class CursedWheelBlock extends Block implements EntityBlock {

    public CursedWheelBlock(Properties properties) {
        super(properties);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CursedWheelBlockEntity(pos, state);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        if (level.getBlockEntity(pos) instanceof CursedWheelBlockEntity machine) {
            machine.applyDefinitionFromStack(stack);
        }
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        if (!ServerConfig.cursedMachinesEnabled()) {
            player.displayClientMessage(Component.translatable("error.gachaworks.feature_disabled"), true);
        } else if (level.getBlockEntity(pos) instanceof CursedWheelBlockEntity machine
                && player instanceof ServerPlayer serverPlayer) {
            CursedWheelController.open(serverPlayer, machine);
        }
        return InteractionResult.CONSUME;
    }
}
