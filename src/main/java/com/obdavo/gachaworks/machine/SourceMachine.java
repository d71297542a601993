/*
 * Records the machine definition and rank something came from, with a codec for saved data and a
 * stream codec for the network, both needing both fields.
 */
package com.obdavo.gachaworks.machine;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

/** Identifies the machine definition and rank something originated from. */
public record SourceMachine(ResourceLocation definitionId, int rank) {
    public static final Codec<SourceMachine> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            ResourceLocation.CODEC.fieldOf("definition_id").forGetter(SourceMachine::definitionId),
            Codec.INT.fieldOf("rank").forGetter(SourceMachine::rank)).apply(instance, SourceMachine::new));
    /**
     * Writes the id, then the rank as a var-int; the decoder reads in the same order, so the two
     * lambdas must stay in step.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SourceMachine> STREAM_CODEC = StreamCodec.of(
            (buffer, source) -> {
                ResourceLocation.STREAM_CODEC.encode(buffer, source.definitionId());
                buffer.writeVarInt(source.rank());
            },
            buffer -> new SourceMachine(ResourceLocation.STREAM_CODEC.decode(buffer), buffer.readVarInt()));

    /**
     * Clamps negative ranks to 0, so a loaded or decoded rank of -2 becomes 0.
     */
    public SourceMachine {
        rank = Math.max(0, rank);
    }
}
