// Stand-in for Minecraft's ByteBufCodecs: stream codecs for primitives, strings, codec-backed values and collections.
package net.minecraft.network.codec;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.function.IntFunction;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.Utf8String;
import net.minecraft.network.VarInt;
import net.minecraft.network.VarLong;

public interface ByteBufCodecs {
    int MAX_STRING_LENGTH = 32767;

    StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    StreamCodec<ByteBuf, Integer> INT = StreamCodec.of(ByteBuf::writeInt, ByteBuf::readInt);
    StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(VarInt::write, VarInt::read);
    StreamCodec<ByteBuf, Long> LONG = StreamCodec.of(ByteBuf::writeLong, ByteBuf::readLong);
    StreamCodec<ByteBuf, Long> VAR_LONG = StreamCodec.of(VarLong::write, VarLong::read);
    StreamCodec<ByteBuf, Float> FLOAT = StreamCodec.of(ByteBuf::writeFloat, ByteBuf::readFloat);
    StreamCodec<ByteBuf, Double> DOUBLE = StreamCodec.of(ByteBuf::writeDouble, ByteBuf::readDouble);
    StreamCodec<ByteBuf, String> STRING_UTF8 = stringUtf8(MAX_STRING_LENGTH);

    static StreamCodec<ByteBuf, String> stringUtf8(int maxLength) {
        return StreamCodec.of((buffer, value) -> Utf8String.write(buffer, value, maxLength), buffer -> Utf8String.read(buffer, maxLength));
    }

    /** The value goes through its codec into NBT, written as SNBT text. */
    static <T> StreamCodec<ByteBuf, T> fromCodec(Codec<T> codec) {
        // Minecraft writes the encoded tag as binary NBT rather than as SNBT text inside a wrapper
        // compound, so the byte layouts differ.
        return StreamCodec.of((buffer, value) -> {
            CompoundTag wrapper = new CompoundTag();
            wrapper.put("value", codec.encodeStart(NbtOps.INSTANCE, value)
                    .getOrThrow(message -> new IllegalStateException("Failed to encode: " + message + " " + value)));
            Utf8String.write(buffer, wrapper.toString(), Integer.MAX_VALUE / 3);
        }, buffer -> {
            Tag tag;
            try {
                tag = TagParser.parseTag(Utf8String.read(buffer, Integer.MAX_VALUE / 3)).get("value");
            } catch (Exception exception) {
                throw new IllegalStateException("Failed to read NBT: " + exception.getMessage(), exception);
            }
            return codec.parse(NbtOps.INSTANCE, tag)
                    .getOrThrow(message -> new IllegalStateException("Failed to decode: " + message + " " + tag));
        });
    }

    static <T> StreamCodec<RegistryFriendlyByteBuf, T> fromCodecWithRegistries(Codec<T> codec) {
        // Registries are ignored here and plain NbtOps is reused; Minecraft encodes through
        // registry-aware ops taken from the buffer, so codecs needing registry lookups lack them
        // in this stub.
        return fromCodec(codec).cast();
    }

    static <B extends ByteBuf, V> StreamCodec<B, Optional<V>> optional(StreamCodec<B, V> codec) {
        return StreamCodec.of((buffer, value) -> {
            buffer.writeBoolean(value.isPresent());
            value.ifPresent(present -> codec.encode(buffer, present));
        }, buffer -> buffer.readBoolean() ? Optional.of(codec.decode(buffer)) : Optional.empty());
    }

    static <B extends ByteBuf, V, C extends Collection<V>> StreamCodec<B, C> collection(
            IntFunction<C> factory, StreamCodec<? super B, V> element) {
        return StreamCodec.of((buffer, values) -> {
            VarInt.write(buffer, values.size());
            values.forEach(value -> element.encode(buffer, value));
        }, buffer -> {
            int size = VarInt.read(buffer);
            // The decoded count goes straight to the factory as its initial capacity; Minecraft
            // caps that capacity at 65536 before reading elements.
            C values = factory.apply(size);
            for (int i = 0; i < size; i++) {
                values.add(element.decode(buffer));
            }
            return values;
        });
    }

    static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() {
        return element -> collection(ArrayList::new, element);
    }
}
