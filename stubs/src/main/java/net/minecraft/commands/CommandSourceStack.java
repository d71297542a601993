// Stand-in for Minecraft's CommandSourceStack: who runs a command, on which server, and where feedback goes.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

public class CommandSourceStack {
    private final CommandSource source;
    private final MinecraftServer server;

    /** Stand-in constructor: feedback goes to {@code source} (for a player, its chat). */
    public CommandSourceStack(CommandSource source, MinecraftServer server) {
        this.source = source;
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        source.sendSystemMessage(message.get());
    }

    public void sendSystemMessage(Component message) {
        source.sendSystemMessage(message);
    }
}
