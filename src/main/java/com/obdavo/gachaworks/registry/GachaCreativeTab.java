/*
 * Creates the mod's single creative tab and fills it when the game asks for tab contents.
 * onBuildTabContents ignores every other tab and adds the fixed chassis item and the optional
 * fortune board. It then reads each data-driven definition registry from the event's holder lookup
 * and adds one stack per definition id, tagged with that id through a data component. Machine and
 * capsule definitions are filtered one at a time through the server config, while a single switch
 * shows or hides both cursed kinds together.
 */
package com.obdavo.gachaworks.registry;

import com.obdavo.gachaworks.config.GachaFeatures;
import com.obdavo.gachaworks.config.ServerConfig;
import com.obdavo.gachaworks.data.GachaRegistries;

import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class GachaCreativeTab {
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "gachaworks");

    /**
     * This key must name the same id as the "main" registration below, because it is the only way
     * onBuildTabContents recognises this tab.
     */
    public static final ResourceKey<CreativeModeTab> MAIN_KEY = ResourceKey.create(
            Registries.CREATIVE_MODE_TAB,
            ResourceLocation.fromNamespaceAndPath("gachaworks", "main"));

    /**
     * The icon is a supplier, so the capsule item is read only when the tab needs its icon, after
     * item registration.
     */
    public static final Supplier<CreativeModeTab> MAIN = TABS.register("main", () -> CreativeModeTab.builder()
            .title(Component.translatable("itemGroup.gachaworks"))
            .icon(() -> new ItemStack(GachaItems.CAPSULE.get()))
            .build());

    private GachaCreativeTab() {
    }

    public static void register(final IEventBus bus) {
        TABS.register(bus);
    }

    public static void onBuildTabContents(final BuildCreativeModeTabContentsEvent event) {
        // The event fires for every tab, so any other tab returns here before any stacks are
        // added.
        if (!event.getTabKey().equals(MAIN_KEY)) {
            return;
        }

        event.accept(GachaItems.BROKEN_GACHA_CHASSIS.get());
        if (GachaFeatures.fortuneBoardEnabled()) {
            event.accept(GachaItems.FORTUNE_BOARD.get());
        }

        // Definitions live in data-driven registries, so they come from the lookup supplied with
        // the event rather than from static holders. If a registry is absent from the lookup,
        // ifPresent skips it and it adds nothing.
        HolderLookup.Provider holders = event.getParameters().holders();
        holders.lookup(GachaRegistries.MACHINE)
                .ifPresent(registry -> GachaVariantStacks.forDefinitions(
                                registry.listElementIds().map(ResourceKey::location).filter(ServerConfig::definitionEnabled),
                                GachaItems.GACHA_MACHINE.get(),
                                GachaComponents.MACHINE_DEFINITION.get())
                        .forEach(event::accept));
        holders.lookup(GachaRegistries.CAPSULE)
                .ifPresent(registry -> GachaVariantStacks.forDefinitions(
                                registry.listElementIds().map(ResourceKey::location).filter(ServerConfig::definitionEnabled),
                                GachaItems.CAPSULE.get(),
                                GachaComponents.CAPSULE_DEFINITION.get())
                        .forEach(event::accept));

        // Cursed definitions are not passed through ServerConfig.definitionEnabled; this global
        // switch alone decides whether any of them appear.
        if (ServerConfig.cursedMachinesEnabled()) {
            holders.lookup(GachaRegistries.CURSED_SLOT_MACHINE)
                    .ifPresent(registry -> GachaVariantStacks.forDefinitions(
                                    registry.listElementIds().map(ResourceKey::location),
                                    GachaItems.CURSED_SLOT_MACHINE.get(),
                                    GachaComponents.CURSED_SLOT_DEFINITION.get())
                            .forEach(event::accept));
            holders.lookup(GachaRegistries.CURSED_WHEEL)
                    .ifPresent(registry -> GachaVariantStacks.forDefinitions(
                                    registry.listElementIds().map(ResourceKey::location),
                                    GachaItems.CURSED_WHEEL.get(),
                                    GachaComponents.CURSED_WHEEL_DEFINITION.get())
                            .forEach(event::accept));
        }
    }
}
