/*
 * Gacha machine block spanning two positions. getStateForPlacement checks that there is room
 * above, and setPlacedBy then writes the upper half with the same tier and skin. A use on either
 * half resolves to the lower position and opens the machine screen for that block entity. Breaking
 * either half drops the machine item carrying the block entity's components and clears the partner
 * half. lowerPos maps an upper half to its lower one, and every method here that reaches the block
 * entity goes through it.
 */
package com.obdavo.gachaworks.block;

import com.obdavo.gachaworks.block.entity.GachaMachineBlockEntity;
import com.obdavo.gachaworks.machine.MachineSkin;
import com.obdavo.gachaworks.machine.MachineTier;
import com.obdavo.gachaworks.registry.GachaItems;
import com.obdavo.gachaworks.server.GachaMachineScreenController;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Two blocks tall. The lower half holds the block entity; the upper half only forwards use and
 * breaking to it. TIER and SKIN are kept on both halves by the block entity.
 */
public class GachaMachineBlock extends Block implements EntityBlock {
    /**
     * The vanilla two-half property; the default state below sets it to LOWER, so the placed block
     * is always the lower half.
     */
    public static final EnumProperty<DoubleBlockHalf> HALF = BlockStateProperties.DOUBLE_BLOCK_HALF;
    public static final EnumProperty<MachineTier> TIER = EnumProperty.create("tier", MachineTier.class);
    public static final EnumProperty<MachineSkin> SKIN = EnumProperty.create("skin", MachineSkin.class);

    public GachaMachineBlock(Properties properties) {
        super(properties);
        // getStateForPlacement returns this default, so every newly placed machine starts as WOOD
        // and RED on both halves.
        registerDefaultState(stateDefinition.any()
                .setValue(HALF, DoubleBlockHalf.LOWER)
                .setValue(TIER, MachineTier.WOOD)
                .setValue(SKIN, MachineSkin.RED));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // All three properties must be added here, or the setValue calls in the constructor throw
        // for an unknown property.
        builder.add(HALF, TIER, SKIN);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Only the lower half has a block entity; the upper position has none, which is why use
        // and breaking look it up at lowerPos.
        return state.getValue(HALF) == DoubleBlockHalf.LOWER ? new GachaMachineBlockEntity(pos, state) : null;
    }

    /** Refused when the block above is taken, so the upper half always fits. */
    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockPos pos = context.getClickedPos();
        Level level = context.getLevel();
        // pos.getY() + 1 is the upper half's Y and must stay below the exclusive top limit; for
        // example, with a limit of 320 a click at Y 318 places, while Y 319 returns null and
        // placement is refused.
        return pos.getY() + 1 < level.getMaxBuildHeight() && level.isEmptyBlock(pos.above()) ? defaultBlockState() : null;
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        // The upper half copies the placed state and changes only HALF, so TIER and SKIN match the
        // lower half from the start; UPDATE_ALL notifies neighbours and clients.
        level.setBlock(pos.above(), state.setValue(HALF, DoubleBlockHalf.UPPER), Block.UPDATE_ALL);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        // Works from either half because lowerPos turns an upper click into the lower position
        // that holds the block entity.
        if (level.getBlockEntity(lowerPos(pos, state)) instanceof GachaMachineBlockEntity machine
                && player instanceof ServerPlayer serverPlayer) {
            GachaMachineScreenController.open(serverPlayer, machine);
        }
        // CONSUME is returned even when no machine block entity was found.
        return InteractionResult.CONSUME;
    }

    /**
     * Breaking either half removes both. Outside creative, mined with the correct tool, the machine
     * drops as its item, carrying the definition and progress the block entity collects.
     */
    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        BlockPos lower = lowerPos(pos, state);
        if (!level.isClientSide()) {
            // Only one drop is made, at the lower position. Creative players and mining without
            // the right tool for this state give none.
            if (!player.isCreative() && player.hasCorrectToolForDrops(state) && level.getBlockEntity(lower) instanceof GachaMachineBlockEntity machine) {
                ItemStack drop = new ItemStack(GachaItems.GACHA_MACHINE.get());
                // The block entity's components are copied onto the new stack, so placing the
                // dropped item can bring back the definition and progress.
                drop.applyComponents(machine.collectComponents());
                popResource(level, lower, drop);
            }
            // The partner is the block above when the lower half was broken, and the lower half
            // when the upper one was broken.
            BlockPos other = lower.equals(pos) ? pos.above() : lower;
            // The partner is cleared only while it is still this block, so an unrelated block in
            // that spot is left alone.
            if (level.getBlockState(other).getBlock() == this) {
                // The partner is set to air with drops suppressed, so removing it adds no item
                // drop of its own.
                level.setBlock(other, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL | Block.UPDATE_SUPPRESS_DROPS);
            }
        }
        // super still runs for the half actually broken, and the state it returns is passed back
        // to the caller.
        return super.playerWillDestroy(level, pos, state, player);
    }

    private static BlockPos lowerPos(BlockPos pos, BlockState state) {
        // For example, an UPPER half at Y 65 maps to Y 64, and a LOWER half maps to itself.
        return state.getValue(HALF) == DoubleBlockHalf.UPPER ? pos.below() : pos;
    }
}
