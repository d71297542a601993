// Stand-in for NeoForge's RegisterEvent: posted on each mod bus once per registry, when entries
// of that registry may be registered.
package net.neoforged.neoforge.registries;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterEvent extends Event implements IModBusEvent {
    private final ResourceKey<? extends Registry<?>> registryKey;
    private final Registry<?> registry;

    public RegisterEvent(ResourceKey<? extends Registry<?>> registryKey, Registry<?> registry) {
        this.registryKey = registryKey;
        this.registry = registry;
    }

    // Stand-in: posts a RegisterEvent on the bus for each registry, in the given order, finding
    // each registry in BuiltInRegistries.REGISTRY.
    public static void postAll(IEventBus modBus, List<ResourceKey<? extends Registry<?>>> order) {
        Registry<?> conditionCodecs = NeoForgeRegistries.CONDITION_SERIALIZERS; // adds NeoForge's registries
        for (ResourceKey<? extends Registry<?>> key : order) {
            Registry<?> registry = key.equals(NeoForgeRegistries.Keys.CONDITION_CODECS)
                    ? conditionCodecs : BuiltInRegistries.REGISTRY.get(key.location());
            if (registry == null) throw new IllegalArgumentException("No registry " + key.location());
            modBus.post(new RegisterEvent(key, registry));
        }
    }

    public ResourceKey<? extends Registry<?>> getRegistryKey() {
        return registryKey;
    }

    @SuppressWarnings("unchecked")
    public <T> void register(ResourceKey<? extends Registry<T>> key, ResourceLocation name, Supplier<T> valueSupplier) {
        if (registryKey.equals(key)) {
            Registry.register((Registry<T>) registry, name, valueSupplier.get());
        }
    }
}
