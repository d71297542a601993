// Stand-in for Minecraft's ServerPlayer: a player on the server, with its connection, game mode
// and hands; dying announces the death in chat.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;
    public final ServerPlayerGameMode gameMode;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile gameProfile) {
        // The player starts at x 0, z 0, four blocks above the build floor, facing yaw 0; the game
        // places it at the level's shared spawn position and angle instead.
        super(level, new BlockPos(0, level.getMinBuildHeight() + 4, 0), 0.0F, gameProfile);
        this.server = server;
        this.gameMode = new ServerPlayerGameMode(this);
        this.connection = new ServerGamePacketListenerImpl(server, this);
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    @Override
    public boolean isSpectator() {
        return gameMode.getGameModeForPlayer() == GameType.SPECTATOR;
    }

    @Override
    public boolean isCreative() {
        return gameMode.isCreative();
    }

    public void sendSystemMessage(Component message, boolean overlay) {
        displayClientMessage(message, overlay);
    }

    public void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) {
        // The sound id is only printed here, where the game sends a sound packet to this player's
        // client alone.
        System.out.println("[sound] " + sound.getLocation());
    }

    @Override
    protected void onDeath(DamageSource source) {
        // The death message always goes to every listed player here; the game first checks the
        // death-message game rule and team visibility.
        server.getPlayerList().broadcastSystemMessage(source.getLocalizedDeathMessage(this), false);
        super.onDeath(source);
    }

    /** Stand-in for the game's respawn: full health, no effects and no attribute modifiers. */
    public void restoreAfterDeath() {
        removeAllEffects();
        for (Holder<Attribute> attribute : List.of(Attributes.MAX_HEALTH, Attributes.MOVEMENT_SPEED,
                Attributes.ATTACK_DAMAGE, Attributes.ARMOR)) {
            AttributeInstance instance = getAttribute(attribute);
            if (instance != null) {
                instance.removeModifiers();
            }
        }
        dead = false;
        deathTime = 0;
        unsetRemoved();
        setHealth(getMaxHealth());
    }
}
