/*
 * Shared base for blocks whose block entity is one known class, given to the constructor as
 * machineType. On placement it hands the placing stack to the subclass's applyDefinition, so the
 * machine takes its definition from the item. On an empty-hand use it works only on the server.
 * There it either tells the player that cursed machines are switched off or passes the player to
 * the subclass's open. Both paths check and cast the block entity through machineType, so a
 * missing or different block entity is passed over without error.
 */
package com.obdavo.gachaworks.block;

import com.obdavo.gachaworks.config.ServerConfig;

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

/** A cursed machine takes its definition from the placing item and is usable only while cursed machines are enabled. */
abstract class CursedMachineBlock<T extends BlockEntity> extends Block implements EntityBlock {
    private final Class<T> machineType;

    CursedMachineBlock(Properties properties, Class<T> machineType) {
        super(properties);
        this.machineType = machineType;
    }

    abstract void applyDefinition(T machine, ItemStack stack);

    abstract void open(ServerPlayer player, T machine);

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        // If the position holds no block entity of machineType, nothing is applied and the stack's
        // definition is lost for this block.
        if (machineType.isInstance(level.getBlockEntity(pos))) {
            applyDefinition(machineType.cast(level.getBlockEntity(pos)), stack);
        }
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The client answers SUCCESS at once without reading the config; the enable check and the
        // opening happen only in the server branch below.
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        // The config check comes before the block entity check, so a disabled machine always
        // answers with the action-bar message (the true flag), whatever entity sits there.
        if (!ServerConfig.cursedMachinesEnabled()) {
            player.displayClientMessage(Component.translatable("error.gachaworks.feature_disabled"), true);
        } else if (machineType.isInstance(level.getBlockEntity(pos)) && player instanceof ServerPlayer serverPlayer) {
            open(serverPlayer, machineType.cast(level.getBlockEntity(pos)));
        }
        // CONSUME is returned on the server in every case, whether the machine opened, was
        // disabled or had no matching block entity.
        return InteractionResult.CONSUME;
    }
}
