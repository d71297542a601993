/*
 * Registers two sound events, crank and cursed_slot_bust, under "gachaworks". The register is
 * private, so other code reaches the sounds only through the public holders after register(bus)
 * has been called.
 */
package com.obdavo.gachaworks.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class GachaSounds {
    private static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(Registries.SOUND_EVENT, "gachaworks");

    /**
     * With a variable range, the distance at which the sound is heard scales with the volume it is
     * played at instead of staying fixed.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> CRANK = SOUNDS.register("crank",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("gachaworks", "crank")));

    public static final DeferredHolder<SoundEvent, SoundEvent> CURSED_SLOT_BUST = SOUNDS.register("cursed_slot_bust",
            () -> SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("gachaworks", "cursed_slot_bust")));

    private GachaSounds() {
    }

    public static void register(final IEventBus bus) {
        SOUNDS.register(bus);
    }
}
