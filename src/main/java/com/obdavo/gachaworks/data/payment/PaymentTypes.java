/*
 * Keeps a bidirectional map from gachaworks-namespaced ids to payment codecs and builds a dispatch
 * codec over it. Decoding reads the "type" id, looks up its codec and decodes the remaining fields
 * with it. Encoding asks the payment for its codec and maps that codec back to an id through the
 * inverse map. An unregistered id fails with an error result.
 */
package com.obdavo.gachaworks.data.payment;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;

import net.minecraft.resources.ResourceLocation;

public final class PaymentTypes {
    /**
     * A BiMap keeps ids and codecs one-to-one. HashBiMap.put throws if the same codec is
     * registered under a second id.
     */
    private static final BiMap<ResourceLocation, MapCodec<? extends PaymentDefinition>> TYPES = HashBiMap.create();

    public static final MapCodec<? extends PaymentDefinition> ITEM = register("item", ItemPayment.CODEC);
    /**
     * Free payment: pulling costs nothing.
     */
    public static final MapCodec<? extends PaymentDefinition> FREE = register("free", FreePayment.CODEC);

    private static final Codec<MapCodec<? extends PaymentDefinition>> TYPE_CODEC = ResourceLocation.CODEC.comapFlatMap(
            id -> TYPES.containsKey(id)
                    ? DataResult.success(TYPES.get(id))
                    : DataResult.error(() -> "Unknown payment type: " + id),
            TYPES.inverse()::get
    );

    public static final Codec<PaymentDefinition> CODEC = TYPE_CODEC.dispatch("type", PaymentDefinition::codec, codec -> codec);

    private PaymentTypes() {
    }

    private static MapCodec<? extends PaymentDefinition> register(String name, MapCodec<? extends PaymentDefinition> codec) {
        TYPES.put(ResourceLocation.fromNamespaceAndPath("gachaworks", name), codec);
        return codec;
    }
}
