/*
 * A machine's capsules sold and current rank, saved through CODEC and synced through STREAM_CODEC;
 * updates return new copies.
 */
package com.obdavo.gachaworks.machine;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/** Persistent progression state of a machine. */
public record MachineProgress(long capsulesPurchased, int currentRank) {
    public static final MachineProgress EMPTY = new MachineProgress(0L, 0);
    /**
     * Both keys are optional and default to 0, so a missing key loads as zero.
     */
    public static final Codec<MachineProgress> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.LONG.optionalFieldOf("capsules_purchased", 0L).forGetter(MachineProgress::capsulesPurchased),
            Codec.INT.optionalFieldOf("current_rank", 0).forGetter(MachineProgress::currentRank))
            .apply(instance, MachineProgress::new));
    /**
     * Both fields are variable-length; this field order is the wire order.
     */
    public static final StreamCodec<ByteBuf, MachineProgress> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_LONG, MachineProgress::capsulesPurchased,
            ByteBufCodecs.VAR_INT, MachineProgress::currentRank,
            MachineProgress::new);

    public MachineProgress withCapsules(long capsulesPurchased) {
        // Negative increments are ignored, so withCapsules(-3) keeps the count; the rank is left
        // alone, so callers follow up with withRank.
        return new MachineProgress(this.capsulesPurchased + Math.max(0L, capsulesPurchased), currentRank);
    }

    public MachineProgress withRank(int currentRank) {
        return new MachineProgress(capsulesPurchased, currentRank);
    }
}
