// Stand-in for NeoForge's OnDatapackSyncEvent: datapack contents are sent to one joining player,
// or to every player after a reload (player is null).
package net.neoforged.neoforge.event;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.Event;

public class OnDatapackSyncEvent extends Event {
    @Nullable
    private final ServerPlayer player;

    public OnDatapackSyncEvent(@Nullable ServerPlayer player) {
        this.player = player;
    }

    @Nullable
    public ServerPlayer getPlayer() {
        return player;
    }
}
