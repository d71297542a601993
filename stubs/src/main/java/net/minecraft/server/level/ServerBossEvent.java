// Stand-in for Minecraft's ServerBossEvent: a boss bar shown to a set of players; showing, each
// visible progress step (a notch, or a whole percent) and hiding are printed as "[bossbar] ..." lines.
package net.minecraft.server.level;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

public class ServerBossEvent extends BossEvent {
    private final Set<ServerPlayer> players = new LinkedHashSet<>();
    private int shownStep = -1;

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        super(UUID.randomUUID(), name, color, overlay);
    }

    private int step() {
        return Math.round(progress * overlay.steps());
    }

    private String describe() {
        return name.getString() + " " + Math.round(progress * 100.0F) + "%";
    }

    public void addPlayer(ServerPlayer player) {
        if (players.add(player)) {
            shownStep = step();
            System.out.println("[bossbar] show " + describe());
        }
    }

    public void removePlayer(ServerPlayer player) {
        if (players.remove(player)) {
            System.out.println("[bossbar] hide " + name.getString());
        }
    }

    public void removeAllPlayers() {
        for (ServerPlayer player : List.copyOf(players)) {
            removePlayer(player);
        }
    }

    public Collection<ServerPlayer> getPlayers() {
        return List.copyOf(players);
    }

    @Override
    public void setProgress(float progress) {
        super.setProgress(progress);
        // Minecraft sends a progress update to every player on any change of value; here output
        // happens only when the rounded step moves, so smaller changes leave no trace.
        if (!players.isEmpty() && step() != shownStep) {
            shownStep = step();
            players.forEach(player -> System.out.println("[bossbar] " + describe()));
        }
    }
}
