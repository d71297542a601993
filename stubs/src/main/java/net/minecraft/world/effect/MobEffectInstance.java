// Stand-in for Minecraft's MobEffectInstance: an effect with duration, amplifier and display flags.
package net.minecraft.world.effect;

import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public class MobEffectInstance implements Comparable<MobEffectInstance> {
    public static final int INFINITE_DURATION = -1;

    private final Holder<MobEffect> effect;
    private int duration;
    private int amplifier;
    private boolean ambient;
    private boolean visible;
    private boolean showIcon;

    public MobEffectInstance(Holder<MobEffect> effect) {
        this(effect, 0, 0);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration) {
        this(effect, duration, 0);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier) {
        this(effect, duration, amplifier, false, true);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this(effect, duration, amplifier, ambient, visible, visible);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = Math.max(0, Math.min(amplifier, 255));
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
    }

    public MobEffectInstance(MobEffectInstance other) {
        this(other.effect, other.duration, other.amplifier, other.ambient, other.visible, other.showIcon);
    }

    public Holder<MobEffect> getEffect() {
        return effect;
    }

    public int getDuration() {
        return duration;
    }

    public int getAmplifier() {
        return amplifier;
    }

    public boolean showIcon() {
        return showIcon;
    }

    public boolean isInfiniteDuration() {
        return duration == INFINITE_DURATION;
    }

    public String getDescriptionId() {
        return effect.value().getDescriptionId();
    }

    /**
     * Merges a new application of the same effect: a higher amplifier replaces this one, an equal
     * amplifier with a longer duration extends it. Returns whether anything changed.
     */
    public boolean update(MobEffectInstance other) {
        // A weaker application that outlasts this one is dropped here, while Minecraft keeps it as
        // a hidden effect that takes over once this one ends.
        boolean changed = false;
        if (other.amplifier > amplifier) {
            amplifier = other.amplifier;
            duration = other.duration;
            changed = true;
        } else if (other.amplifier == amplifier && isShorterDurationThan(other)) {
            duration = other.duration;
            changed = true;
        }
        // Copies any differing ambient flag, while Minecraft turns ambient on only together with
        // an amplifier or duration change.
        if (other.ambient != ambient) {
            ambient = other.ambient;
            changed = true;
        }
        if (other.visible != visible) {
            visible = other.visible;
            changed = true;
        }
        if (other.showIcon != showIcon) {
            showIcon = other.showIcon;
            changed = true;
        }
        return changed;
    }

    private boolean isShorterDurationThan(MobEffectInstance other) {
        return !isInfiniteDuration() && (duration < other.duration || other.isInfiniteDuration());
    }

    /** Applies the effect for this tick and counts the duration down; false once it has run out. */
    public boolean tick(LivingEntity entity, Runnable onExpiry) {
        if (!isInfiniteDuration() && duration <= 0) {
            return false;
        }
        MobEffect value = effect.value();
        // Passes the duration even when it is infinite, where Minecraft passes the entity's tick
        // count; with -1, an interval above one never divides it, so an infinite poison or wither
        // never acts here.
        boolean apply = value.isInstantenous() ? duration >= 1 : value.shouldApplyEffectTickThisTick(duration, amplifier);
        if (apply && !value.applyEffectTick(entity, amplifier)) {
            onExpiry.run();
            return false;
        }
        if (!isInfiniteDuration()) {
            duration--;
        }
        return isInfiniteDuration() || duration > 0;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", String.valueOf(BuiltInRegistries.MOB_EFFECT.getKey(effect.value())));
        tag.putInt("amplifier", amplifier);
        tag.putInt("duration", duration);
        tag.putBoolean("ambient", ambient);
        tag.putBoolean("show_particles", visible);
        tag.putBoolean("show_icon", showIcon);
        return tag;
    }

    @Nullable
    public static MobEffectInstance load(CompoundTag tag) {
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("id"));
        MobEffect value = id == null ? null : BuiltInRegistries.MOB_EFFECT.get(id);
        if (value == null) {
            return null;
        }
        return new MobEffectInstance(BuiltInRegistries.MOB_EFFECT.wrapAsHolder(value), tag.getInt("duration"),
                tag.getInt("amplifier"), tag.getBoolean("ambient"), tag.getBoolean("show_particles"), tag.getBoolean("show_icon"));
    }

    @Override
    public int compareTo(MobEffectInstance other) {
        // Orders by duration alone, longest first, while Minecraft's ordering also weighs ambience
        // and effect colour.
        return Integer.compare(other.duration, duration);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MobEffectInstance other && duration == other.duration && amplifier == other.amplifier
                && ambient == other.ambient && visible == other.visible && showIcon == other.showIcon
                && effect.value() == other.effect.value();
    }

    @Override
    public int hashCode() {
        return Objects.hash(effect.value(), duration, amplifier, ambient, visible, showIcon);
    }

    @Override
    public String toString() {
        String name = getDescriptionId();
        return (amplifier > 0 ? name + " x " + (amplifier + 1) : name) + ", Duration: "
                + (isInfiniteDuration() ? "infinite" : duration);
    }
}
