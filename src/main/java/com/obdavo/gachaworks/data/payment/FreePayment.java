/*
 * Payment that costs nothing: canAfford and take both return true without touching the player,
 * progressValue contributes 0, and describe shows the translated free label.
 */
package com.obdavo.gachaworks.data.payment;

import com.mojang.serialization.MapCodec;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public record FreePayment() implements PaymentDefinition {
    public static final FreePayment INSTANCE = new FreePayment();
    /**
     * MapCodec.unit writes no fields and decodes to the shared INSTANCE, so only the dispatch type
     * key appears in data.
     */
    public static final MapCodec<FreePayment> CODEC = MapCodec.unit(INSTANCE);

    @Override
    public MapCodec<? extends PaymentDefinition> codec() {
        return CODEC;
    }

    @Override
    public boolean canAfford(ServerPlayer player) {
        return true;
    }

    @Override
    public boolean take(ServerPlayer player) {
        return true;
    }

    @Override
    public long progressValue() {
        return 0;
    }

    @Override
    public Component describe() {
        return Component.translatable("screen.gachaworks.price.free");
    }
}
