// Stand-in for Minecraft's AttributeModifier: an id-keyed change to an attribute's value.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

public record AttributeModifier(ResourceLocation id, double amount, Operation operation) {

    public boolean is(ResourceLocation other) {
        return id.equals(other);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", id.toString());
        tag.putDouble("amount", amount);
        tag.putString("operation", operation.getSerializedName());
        return tag;
    }

    /**
     * An unknown operation name falls back to ADD_VALUE and a bad id throws, while Minecraft's
     * load logs the error and returns null.
     */
    public static AttributeModifier load(CompoundTag tag) {
        Operation operation = Operation.ADD_VALUE;
        for (Operation candidate : Operation.values()) {
            if (candidate.getSerializedName().equals(tag.getString("operation"))) {
                operation = candidate;
            }
        }
        return new AttributeModifier(ResourceLocation.parse(tag.getString("id")), tag.getDouble("amount"), operation);
    }

    public enum Operation {
        ADD_VALUE("add_value"),
        ADD_MULTIPLIED_BASE("add_multiplied_base"),
        ADD_MULTIPLIED_TOTAL("add_multiplied_total");

        private final String name;

        Operation(String name) {
            this.name = name;
        }

        public String getSerializedName() {
            return name;
        }
    }
}
