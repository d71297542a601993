// Stand-in for NeoForge's DataPackRegistryEvent: mods declare datapack registries with the codecs
// the game decodes their JSON entries (and syncs them) with.
package net.neoforged.neoforge.registries;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import com.mojang.serialization.Codec;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public abstract class DataPackRegistryEvent extends Event implements IModBusEvent {
    // Stand-in: one declared datapack registry.
    public record DataPackRegistry<T>(ResourceKey<Registry<T>> key, Codec<T> codec, @Nullable Codec<T> networkCodec) {
    }

    public static final class NewRegistry extends DataPackRegistryEvent {
        private final List<DataPackRegistry<?>> registries = new ArrayList<>();

        public <T> void dataPackRegistry(ResourceKey<Registry<T>> key, Codec<T> codec) {
            dataPackRegistry(key, codec, null);
        }

        public <T> void dataPackRegistry(ResourceKey<Registry<T>> key, Codec<T> codec, @Nullable Codec<T> networkCodec) {
            for (DataPackRegistry<?> existing : registries) {
                if (existing.key().equals(key)) {
                    throw new IllegalArgumentException("Datapack registry " + key.location() + " declared twice");
                }
            }
            registries.add(new DataPackRegistry<>(key, codec, networkCodec));
        }

        // Stand-in: the registries declared so far, in order.
        public List<DataPackRegistry<?>> getRegistries() {
            return List.copyOf(registries);
        }
    }
}
