// Stand-in for Minecraft's LocalPlayer: the client's own player in the client level; its messages are printed
// (Player's displayClientMessage) and its sounds played locally through the client level.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public class LocalPlayer extends Player {
    private GameType gameMode = GameType.SURVIVAL;

    public LocalPlayer(ClientLevel level, BlockPos pos, GameProfile gameProfile) {
        super(level, pos, 0.0F, gameProfile);
    }

    @Override
    public boolean isSpectator() {
        return gameMode == GameType.SPECTATOR;
    }

    @Override
    public boolean isCreative() {
        return gameMode == GameType.CREATIVE;
    }
}
