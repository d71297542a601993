// Stand-in for NeoForge's PacketDistributor: sends payloads over the game's PayloadChannel.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.network.registration.PayloadRegistration;

public final class PacketDistributor {
    private static volatile PayloadChannel channel;

    private PacketDistributor() {
    }

    // Stand-in: the game connects the client and the server through this channel (null disconnects).
    public static void setChannel(PayloadChannel newChannel) {
        channel = newChannel;
    }

    /**
     * Sends through the channel given to setChannel, not the client's network connection as
     * NeoForge does, and throws IllegalStateException while none is set.
     */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        PayloadChannel target = channel();
        NetworkRegistry.require(payload, PayloadRegistration.Direction.TO_SERVER);
        for (CustomPacketPayload more : payloads) {
            NetworkRegistry.require(more, PayloadRegistration.Direction.TO_SERVER);
        }
        target.sendToServer(payload);
        for (CustomPacketPayload more : payloads) {
            target.sendToServer(more);
        }
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        PayloadChannel target = channel();
        NetworkRegistry.require(payload, PayloadRegistration.Direction.TO_CLIENT);
        for (CustomPacketPayload more : payloads) {
            NetworkRegistry.require(more, PayloadRegistration.Direction.TO_CLIENT);
        }
        target.sendToPlayer(player, payload);
        for (CustomPacketPayload more : payloads) {
            target.sendToPlayer(player, more);
        }
    }

    private static PayloadChannel channel() {
        PayloadChannel current = channel;
        if (current == null) {
            throw new IllegalStateException("Cannot send a payload: no connection (the game has not set a PayloadChannel)");
        }
        return current;
    }
}
