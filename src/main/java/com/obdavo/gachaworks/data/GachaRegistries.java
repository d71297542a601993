/*
 * Declares the registry keys, all in the gachaworks namespace, for the five definition types and
 * registers each as a datapack registry. The same codec is used for loading and for network sync,
 * so every rule a codec checks runs on both paths.
 */
package com.obdavo.gachaworks.data;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.DataPackRegistryEvent;

public final class GachaRegistries {
    public static final ResourceKey<Registry<MachineDefinition>> MACHINE =
            key("machine");
    public static final ResourceKey<Registry<CapsuleDefinition>> CAPSULE =
            key("capsule");
    public static final ResourceKey<Registry<RewardPoolDefinition>> REWARD_POOL =
            key("reward_pool");
    public static final ResourceKey<Registry<CursedSlotMachineDefinition>> CURSED_SLOT_MACHINE =
            key("cursed_slot_machine");
    public static final ResourceKey<Registry<CursedWheelDefinition>> CURSED_WHEEL =
            key("cursed_wheel");

    private GachaRegistries() {
    }

    /**
     * Builds a registry key such as gachaworks:machine from the given path.
     */
    private static <T> ResourceKey<Registry<T>> key(String path) {
        return ResourceKey.createRegistryKey(
                ResourceLocation.fromNamespaceAndPath("gachaworks", path));
    }

    /**
     * Must run while NeoForge fires DataPackRegistryEvent.NewRegistry; the first codec reads
     * datapack files and the second is used for network sync.
     */
    public static void onNewRegistry(DataPackRegistryEvent.NewRegistry event) {
        // Each registry gets a network codec so its entries are synchronised to clients.
        event.dataPackRegistry(MACHINE, MachineDefinition.CODEC, MachineDefinition.CODEC);
        event.dataPackRegistry(CAPSULE, CapsuleDefinition.CODEC, CapsuleDefinition.CODEC);
        event.dataPackRegistry(REWARD_POOL, RewardPoolDefinition.CODEC,
                RewardPoolDefinition.CODEC);
        event.dataPackRegistry(CURSED_SLOT_MACHINE, CursedSlotMachineDefinition.CODEC,
                CursedSlotMachineDefinition.CODEC);
        // CursedWheelDefinition.CODEC validates in both directions, so a wheel that breaks its
        // rules can neither load nor be sent to clients.
        event.dataPackRegistry(CURSED_WHEEL, CursedWheelDefinition.CODEC,
                CursedWheelDefinition.CODEC);
    }
}
