/*
 * Registers the mod's six items under "gachaworks": a standalone capsule and a block item for each
 * of the five blocks. Two of the block items are plain and three use custom subclasses. The
 * factories capture the matching GachaBlocks holder and call get() only when the item is built
 * during registration, which runs after block registration.
 */
package com.obdavo.gachaworks.registry;

import com.obdavo.gachaworks.item.CursedSlotMachineItem;
import com.obdavo.gachaworks.item.CursedWheelItem;
import com.obdavo.gachaworks.item.GachaCapsuleItem;
import com.obdavo.gachaworks.item.MachineBlockItem;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class GachaItems {
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("gachaworks");

    public static final DeferredItem<GachaCapsuleItem> CAPSULE = ITEMS.registerItem("capsule",
            GachaCapsuleItem::new,
            new Item.Properties());

    /**
     * Uses a custom item class rather than registerSimpleBlockItem. The creative tab hands out
     * copies of it that carry a machine definition id component.
     */
    public static final DeferredItem<MachineBlockItem> GACHA_MACHINE = ITEMS.registerItem("gacha_machine",
            properties -> new MachineBlockItem(GachaBlocks.GACHA_MACHINE.get(), properties),
            new Item.Properties());

    /**
     * registerSimpleBlockItem takes the item id from the block holder, so this item is named
     * broken_gacha_chassis.
     */
    public static final DeferredItem<BlockItem> BROKEN_GACHA_CHASSIS =
            ITEMS.registerSimpleBlockItem(GachaBlocks.BROKEN_GACHA_CHASSIS);

    public static final DeferredItem<CursedSlotMachineItem> CURSED_SLOT_MACHINE =
            ITEMS.registerItem("cursed_slot_machine",
                    properties -> new CursedSlotMachineItem(GachaBlocks.CURSED_SLOT_MACHINE.get(), properties),
                    new Item.Properties());

    public static final DeferredItem<CursedWheelItem> CURSED_WHEEL =
            ITEMS.registerItem("cursed_wheel",
                    properties -> new CursedWheelItem(GachaBlocks.CURSED_WHEEL.get(), properties),
                    new Item.Properties());

    public static final DeferredItem<BlockItem> FORTUNE_BOARD =
            ITEMS.registerSimpleBlockItem(GachaBlocks.FORTUNE_BOARD);

    private GachaItems() {
    }

    public static void register(final IEventBus bus) {
        ITEMS.register(bus);
    }
}
