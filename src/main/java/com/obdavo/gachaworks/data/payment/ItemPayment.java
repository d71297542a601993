/*
 * Item price decoded from data as an item id plus a count of at least 1. canAfford compares
 * balance with the count. balance prefers the wallet's answer and falls back to counting the
 * inventory. take lets the wallet decide alone when it answers; otherwise it removes items from
 * inventory slots in slot order. progressValue and presentation both use the raw count.
 */
package com.obdavo.gachaworks.data.payment;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.obdavo.gachaworks.compat.MagicCoinsWallet;

import java.util.Optional;
import java.util.OptionalInt;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Pays with count of one item. Magic Coins items are taken from the wallet when that mod can
 * answer; otherwise, and for every other item, they come from the player's inventory.
 */
public record ItemPayment(Item item, int count) implements PaymentDefinition {
    /**
     * The codec rejects a count below 1, so take and canAfford never see zero or negative prices.
     */
    public static final MapCodec<ItemPayment> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            BuiltInRegistries.ITEM.byNameCodec().fieldOf("item").forGetter(ItemPayment::item),
            Codec.intRange(1, Integer.MAX_VALUE).fieldOf("count").forGetter(ItemPayment::count)
    ).apply(instance, ItemPayment::new));

    @Override
    public MapCodec<? extends PaymentDefinition> codec() {
        return CODEC;
    }

    @Override
    public boolean canAfford(ServerPlayer player) {
        // For example, with count 3, a balance of 3 is enough and a balance of 2 is not.
        return balance(player).orElse(0) >= count;
    }

    @Override
    public OptionalInt balance(ServerPlayer player) {
        OptionalInt wallet = MagicCoinsWallet.balance(player, item);
        // A wallet answer is used as it is, even if the inventory holds more of the item; only
        // when the wallet gives none is the inventory counted.
        return wallet.isPresent() ? wallet : OptionalInt.of(player.getInventory().countItem(item));
    }

    @Override
    public boolean take(ServerPlayer player) {
        // Any wallet answer, success or failure, is final here and the inventory is not touched.
        Optional<Boolean> wallet = MagicCoinsWallet.take(player, item, count);
        if (wallet.isPresent()) {
            return wallet.get();
        }
        // This check runs before anything is removed, so a shortfall leaves the inventory as it
        // was instead of partly drained.
        if (player.getInventory().countItem(item) < count) {
            return false;
        }
        int remaining = count;
        // For example, count 5 with 3 items in slot 0 and 4 in slot 7 takes 3, then 2, leaves 2 in
        // slot 7 and stops once remaining is 0.
        for (int slot = 0; slot < player.getInventory().getContainerSize() && remaining > 0; slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (stack.is(item)) {
                int taken = Math.min(remaining, stack.getCount());
                stack.shrink(taken);
                remaining -= taken;
            }
        }
        // True is safe here because the earlier count check made sure enough items exist across
        // the slots walked.
        return true;
    }

    @Override
    public long progressValue() {
        return count;
    }

    @Override
    public Component describe() {
        return Component.translatable("screen.gachaworks.price.item", count, item.getDescription());
    }

    @Override
    public PaymentPresentation presentation() {
        // The presentation pairs the description with the item's registry id and the count.
        return new PaymentPresentation(describe(), Optional.of(BuiltInRegistries.ITEM.getKey(item)), count);
    }
}
