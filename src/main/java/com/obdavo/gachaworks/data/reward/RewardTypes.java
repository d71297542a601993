/*
 * Maps ids in the gachaworks namespace to each reward variant's map codec and builds one codec
 * that dispatches on a "type" field. The register calls run in static initialisers, so TYPES must
 * be declared above the public constants that call it.
 */
package com.obdavo.gachaworks.data.reward;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;

import net.minecraft.resources.ResourceLocation;

/**
 * Registry of the built-in reward variants, keyed for Codec dispatch.
 */
public final class RewardTypes {

    /**
     * The BiMap lets decoding find a codec by id and encoding find an id by codec. HashBiMap
     * throws if one codec is put under a second id.
     */
    private static final BiMap<ResourceLocation, MapCodec<? extends RewardDefinition>> TYPES =
            HashBiMap.create();

    public static final MapCodec<? extends RewardDefinition> ITEM = register("item", ItemReward.CODEC);
    public static final MapCodec<? extends RewardDefinition> BUNDLE = register("bundle", BundleReward.CODEC);
    public static final MapCodec<? extends RewardDefinition> POOL = register("pool", PoolReward.CODEC);
    public static final MapCodec<? extends RewardDefinition> EFFECT = register("effect", EffectReward.CODEC);
    public static final MapCodec<? extends RewardDefinition> FREE_SPIN = register("free_spin", FreeSpinReward.CODEC);
    public static final MapCodec<? extends RewardDefinition> EMPTY = register("empty", EmptyReward.CODEC);

    /**
     * An unknown id fails decoding with a message naming it, e.g. gachaworks:foo gives "Unknown
     * reward type: gachaworks:foo".
     */
    private static final Codec<MapCodec<? extends RewardDefinition>> TYPE_CODEC =
            ResourceLocation.CODEC.comapFlatMap(
                    id -> TYPES.containsKey(id)
                            ? DataResult.success(TYPES.get(id))
                            : DataResult.error(() -> "Unknown reward type: " + id),
                    TYPES.inverse()::get);

    /**
     * The "type" field picks the MapCodec, which then reads the other fields of the same object;
     * encoding asks the instance for its codec() to write the type back.
     */
    public static final Codec<RewardDefinition> CODEC =
            TYPE_CODEC.dispatch("type", RewardDefinition::codec, codec -> codec);

    private RewardTypes() {
    }

    private static MapCodec<? extends RewardDefinition> register(String name,
            MapCodec<? extends RewardDefinition> codec) {
        // For example, name "pool" becomes gachaworks:pool.
        TYPES.put(ResourceLocation.fromNamespaceAndPath("gachaworks", name), codec);
        return codec;
    }
}
