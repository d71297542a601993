// Stand-in for Minecraft's AttributeInstance: one entity's base value of an attribute plus its
// modifiers; the value adds, then multiplies by base, then multiplies the total.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

public class AttributeInstance {
    private final Holder<Attribute> attribute;
    private final Map<ResourceLocation, AttributeModifier> modifiers = new LinkedHashMap<>();
    private final Set<ResourceLocation> permanent = new HashSet<>();
    private final Consumer<AttributeInstance> onDirty;
    private double baseValue;

    public AttributeInstance(Holder<Attribute> attribute, Consumer<AttributeInstance> onDirty) {
        this.attribute = attribute;
        this.onDirty = onDirty;
        this.baseValue = attribute.value().getDefaultValue();
    }

    public Holder<Attribute> getAttribute() {
        return attribute;
    }

    public double getBaseValue() {
        return baseValue;
    }

    public void setBaseValue(double baseValue) {
        if (baseValue != this.baseValue) {
            this.baseValue = baseValue;
            onDirty.accept(this);
        }
    }

    public boolean hasModifier(ResourceLocation id) {
        return modifiers.containsKey(id);
    }

    public void addTransientModifier(AttributeModifier modifier) {
        if (modifiers.containsKey(modifier.id())) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        }
        modifiers.put(modifier.id(), modifier);
        onDirty.accept(this);
    }

    public void addOrUpdateTransientModifier(AttributeModifier modifier) {
        modifiers.put(modifier.id(), modifier);
        permanent.remove(modifier.id());
        onDirty.accept(this);
    }

    public boolean removeModifier(ResourceLocation id) {
        permanent.remove(id);
        boolean removed = modifiers.remove(id) != null;
        if (removed) {
            onDirty.accept(this);
        }
        return removed;
    }

    public void removeModifier(AttributeModifier modifier) {
        removeModifier(modifier.id());
    }

    public void removeModifiers() {
        if (!modifiers.isEmpty()) {
            modifiers.clear();
            permanent.clear();
            onDirty.accept(this);
        }
    }

    /**
     * The value is worked out again on every call, while Minecraft caches it until a change marks
     * it dirty; both give the same numbers.
     */
    public double getValue() {
        double base = baseValue;
        for (AttributeModifier modifier : modifiersOf(AttributeModifier.Operation.ADD_VALUE)) {
            base += modifier.amount();
        }
        double total = base;
        for (AttributeModifier modifier : modifiersOf(AttributeModifier.Operation.ADD_MULTIPLIED_BASE)) {
            total += base * modifier.amount();
        }
        for (AttributeModifier modifier : modifiersOf(AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL)) {
            total *= 1.0D + modifier.amount();
        }
        return attribute.value().sanitizeValue(total);
    }

    private Collection<AttributeModifier> modifiersOf(AttributeModifier.Operation operation) {
        return modifiers.values().stream().filter(modifier -> modifier.operation() == operation).toList();
    }

    /** Saves the base value and the permanent modifiers; transient ones are not kept. */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putDouble("base", baseValue);
        ListTag list = new ListTag();
        for (ResourceLocation id : permanent) {
            list.add(modifiers.get(id).save());
        }
        tag.put("modifiers", list);
        return tag;
    }

    public void load(CompoundTag tag) {
        baseValue = tag.getDouble("base");
        modifiers.clear();
        permanent.clear();
        for (Tag element : tag.getList("modifiers", Tag.TAG_COMPOUND)) {
            AttributeModifier modifier = AttributeModifier.load((CompoundTag) element);
            modifiers.put(modifier.id(), modifier);
            permanent.add(modifier.id());
        }
        onDirty.accept(this);
    }
}
