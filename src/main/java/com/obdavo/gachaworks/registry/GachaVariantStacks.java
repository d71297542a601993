/*
 * Turns a stream of definition ids into one item stack per id, each a new stack of the same item
 * carrying its id in the given data component, in a fixed order.
 */
package com.obdavo.gachaworks.registry;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class GachaVariantStacks {
    private GachaVariantStacks() {
    }

    public static List<ItemStack> forDefinitions(
            Stream<ResourceLocation> definitionIds,
            Item item,
            DataComponentType<ResourceLocation> definitionComponent) {
        // Sorting on the full "namespace:path" string gives the same order whatever order the
        // registry lists its ids in; for example "gachaworks:alpha" comes before
        // "gachaworks:beta". An empty stream yields an empty list.
        return definitionIds
                .sorted(Comparator.comparing(ResourceLocation::toString))
                .map(id -> {
                    ItemStack stack = new ItemStack(item);
                    stack.set(definitionComponent, id);
                    return stack;
                })
                .toList();
    }
}
