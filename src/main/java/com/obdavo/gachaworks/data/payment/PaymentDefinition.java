/*
 * Contract for a machine's price. codec feeds the PaymentTypes dispatch, canAfford and take check
 * and charge a player, and describe or presentation supply what the client shows.
 */
package com.obdavo.gachaworks.data.payment;

import com.mojang.serialization.MapCodec;

import java.util.OptionalInt;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public interface PaymentDefinition {
    MapCodec<? extends PaymentDefinition> codec();

    boolean canAfford(ServerPlayer player);

    default OptionalInt balance(ServerPlayer player) {
        return OptionalInt.empty();
    }

    boolean take(ServerPlayer player);

    long progressValue();

    Component describe();

    /**
     * By default, presentation is text-only and built from describe, with no item id and count 0.
     */
    default PaymentPresentation presentation() {
        return PaymentPresentation.text(describe());
    }
}
