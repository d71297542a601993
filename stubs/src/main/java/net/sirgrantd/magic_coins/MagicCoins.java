// Stand-in for the Magic Coins mod's entry class: it adds the three coin items. The game constructs
// it only when started with --mod magic_coins.
package net.sirgrantd.magic_coins;

import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod(MagicCoins.MOD_ID)
public final class MagicCoins {
    public static final String MOD_ID = "magic_coins";

    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MOD_ID);
    public static final DeferredItem<Item> SILVER_COIN = ITEMS.registerItem("silver_coin", Item::new);
    public static final DeferredItem<Item> GOLD_COIN = ITEMS.registerItem("gold_coin", Item::new);
    public static final DeferredItem<Item> CRYSTAL_COIN = ITEMS.registerItem("crystal_coin", Item::new);

    public MagicCoins(IEventBus modEventBus, ModContainer container) {
        ITEMS.register(modEventBus);
    }
}
