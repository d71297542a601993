package com.obdavo.gachaworks.data.payment;

import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * Client-facing presentation for a payment: a description, optionally with an item id and the
 * required count.
 */
public record PaymentPresentation(Component description, Optional<ResourceLocation> itemId, int count) {
    /**
     * Text-only form: no item id, and a count of 0.
     */
    public static PaymentPresentation text(Component description) {
        return new PaymentPresentation(description, Optional.empty(), 0);
    }
}
