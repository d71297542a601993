/*
 * Describes one wedge type on a cursed wheel: an id unique within its wheel, an operation with its
 * operand, a colour, a label and an optional icon. Distributions refer to wedges by id, and
 * CursedWheelDefinition.validate checks ids and operands.
 */
package com.obdavo.gachaworks.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Locale;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.resources.ResourceLocation;

public record CursedWheelWedge(String id, Operation operation, int operand, int color,
        Component label, Optional<ResourceLocation> icon) {
    /**
     * operand defaults to 0 when absent and icon to an empty Optional; colour uses the shared hex
     * colour codec.
     */
    public static final Codec<CursedWheelWedge> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.fieldOf("id").forGetter(CursedWheelWedge::id),
            Operation.CODEC.fieldOf("operation").forGetter(CursedWheelWedge::operation),
            Codec.INT.optionalFieldOf("operand", 0).forGetter(CursedWheelWedge::operand),
            GachaCodecs.COLOR.fieldOf("color").forGetter(CursedWheelWedge::color),
            ComponentSerialization.CODEC.fieldOf("label").forGetter(CursedWheelWedge::label),
            ResourceLocation.CODEC.optionalFieldOf("icon").forGetter(CursedWheelWedge::icon)
    ).apply(instance, CursedWheelWedge::new));

    /**
     * validate requires a positive operand for ADD and at least 2 for MULTIPLY, leaves BUST's
     * operand unchecked, and needs at least one BUST wedge per wheel.
     */
    public enum Operation {
        ADD,
        MULTIPLY,
        BUST;

        /**
         * Decoding upper-cases the text, so "Bust" and "bust" both read as BUST; a name matching
         * no constant makes valueOf throw IllegalArgumentException. Encoding writes the lower-case
         * name.
         */
        public static final Codec<Operation> CODEC = Codec.STRING.xmap(
                value -> Operation.valueOf(value.toUpperCase(Locale.ROOT)),
                value -> value.name().toLowerCase(Locale.ROOT));
    }
}
