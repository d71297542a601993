/*
 * Declares the mod's item stack component types in one deferred register. Four hold definition ids
 * as resource locations; the others hold machine progress, the source machine and a double chance.
 * Each goes through the private register helper, which builds the type with both a persistent
 * codec and a network stream codec. The holders can only be read with get() after register(bus)
 * has attached the register and registration has run.
 */
package com.obdavo.gachaworks.registry;

import com.mojang.serialization.Codec;
import com.obdavo.gachaworks.machine.MachineProgress;
import com.obdavo.gachaworks.machine.SourceMachine;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Item stack components. Every one is saved with the stack and synced to clients.
 */
public final class GachaComponents {
    /**
     * Component ids become gachaworks:<name>, for example gachaworks:cursed_slot_definition, which
     * is the key the tests' give commands write.
     */
    private static final DeferredRegister<DataComponentType<?>> COMPONENTS =
            DeferredRegister.create(Registries.DATA_COMPONENT_TYPE, "gachaworks");

    /**
     * The definition components hold plain registry ids; for example, a capsule stack's
     * CAPSULE_DEFINITION reads gwtest:free_spin in the tests.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<ResourceLocation>> CAPSULE_DEFINITION =
            register("capsule_definition", ResourceLocation.CODEC, ResourceLocation.STREAM_CODEC);
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<ResourceLocation>> MACHINE_DEFINITION =
            register("machine_definition", ResourceLocation.CODEC, ResourceLocation.STREAM_CODEC);
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<ResourceLocation>> CURSED_SLOT_DEFINITION =
            register("cursed_slot_definition", ResourceLocation.CODEC, ResourceLocation.STREAM_CODEC);
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<ResourceLocation>> CURSED_WHEEL_DEFINITION =
            register("cursed_wheel_definition", ResourceLocation.CODEC, ResourceLocation.STREAM_CODEC);
    /**
     * Progress is stored on the stack as well, which is how a broken machine's item keeps the data
     * its block entity collected.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<MachineProgress>> MACHINE_PROGRESS =
            register("machine_progress", MachineProgress.CODEC, MachineProgress.STREAM_CODEC);
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<SourceMachine>> SOURCE_MACHINE =
            register("source_machine", SourceMachine.CODEC, SourceMachine.STREAM_CODEC);
    /**
     * Stored as a boxed Double, so readers get null when it is absent, which GachaCapsuleItem
     * treats as 0.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Double>> EXTRA_SPIN_CHANCE =
            register("extra_spin_chance", Codec.DOUBLE, ByteBufCodecs.DOUBLE);

    private GachaComponents() {
    }

    /**
     * This overload builds and registers one component; the public register(IEventBus) below
     * attaches the whole register.
     */
    private static <T> DeferredHolder<DataComponentType<?>, DataComponentType<T>> register(String name, Codec<T> codec,
            StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec) {
        // persistent saves the value with the stack through the codec, and networkSynchronized
        // sends it to clients with the stream codec.
        return COMPONENTS.register(name, () -> DataComponentType.<T>builder()
                .persistent(codec)
                .networkSynchronized(streamCodec)
                .build());
    }

    /**
     * Pass the mod event bus; until it fires, every holder above is unbound.
     */
    public static void register(final IEventBus bus) {
        // Call this once, while the mod is being constructed.
        COMPONENTS.register(bus);
    }
}
