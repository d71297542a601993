/*
 * Registers the mod's five blocks and their physical properties (hardness, blast resistance,
 * sound, map color) under "gachaworks". Each entry pairs a block constructor with a Properties
 * chain. GachaItems and GachaBlockEntities read these holders, so register(bus) must be called
 * before the holders resolve.
 */
package com.obdavo.gachaworks.registry;

import com.obdavo.gachaworks.block.CursedSlotMachineBlock;
import com.obdavo.gachaworks.block.CursedWheelBlock;
import com.obdavo.gachaworks.block.FortuneBoardBlock;
import com.obdavo.gachaworks.block.GachaMachineBlock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class GachaBlocks {
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("gachaworks");

    /**
     * noOcclusion keeps neighbouring faces rendered behind this block's model. The light lambda
     * ignores the state, so the block gives light level 4 in every state.
     */
    public static final DeferredBlock<GachaMachineBlock> GACHA_MACHINE = BLOCKS.registerBlock("gacha_machine", GachaMachineBlock::new, BlockBehaviour.Properties.of()
            .mapColor(MapColor.COLOR_GRAY)
            .strength(5.0F, 6.0F)
            .sound(SoundType.METAL)
            .requiresCorrectToolForDrops()
            .noOcclusion()
            .lightLevel(state -> 4));

    /**
     * A plain Block with no behaviour of its own. Because of requiresCorrectToolForDrops, it drops
     * nothing unless it is mined with a suitable tool.
     */
    public static final DeferredBlock<Block> BROKEN_GACHA_CHASSIS = BLOCKS.registerBlock("broken_gacha_chassis", Block::new, BlockBehaviour.Properties.of()
            .mapColor(MapColor.COLOR_GRAY)
            .strength(2.5F, 6.0F)
            .sound(SoundType.METAL)
            .requiresCorrectToolForDrops());

    /**
     * Hardness -1 makes the block unbreakable by players, and resistance 1200 lets it survive
     * explosions. PushReaction.BLOCK stops pistons from moving it, and noLootTable means it drops
     * nothing.
     */
    public static final DeferredBlock<CursedSlotMachineBlock> CURSED_SLOT_MACHINE =
            BLOCKS.registerBlock("cursed_slot_machine", CursedSlotMachineBlock::new, BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BLACK)
                    .strength(-1.0F, 1200.0F)
                    .sound(SoundType.NETHERITE_BLOCK)
                    .pushReaction(PushReaction.BLOCK)
                    .noLootTable());

    /**
     * Uses the same unbreakable, unmovable, loot-free settings as the cursed slot machine.
     */
    public static final DeferredBlock<CursedWheelBlock> CURSED_WHEEL =
            BLOCKS.registerBlock("cursed_wheel", CursedWheelBlock::new, BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BLACK)
                    .strength(-1.0F, 1200.0F)
                    .sound(SoundType.NETHERITE_BLOCK)
                    .pushReaction(PushReaction.BLOCK)
                    .noLootTable());

    /**
     * This block has no requiresCorrectToolForDrops, so whether it drops does not depend on the
     * tool used.
     */
    public static final DeferredBlock<FortuneBoardBlock> FORTUNE_BOARD =
            BLOCKS.registerBlock("fortune_board", FortuneBoardBlock::new, BlockBehaviour.Properties.of()
                    .mapColor(MapColor.GOLD)
                    .strength(2.0F, 6.0F)
                    .sound(SoundType.WOOD));

    private GachaBlocks() {
    }

    public static void register(final IEventBus bus) {
        BLOCKS.register(bus);
    }
}
