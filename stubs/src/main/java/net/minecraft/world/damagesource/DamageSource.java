// Stand-in for Minecraft's DamageSource: a damage type plus who caused it.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class DamageSource {
    private final Holder<DamageType> type;
    @Nullable
    private final ResourceKey<DamageType> key;
    @Nullable
    private final Entity causingEntity;
    @Nullable
    private final Entity directEntity;

    public DamageSource(Holder<DamageType> type, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
        this(type, type.unwrapKey().orElse(null), directEntity, causingEntity);
    }

    public DamageSource(Holder<DamageType> type) {
        this(type, null, null);
    }

    DamageSource(Holder<DamageType> type, @Nullable ResourceKey<DamageType> key, @Nullable Entity directEntity,
            @Nullable Entity causingEntity) {
        this.type = type;
        this.key = key;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public DamageType type() {
        return type.value();
    }

    public boolean is(ResourceKey<DamageType> other) {
        return other.equals(key);
    }

    public String getMsgId() {
        return type.value().msgId();
    }

    @Nullable
    public Entity getEntity() {
        return causingEntity;
    }

    public Component getLocalizedDeathMessage(LivingEntity victim) {
        String base = "death.attack." + getMsgId();
        // Only the causing entity selects the ".player" message here, whereas the game also names
        // the victim's last attacker and a custom-named weapon.
        return causingEntity != null
                ? Component.translatable(base + ".player", victim.getDisplayName(), causingEntity.getDisplayName())
                : Component.translatable(base, victim.getDisplayName());
    }

    @Override
    public String toString() {
        return "DamageSource (" + getMsgId() + ")";
    }
}
