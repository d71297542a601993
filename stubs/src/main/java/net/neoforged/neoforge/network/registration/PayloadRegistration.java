// Stand-in for NeoForge's record of one registered payload type: turns a payload into bytes and
// back through its StreamCodec, and runs its handler.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * Keeps a Direction enum where NeoForge's record keeps an optional PacketFlow and its connection
 * protocols, and adds encode, decode and handle methods that NeoForge's record lacks.
 */
public record PayloadRegistration<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type,
        StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler,
        Direction direction, String version) {

    public enum Direction {
        TO_SERVER,
        TO_CLIENT
    }

    public byte[] encode(CustomPacketPayload payload, RegistryAccess registryAccess) {
        ByteBuf raw = Unpooled.buffer();
        codec.encode(new RegistryFriendlyByteBuf(raw, registryAccess), cast(payload));
        return ByteBufUtil.getBytes(raw);
    }

    public T decode(byte[] bytes, RegistryAccess registryAccess) {
        ByteBuf raw = Unpooled.wrappedBuffer(bytes);
        T payload = codec.decode(new RegistryFriendlyByteBuf(raw, registryAccess));
        if (raw.isReadable()) {
            throw new IllegalStateException("Payload " + type.id() + " was larger than its codec read: "
                    + raw.readableBytes() + " bytes extra");
        }
        return payload;
    }

    public void handle(CustomPacketPayload payload, IPayloadContext context) {
        handler.handle(cast(payload), context);
    }

    @SuppressWarnings("unchecked")
    private T cast(CustomPacketPayload payload) {
        if (!payload.type().equals(type)) {
            throw new IllegalArgumentException("Payload " + payload.type().id() + " is not of type " + type.id());
        }
        return (T) payload;
    }
}
