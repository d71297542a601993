/*
 * Declares the four block entity types that the mod's machine blocks use, registering each under
 * the "gachaworks" namespace with a factory for its block entity and the one block it is valid
 * for. Nothing is built when the class loads. Each supplier runs only when the block entity type
 * registry is filled, and reads its block through a GachaBlocks holder, so those holders must be
 * bound by then. register hooks this register onto the mod event bus.
 */
package com.obdavo.gachaworks.registry;

import com.obdavo.gachaworks.block.entity.CursedSlotMachineBlockEntity;
import com.obdavo.gachaworks.block.entity.CursedWheelBlockEntity;
import com.obdavo.gachaworks.block.entity.FortuneBoardBlockEntity;
import com.obdavo.gachaworks.block.entity.GachaMachineBlockEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class GachaBlockEntities {
    /**
     * Every holder below comes from this register and stays empty until register(bus) has been
     * called and registration has run.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "gachaworks");

    /**
     * build(null) gives no data-fixer type, so saved data for these block entities is not passed
     * through data fixing.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<GachaMachineBlockEntity>> GACHA_MACHINE =
            BLOCK_ENTITIES.register("gacha_machine", () -> BlockEntityType.Builder
                    .of(GachaMachineBlockEntity::new, GachaBlocks.GACHA_MACHINE.get())
                    .build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CursedSlotMachineBlockEntity>> CURSED_SLOT_MACHINE =
            BLOCK_ENTITIES.register("cursed_slot_machine", () -> BlockEntityType.Builder
                    .of(CursedSlotMachineBlockEntity::new, GachaBlocks.CURSED_SLOT_MACHINE.get())
                    .build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CursedWheelBlockEntity>> CURSED_WHEEL =
            BLOCK_ENTITIES.register("cursed_wheel", () -> BlockEntityType.Builder
                    .of(CursedWheelBlockEntity::new, GachaBlocks.CURSED_WHEEL.get())
                    .build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FortuneBoardBlockEntity>> FORTUNE_BOARD =
            BLOCK_ENTITIES.register("fortune_board", () -> BlockEntityType.Builder
                    .of(FortuneBoardBlockEntity::new, GachaBlocks.FORTUNE_BOARD.get())
                    .build(null));

    private GachaBlockEntities() {
    }

    public static void register(final IEventBus bus) {
        BLOCK_ENTITIES.register(bus);
    }
}
