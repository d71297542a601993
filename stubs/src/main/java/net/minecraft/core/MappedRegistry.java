// Stand-in for Minecraft's MappedRegistry: the working registry, entries kept in registration order.
package net.minecraft.core;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final HolderLookup.RegistryLookup<T> lookup = new HolderLookup.RegistryLookup<>() {
        @Override
        public ResourceKey<? extends Registry<? extends T>> key() {
            return key;
        }

        @Override
        public Optional<Holder.Reference<T>> get(ResourceKey<T> entryKey) {
            return getHolder(entryKey);
        }

        @Override
        public Stream<Holder.Reference<T>> listElements() {
            return byLocation.values().stream();
        }
    };

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    /** Adds an entry; an id can be registered once. */
    public synchronized Holder.Reference<T> register(ResourceKey<T> entryKey, T value) {
        // No freeze check: Minecraft's MappedRegistry refuses new entries once it is frozen, while
        // this stub accepts them at any time.
        if (byLocation.containsKey(entryKey.location())) {
            throw new IllegalStateException("Adding duplicate key '" + entryKey.location() + "' to registry " + key.location());
        }
        if (byValue.containsKey(value)) {
            throw new IllegalStateException("Adding duplicate value '" + value + "' to registry " + key.location());
        }
        Holder.Reference<T> reference = new Holder.Reference<>(entryKey, value);
        byLocation.put(entryKey.location(), reference);
        byValue.put(value, reference);
        return reference;
    }

    /** Stand-in: puts the registered entries {@code members} into {@code tag}. */
    public synchronized void bindTag(TagKey<T> tag, Collection<ResourceKey<T>> members) {
        members.forEach(member -> getHolder(member)
                .orElseThrow(() -> new IllegalStateException("Tag " + tag.location() + " names unregistered " + member))
                .bindTag(tag));
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    @Override
    public T get(ResourceLocation id) {
        Holder.Reference<T> reference = id == null ? null : byLocation.get(id);
        return reference == null ? null : reference.value();
    }

    @Override
    public T get(ResourceKey<T> entryKey) {
        return entryKey == null || !entryKey.isFor(key) ? null : get(entryKey.location());
    }

    @Override
    public ResourceLocation getKey(T value) {
        Holder.Reference<T> reference = byValue.get(value);
        return reference == null ? null : reference.key().location();
    }

    @Override
    public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> entryKey) {
        return entryKey.isFor(key) ? Optional.ofNullable(byLocation.get(entryKey.location())) : Optional.empty();
    }

    @Override
    public Set<ResourceLocation> keySet() {
        return Collections.unmodifiableSet(byLocation.keySet());
    }

    @Override
    public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        Set<Map.Entry<ResourceKey<T>, T>> entries = new LinkedHashSet<>();
        byLocation.values().forEach(reference -> entries.add(new AbstractMap.SimpleImmutableEntry<>(reference.key(), reference.value())));
        return Collections.unmodifiableSet(entries);
    }

    @Override
    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> reference = byValue.get(value);
        return reference != null ? reference : Holder.direct(value);
    }

    @Override
    public HolderLookup.RegistryLookup<T> asLookup() {
        return lookup;
    }

    @Override
    public int size() {
        return byLocation.size();
    }

    @Override
    public Iterator<T> iterator() {
        return byLocation.values().stream().map(Holder.Reference::value).iterator();
    }

    @Override
    public String toString() {
        return "Registry[" + key.location() + "]";
    }
}
