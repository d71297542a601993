/*
 * One weighted outcome of a capsule: an id, a display name, a colour, a weight and the id of the
 * reward pool rolled when this tier is picked. The codec requires id, weight and pool. Weight
 * bounds and id uniqueness are checked by the enclosing capsule definition.
 */
package com.obdavo.gachaworks.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.resources.ResourceLocation;

public record CapsuleTier(ResourceLocation id, Component displayName, int colour, double weight, ResourceLocation pool) {
    /**
     * An absent display_name decodes to an empty component, which the resolver swaps for a
     * translation key. An absent colour gives 0xA0A0A0.
     */
    public static final Codec<CapsuleTier> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            ResourceLocation.CODEC.fieldOf("id").forGetter(CapsuleTier::id),
            ComponentSerialization.CODEC.optionalFieldOf("display_name", Component.empty()).forGetter(CapsuleTier::displayName),
            GachaCodecs.COLOR.optionalFieldOf("colour", 0xA0A0A0).forGetter(CapsuleTier::colour),
            Codec.DOUBLE.fieldOf("weight").forGetter(CapsuleTier::weight),
            ResourceLocation.CODEC.fieldOf("pool").forGetter(CapsuleTier::pool)
    ).apply(instance, CapsuleTier::new));
}
