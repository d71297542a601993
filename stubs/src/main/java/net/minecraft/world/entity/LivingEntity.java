// Stand-in for Minecraft's LivingEntity: health (max health from the MAX_HEALTH attribute and its
// modifiers), attributes, status effects ticking down, equipment, damage and death.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiPredicate;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    /**
     * The one place a death is announced: the host sets this to post NeoForge's LivingDeathEvent.
     * Returning true cancels the death (the entity stays as it is).
     */
    public static BiPredicate<LivingEntity, DamageSource> deathHook = (entity, source) -> false;

    private final Map<Attribute, AttributeInstance> attributes = new LinkedHashMap<>();
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    protected boolean dead;
    public int deathTime;
    @Nullable
    private DamageSource lastDamageSource;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        addAttribute(Attributes.MAX_HEALTH).setBaseValue(type.getDefaultMaxHealth() > 0 ? type.getDefaultMaxHealth() : 20.0D);
        addAttribute(Attributes.MOVEMENT_SPEED);
        addAttribute(Attributes.ATTACK_DAMAGE);
        addAttribute(Attributes.ARMOR);
        this.health = getMaxHealth();
    }

    private AttributeInstance addAttribute(Holder<Attribute> attribute) {
        AttributeInstance instance = new AttributeInstance(attribute, this::onAttributeUpdated);
        attributes.put(attribute.value(), instance);
        return instance;
    }

    /** Max health falling below the current health lowers the health with it. */
    protected void onAttributeUpdated(AttributeInstance instance) {
        if (instance.getAttribute().value() == Attributes.MAX_HEALTH.value() && health > getMaxHealth()) {
            health = getMaxHealth();
        }
    }

    @Nullable
    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.get(attribute.value());
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        AttributeInstance instance = getAttribute(attribute);
        // An attribute not added in the constructor gives its registered default here, while
        // Minecraft throws an IllegalArgumentException for an attribute the entity type lacks.
        return instance != null ? instance.getValue() : attribute.value().getDefaultValue();
    }

    // ---- health ----

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(health, getMaxHealth()));
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public void heal(float amount) {
        if (getHealth() > 0.0F) {
            setHealth(getHealth() + amount);
        }
    }

    public boolean isDeadOrDying() {
        return health <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && health > 0.0F;
    }

    /** Takes the amount off health (no armour or resistance); dies when health reaches zero. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Unlike Minecraft, there is no invulnerability check on the source and no hurt cooldown,
        // so a positive hit right after another still lands in full.
        if (level().isClientSide() || isRemoved() || isDeadOrDying() || amount <= 0.0F) {
            return false;
        }
        lastDamageSource = source;
        setHealth(getHealth() - amount);
        if (isDeadOrDying()) {
            die(source);
        }
        return true;
    }

    @Override
    public void kill() {
        hurt(damageSources().genericKill(), Float.MAX_VALUE);
    }

    public void die(DamageSource source) {
        if (isRemoved() || dead) {
            return;
        }
        if (deathHook.test(this, source)) {
            return;
        }
        // Minecraft's die also drops death loot and credits the killer, while here only the flag
        // is set and onDeath runs.
        dead = true;
        onDeath(source);
    }

    /** What dying does beyond being dead: players announce it and drop their inventory. */
    protected void onDeath(DamageSource source) {
    }

    public boolean isDead() {
        return dead;
    }

    @Override
    public void tick() {
        super.tick();
        if (isDeadOrDying()) {
            if (!dead) {
                // Health brought to zero by setHealth alone still counts as a death here, using
                // the last damage source or a generic one; Minecraft's tick only runs the dying
                // countdown in that case and never calls die.
                die(lastDamageSource != null ? lastDamageSource : damageSources().generic());
            }
            tickDeath();
            return;
        }
        tickEffects();
    }

    /** A dead mob disappears after 20 ticks; players wait for their respawn. */
    protected void tickDeath() {
        deathTime++;
        if (deathTime >= 20 && !level().isClientSide() && !(this instanceof net.minecraft.world.entity.player.Player)) {
            remove(RemovalReason.KILLED);
        }
    }

    // ---- effects ----

    public boolean addEffect(MobEffectInstance instance) {
        return addEffect(instance, null);
    }

    public boolean addEffect(MobEffectInstance instance, @Nullable Entity source) {
        MobEffect effect = instance.getEffect().value();
        MobEffectInstance existing = activeEffects.get(effect);
        // No canBeAffected check runs first, unlike Minecraft, so any living entity accepts any
        // effect.
        if (existing == null) {
            activeEffects.put(effect, instance);
            effect.onEffectStarted(this, instance.getAmplifier());
            effect.addAttributeModifiers(this, instance.getAmplifier());
            return true;
        }
        if (existing.update(instance)) {
            effect.addAttributeModifiers(this, existing.getAmplifier());
            return true;
        }
        return false;
    }

    @Nullable
    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return activeEffects.get(effect.value());
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        MobEffectInstance removed = activeEffects.remove(effect.value());
        if (removed != null) {
            effect.value().removeAttributeModifiers(this);
            return true;
        }
        return false;
    }

    public boolean removeAllEffects() {
        if (activeEffects.isEmpty()) {
            return false;
        }
        for (MobEffect effect : List.copyOf(activeEffects.keySet())) {
            activeEffects.remove(effect);
            effect.removeAttributeModifiers(this);
        }
        return true;
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return List.copyOf(activeEffects.values());
    }

    protected void tickEffects() {
        for (MobEffectInstance instance : List.copyOf(activeEffects.values())) {
            MobEffect effect = instance.getEffect().value();
            if (activeEffects.get(effect) != instance) {
                continue;
            }
            if (!instance.tick(this, () -> { }) && activeEffects.get(effect) == instance) {
                activeEffects.remove(effect);
                effect.removeAttributeModifiers(this);
            }
            if (isDeadOrDying()) {
                return;
            }
        }
    }

    // ---- equipment ----

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return getItemBySlot(EquipmentSlot.OFFHAND);
    }

    // ---- saving ----

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // DeathTime is not written, unlike Minecraft, so a reloaded dying entity counts its death
        // again from 0.
        tag.putFloat("Health", health);
        ListTag effects = new ListTag();
        for (MobEffectInstance instance : activeEffects.values()) {
            effects.add(instance.save());
        }
        tag.put("active_effects", effects);
        ListTag saved = new ListTag();
        for (AttributeInstance instance : attributes.values()) {
            CompoundTag entry = instance.save();
            entry.putString("id", String.valueOf(BuiltInRegistries.ATTRIBUTE.getKey(instance.getAttribute().value())));
            saved.add(entry);
        }
        tag.put("attributes", saved);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        for (Tag element : tag.getList("attributes", Tag.TAG_COMPOUND)) {
            CompoundTag entry = (CompoundTag) element;
            ResourceLocation id = ResourceLocation.tryParse(entry.getString("id"));
            Attribute attribute = id == null ? null : BuiltInRegistries.ATTRIBUTE.get(id);
            AttributeInstance instance = attribute == null ? null : attributes.get(attribute);
            if (instance != null) {
                instance.load(entry);
            }
        }
        removeAllEffects();
        List<MobEffectInstance> loaded = new ArrayList<>();
        for (Tag element : tag.getList("active_effects", Tag.TAG_COMPOUND)) {
            MobEffectInstance instance = MobEffectInstance.load((CompoundTag) element);
            if (instance != null) {
                loaded.add(instance);
            }
        }
        loaded.forEach(this::addEffect);
        if (tag.contains("Health")) {
            setHealth(tag.getFloat("Health"));
        }
        dead = isDeadOrDying();
    }
}
