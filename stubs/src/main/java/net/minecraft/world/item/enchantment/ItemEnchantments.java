// Stand-in for Minecraft's ItemEnchantments: enchantment ids with their levels, shown in tooltips.
package net.minecraft.world.item.enchantment;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public record ItemEnchantments(Map<ResourceLocation, Integer> levels, boolean showInTooltip) {
    private static final Codec<Map<ResourceLocation, Integer>> LEVELS = Codec.unboundedMap(ResourceLocation.CODEC, Codec.intRange(1, 255));
    private static final Codec<ItemEnchantments> FULL_CODEC = RecordCodecBuilder.create(instance -> instance.group(
            LEVELS.fieldOf("levels").forGetter(ItemEnchantments::levels),
            Codec.BOOL.optionalFieldOf("show_in_tooltip", true).forGetter(ItemEnchantments::showInTooltip)
    ).apply(instance, ItemEnchantments::new));
    public static final Codec<ItemEnchantments> CODEC = Codec.withAlternative(FULL_CODEC,
            LEVELS.xmap(levels -> new ItemEnchantments(levels, true), ItemEnchantments::levels));

    public ItemEnchantments {
        levels = Map.copyOf(levels);
    }

    public void addToTooltip(Consumer<Component> tooltip) {
        if (!showInTooltip) {
            return;
        }
        // Each line here is gray, always shows the level, and entries are sorted by id, unlike
        // Minecraft, which colours curses red, leaves out the level of a level-1 enchantment whose
        // maximum is 1, and orders entries by its tooltip-order tag.
        levels.entrySet().stream()
                .sorted(Map.Entry.comparingByKey())
                .forEach(entry -> tooltip.accept(Component.translatable(
                                "enchantment." + entry.getKey().getNamespace() + "." + entry.getKey().getPath())
                        .append(" ")
                        .append(Component.translatable("enchantment.level." + entry.getValue()))
                        .withStyle(ChatFormatting.GRAY)));
    }
}
