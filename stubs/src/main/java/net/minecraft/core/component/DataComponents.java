// Stand-in for Minecraft's DataComponents: the vanilla item components the mod and its data use.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;

import java.util.function.UnaryOperator;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.component.Fireworks;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.enchantment.ItemEnchantments;

public final class DataComponents {
    public static final DataComponentType<Integer> MAX_STACK_SIZE = register("max_stack_size",
            builder -> builder.persistent(Codec.intRange(1, 99)).networkSynchronized(ByteBufCodecs.VAR_INT));
    public static final DataComponentType<Component> CUSTOM_NAME = register("custom_name",
            builder -> builder.persistent(ComponentSerialization.CODEC).networkSynchronized(ComponentSerialization.STREAM_CODEC));
    public static final DataComponentType<Component> ITEM_NAME = register("item_name",
            builder -> builder.persistent(ComponentSerialization.CODEC).networkSynchronized(ComponentSerialization.STREAM_CODEC));
    public static final DataComponentType<ItemLore> LORE = register("lore",
            builder -> builder.persistent(ItemLore.CODEC).networkSynchronized(ByteBufCodecs.fromCodecWithRegistries(ItemLore.CODEC)));
    /**
     * Minecraft syncs rarity, lore, enchantments and fireworks with dedicated stream codecs, while
     * this stub sends their persistent codec form, so the bytes need not match the game's.
     */
    public static final DataComponentType<Rarity> RARITY = register("rarity",
            builder -> builder.persistent(Rarity.CODEC).networkSynchronized(ByteBufCodecs.fromCodec(Rarity.CODEC)));
    public static final DataComponentType<ItemEnchantments> ENCHANTMENTS = register("enchantments",
            builder -> builder.persistent(ItemEnchantments.CODEC).networkSynchronized(ByteBufCodecs.fromCodec(ItemEnchantments.CODEC)));
    public static final DataComponentType<ItemEnchantments> STORED_ENCHANTMENTS = register("stored_enchantments",
            builder -> builder.persistent(ItemEnchantments.CODEC).networkSynchronized(ByteBufCodecs.fromCodec(ItemEnchantments.CODEC)));
    public static final DataComponentType<Fireworks> FIREWORKS = register("fireworks",
            builder -> builder.persistent(Fireworks.CODEC).networkSynchronized(ByteBufCodecs.fromCodec(Fireworks.CODEC)));

    private DataComponents() {
    }

    private static <T> DataComponentType<T> register(String name, UnaryOperator<DataComponentType.Builder<T>> setup) {
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, ResourceLocation.withDefaultNamespace(name),
                setup.apply(DataComponentType.builder()).build());
    }
}
