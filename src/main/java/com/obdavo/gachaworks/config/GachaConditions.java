/*
 * Registers the codec for DefaultMachinesEnabledCondition as gachaworks:default_machines_enabled
 * in the NeoForge condition codec registry. register must be given the mod event bus so the
 * deferred entry is added when registries fire.
 */
package com.obdavo.gachaworks.config;

import com.mojang.serialization.MapCodec;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.conditions.ICondition;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public final class GachaConditions {

    private static final DeferredRegister<MapCodec<? extends ICondition>> CONDITIONS =
            DeferredRegister.create(NeoForgeRegistries.Keys.CONDITION_CODECS, "gachaworks");

    static {
        // The static initializer runs when the class loads, so the entry is queued before
        // register(bus) can be called.
        CONDITIONS.register("default_machines_enabled", () -> DefaultMachinesEnabledCondition.CODEC);
    }

    private GachaConditions() {
    }

    public static void register(IEventBus bus) {
        CONDITIONS.register(bus);
    }
}
