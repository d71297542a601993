// Stand-in for NeoForge's DeferredHolder: a registry entry known by id before it is registered,
// bound to its value when its DeferredRegister registers it.
package net.neoforged.neoforge.registries;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    protected final ResourceKey<R> key;
    private volatile R value;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registryKey,
            ResourceLocation valueName) {
        return new DeferredHolder<>(ResourceKey.create(registryKey, valueName));
    }

    /**
     * Only this call sets the value here; NeoForge's holder instead looks its value up in the
     * registry by key.
     */
    void bind(R registered) {
        if (value != null && value != registered) throw new IllegalStateException(key + " is already bound");
        value = registered;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        return (T) value();
    }

    @Override
    public R value() {
        R current = value;
        // Throws IllegalStateException here, where NeoForge's holder throws NullPointerException
        // for an unbound value.
        if (current == null) {
            throw new IllegalStateException("Trying to access unbound value: " + key + " (not registered yet)");
        }
        return current;
    }

    @Override
    public boolean isBound() {
        return value != null;
    }

    @Override
    public Optional<ResourceKey<R>> unwrapKey() {
        return Optional.of(key);
    }

    public ResourceLocation getId() {
        return key.location();
    }

    public ResourceKey<R> getKey() {
        return key;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DeferredHolder<?, ?> holder && holder.key == key;
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return "DeferredHolder{" + key + "}";
    }
}
