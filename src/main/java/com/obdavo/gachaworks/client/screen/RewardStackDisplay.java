/*
 * Builds display ItemStacks from reward, preview and reward-entry wire records, and picks the
 * label shown on cards. Each overload passes an id, count and component string to the private
 * resolve, which starts from a plain stack made from id and count. It then tries to parse the
 * component text as NBT against the current level's registries. A missing level, blank text,
 * failed parse or any exception returns the plain stack.
 */
package com.obdavo.gachaworks.client.screen;

import com.obdavo.gachaworks.network.GachaPayloads;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;

final class RewardStackDisplay {
    private RewardStackDisplay() {
    }

    static ItemStack resolve(Minecraft minecraft, GachaPayloads.RewardWire reward) {
        return resolve(minecraft, reward.itemId(), reward.count(), reward.components());
    }

    static ItemStack resolve(Minecraft minecraft, GachaPayloads.PreviewWire preview) {
        // Previews and entries show their minimum count, since no actual count has been rolled.
        return resolve(minecraft, preview.itemId(), preview.minimum(), preview.components());
    }

    static ItemStack resolve(Minecraft minecraft, GachaPayloads.RewardEntryWire entry) {
        return resolve(minecraft, entry.itemId(), entry.minCount(), entry.components());
    }

    private static ItemStack resolve(Minecraft minecraft, String itemId, int count, String components) {
        ItemStack fallback = fallback(itemId, count);
        // ItemStack.parse needs the level's registry access, so without a loaded level only the
        // plain stack can be built.
        if (minecraft.level == null || components.isBlank()) {
            return fallback;
        }
        try {
            Tag tag = TagParser.parseTag(components);
            return ItemStack.parse(minecraft.level.registryAccess(), tag).orElse(fallback);
        } catch (Exception ignored) {
            return fallback;
        }
    }

    static Component cardLabel(Minecraft minecraft, ItemStack stack) {
        Component enchantments = enchantmentLabel(minecraft, stack);
        // null means the stack is not an enchanted book or its tooltip has no lines after the
        // name, so the hover name is used.
        return enchantments == null ? stack.getHoverName() : enchantments;
    }

    private static ItemStack fallback(String itemId, int count) {
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(itemId));
        // Counts below 1 are raised to 1.
        return item == null ? ItemStack.EMPTY : new ItemStack(item, Math.max(1, count));
    }

    // Joins the enchantment lines of an enchanted book's tooltip, skipping its name line.
    private static Component enchantmentLabel(Minecraft minecraft, ItemStack stack) {
        if (!stack.is(Items.ENCHANTED_BOOK)) {
            return null;
        }
        List<Component> tooltip = stack.getTooltipLines(Item.TooltipContext.of(minecraft.level), minecraft.player, TooltipFlag.NORMAL);
        // A tooltip of fewer than two lines has only the name, so there is nothing to join.
        if (tooltip.size() < 2) {
            return null;
        }
        MutableComponent label = Component.empty();
        for (int index = 1; index < tooltip.size(); index++) {
            if (index > 1) {
                label.append(Component.literal(", "));
            }
            label.append(tooltip.get(index));
        }
        return label;
    }
}
