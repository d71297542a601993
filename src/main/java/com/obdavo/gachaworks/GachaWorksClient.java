/*
 * Client-only entry point, built only on the physical client because of dist = CLIENT. It
 * subscribes the creative tab content builder and a client setup hook that registers the item
 * model properties for machines and capsules.
 */
package com.obdavo.gachaworks;

import com.obdavo.gachaworks.client.item.CapsuleItemModelProperties;
import com.obdavo.gachaworks.client.item.MachineItemModelProperties;
import com.obdavo.gachaworks.registry.GachaCreativeTab;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;

@Mod(value = GachaWorks.MOD_ID, dist = Dist.CLIENT)
public final class GachaWorksClient {

    public GachaWorksClient(final IEventBus modEventBus, final ModContainer modContainer) {
        GachaWorks.LOGGER.debug("Initializing client presentation");
        modEventBus.addListener(GachaCreativeTab::onBuildTabContents);
        modEventBus.addListener(GachaWorksClient::onClientSetup);
    }

    private static void onClientSetup(FMLClientSetupEvent event) {
        // enqueueWork defers both registrations to the main thread, because FMLClientSetupEvent
        // handlers may run in parallel with other mods.
        event.enqueueWork(() -> {
            MachineItemModelProperties.register();
            CapsuleItemModelProperties.register();
        });
    }
}
