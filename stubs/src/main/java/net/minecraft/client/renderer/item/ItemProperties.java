// Stand-in for Minecraft's ItemProperties: the model property functions registered per item and name.
package net.minecraft.client.renderer.item;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class ItemProperties {
    private static final Map<Item, Map<ResourceLocation, ItemPropertyFunction>> PROPERTIES = new HashMap<>();

    private ItemProperties() {
    }

    public static void register(Item item, ResourceLocation name, ClampedItemPropertyFunction property) {
        PROPERTIES.computeIfAbsent(item, key -> new LinkedHashMap<>()).put(name, property);
    }

    @Nullable
    public static ItemPropertyFunction getProperty(ItemStack stack, ResourceLocation name) {
        return PROPERTIES.getOrDefault(stack.getItem(), Map.of()).get(name);
    }

    /** Stand-in: every property registered for the item, by name, in registration order. */
    public static Map<ResourceLocation, ItemPropertyFunction> getProperties(Item item) {
        return Collections.unmodifiableMap(PROPERTIES.getOrDefault(item, Map.of()));
    }
}
