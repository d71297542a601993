// Stand-in for Minecraft's Utf8String: a var-int byte length followed by UTF-8 bytes, with a length limit.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

public final class Utf8String {
    private Utf8String() {
    }

    public static String read(ByteBuf buffer, int maxLength) {
        int bytes = VarInt.read(buffer);
        if (bytes > maxLength * 3 || bytes < 0) {
            // Minecraft's Utf8String throws Netty's DecoderException for these read failures; this
            // stub throws IllegalStateException instead.
            throw new IllegalStateException("The received encoded string buffer length is invalid: " + bytes);
        }
        if (bytes > buffer.readableBytes()) {
            throw new IllegalStateException("Not enough bytes in buffer, expected " + bytes + ", but got " + buffer.readableBytes());
        }
        String value = buffer.toString(buffer.readerIndex(), bytes, StandardCharsets.UTF_8);
        buffer.skipBytes(bytes);
        if (value.length() > maxLength) {
            throw new IllegalStateException("The received string length is longer than maximum allowed (" + value.length() + " > " + maxLength + ")");
        }
        return value;
    }

    public static void write(ByteBuf buffer, CharSequence value, int maxLength) {
        if (value.length() > maxLength) {
            // Minecraft's version throws Netty's EncoderException here rather than
            // IllegalStateException.
            throw new IllegalStateException("String too big (was " + value.length() + " characters, max " + maxLength + ")");
        }
        byte[] bytes = value.toString().getBytes(StandardCharsets.UTF_8);
        VarInt.write(buffer, bytes.length);
        buffer.writeBytes(bytes);
    }
}
