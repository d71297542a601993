/*
 * Common entry point that the mod loader builds with the mod event bus and container. The
 * constructor hands the bus to each registry holder, subscribes the registry-creation and
 * payload-registration listeners, and registers the server config spec. It then registers a
 * DatapackCapsuleProvider with CapsuleProviders before logging startup.
 */
package com.obdavo.gachaworks;

import com.obdavo.gachaworks.config.GachaConditions;
import com.obdavo.gachaworks.config.ServerConfig;
import com.obdavo.gachaworks.core.CapsuleProviders;
import com.obdavo.gachaworks.data.DatapackCapsuleProvider;
import com.obdavo.gachaworks.data.GachaRegistries;
import com.obdavo.gachaworks.network.GachaPayloads;
import com.obdavo.gachaworks.registry.GachaBlockEntities;
import com.obdavo.gachaworks.registry.GachaBlocks;
import com.obdavo.gachaworks.registry.GachaComponents;
import com.obdavo.gachaworks.registry.GachaCreativeTab;
import com.obdavo.gachaworks.registry.GachaItems;
import com.obdavo.gachaworks.registry.GachaSounds;
import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;

import org.slf4j.Logger;

@Mod(GachaWorks.MOD_ID)
public final class GachaWorks {

    public static final String MOD_ID = "gachaworks";
    public static final Logger LOGGER = LogUtils.getLogger();

    public GachaWorks(final IEventBus modEventBus, final ModContainer modContainer) {
        GachaComponents.register(modEventBus);
        GachaBlocks.register(modEventBus);
        GachaBlockEntities.register(modEventBus);
        GachaItems.register(modEventBus);
        GachaSounds.register(modEventBus);
        GachaCreativeTab.register(modEventBus);
        GachaConditions.register(modEventBus);

        // addListener only subscribes; onNewRegistry and GachaPayloads.register run later, when
        // the bus posts their event types.
        modEventBus.addListener(GachaRegistries::onNewRegistry);
        modEventBus.addListener(GachaPayloads::register);
        // SERVER configs are loaded per world, so ServerConfig.SPEC values cannot be read while
        // this constructor runs.
        modContainer.registerConfig(ModConfig.Type.SERVER, ServerConfig.SPEC);

        CapsuleProviders.register(new DatapackCapsuleProvider());

        LOGGER.info("Loading GachaWorks");
    }
}
