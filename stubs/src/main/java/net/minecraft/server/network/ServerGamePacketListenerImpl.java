// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection. A title packet is
// shown as "[title] text"; every packet and payload is also handed to the host's sink, if set.
package net.minecraft.server.network;

import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    private final MinecraftServer server;
    /** Stand-in: receives what is sent to this player's client (packets and payloads). */
    @Nullable
    public Consumer<Object> sink;

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public void send(Packet<?> packet) {
        if (packet instanceof ClientboundSetTitleTextPacket title) {
            System.out.println("[title] " + title.text().getString());
        }
        if (sink != null) {
            sink.accept(packet);
        }
    }

    public void send(CustomPacketPayload payload) {
        if (sink != null) {
            sink.accept(payload);
        }
    }
}
