// Stand-in for Minecraft's DamageSources: builds damage sources from the damage type registry. A
// type the registries lack (no vanilla damage types are loaded) gets a plain type named after its key.
package net.minecraft.world.damagesource;

import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;

public class DamageSources {
    @Nullable
    private final RegistryAccess registries;

    public DamageSources(@Nullable RegistryAccess registries) {
        this.registries = registries;
    }

    public DamageSource source(ResourceKey<DamageType> key) {
        return source(key, null, null);
    }

    public DamageSource source(ResourceKey<DamageType> key, @Nullable Entity entity) {
        return source(key, entity, entity);
    }

    public DamageSource source(ResourceKey<DamageType> key, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
        return new DamageSource(holder(key), key, directEntity, causingEntity);
    }

    /**
     * A missing key or a null registry access yields a new direct type named after the key path,
     * with zero exhaustion, while Minecraft's DamageSources throws when a damage type is missing.
     */
    private Holder<DamageType> holder(ResourceKey<DamageType> key) {
        Optional<? extends Registry<DamageType>> registry = registries == null
                ? Optional.empty() : registries.registry(Registries.DAMAGE_TYPE);
        DamageType type = registry.map(found -> found.get(key)).orElse(null);
        if (type != null) {
            return registry.get().wrapAsHolder(type);
        }
        return Holder.direct(new DamageType(key.location().getPath(), 0.0F));
    }

    public DamageSource generic() {
        return source(DamageTypes.GENERIC);
    }

    public DamageSource genericKill() {
        return source(DamageTypes.GENERIC_KILL);
    }

    public DamageSource magic() {
        return source(DamageTypes.MAGIC);
    }

    public DamageSource wither() {
        return source(DamageTypes.WITHER);
    }
}
