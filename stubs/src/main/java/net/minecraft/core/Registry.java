// Stand-in for Minecraft's Registry: maps ids to values and back; MappedRegistry is the implementation.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface Registry<T> extends Iterable<T> {
    ResourceKey<? extends Registry<T>> key();

    T get(ResourceLocation id);

    T get(ResourceKey<T> key);

    ResourceLocation getKey(T value);

    Optional<Holder.Reference<T>> getHolder(ResourceKey<T> key);

    Set<ResourceLocation> keySet();

    Set<Map.Entry<ResourceKey<T>, T>> entrySet();

    Holder<T> wrapAsHolder(T value);

    HolderLookup.RegistryLookup<T> asLookup();

    default int size() {
        return keySet().size();
    }

    default Optional<T> getOptional(ResourceLocation id) {
        return Optional.ofNullable(get(id));
    }

    default boolean containsKey(ResourceLocation id) {
        return keySet().contains(id);
    }

    default boolean containsKey(ResourceKey<T> key) {
        return key.isFor(key()) && containsKey(key.location());
    }

    default Codec<T> byNameCodec() {
        return ResourceLocation.CODEC.comapFlatMap(
                id -> getOptional(id).map(DataResult::success)
                        .orElseGet(() -> DataResult.error(() -> "Unknown registry key in " + key() + ": " + id)),
                value -> {
                    // Encoding an unregistered value throws here, whereas Minecraft's byNameCodec
                    // returns an error result instead.
                    ResourceLocation id = getKey(value);
                    if (id == null) {
                        throw new IllegalStateException("Unregistered value in " + key() + ": " + value);
                    }
                    return id;
                });
    }

    static <T> T register(Registry<? super T> registry, String id, T value) {
        return register(registry, ResourceLocation.parse(id), value);
    }

    static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        return register(registry, ResourceKey.create(registry.key(), id), value);
    }

    static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        // Minecraft casts to its writable registry type and fails with ClassCastException, not
        // IllegalStateException.
        if (!(registry instanceof MappedRegistry<V> mapped)) {
            throw new IllegalStateException("Registry " + registry.key() + " is not writable");
        }
        mapped.register(key, value);
        return value;
    }
}
