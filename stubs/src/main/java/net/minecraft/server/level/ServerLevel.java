// Stand-in for Minecraft's ServerLevel: a level of the server with its seed, saved data, points of
// interest and players; sounds are printed for the players in range.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final long seed;
    private final DimensionDataStorage dataStorage;
    private final PoiManager poiManager = new PoiManager();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, long seed, DimensionDataStorage dataStorage) {
        super(dimension, null, false);
        this.server = server;
        this.seed = seed;
        this.dataStorage = dataStorage;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public RegistryAccess registryAccess() {
        return server.registryAccess();
    }

    public long getSeed() {
        return seed;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public PoiManager getPoiManager() {
        return poiManager;
    }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : getAllEntities()) {
            if (entity instanceof ServerPlayer player) {
                players.add(player);
            }
        }
        return players;
    }

    @Nullable
    public Entity getEntity(UUID id) {
        for (Entity entity : getAllEntities()) {
            if (entity.getUUID().equals(id)) {
                return entity;
            }
        }
        return null;
    }

    /** One tick: game time advances, then entities and block entities tick. */
    public void tick(BooleanSupplier hasTimeLeft) {
        // hasTimeLeft is ignored in this stub, unlike the game, which uses it to limit how much
        // work the tick does.
        advanceTime();
        tickEntities();
        tickBlockEntities();
    }

    public boolean addNewPlayer(ServerPlayer player) {
        player.unsetRemoved();
        return addFreshEntity(player);
    }

    public void removePlayerImmediately(ServerPlayer player, Entity.RemovalReason reason) {
        player.remove(reason);
        purgeRemovedEntities();
    }

    @Override
    protected void onBlockStateChange(BlockPos pos, BlockState oldState, BlockState newState) {
        PoiTypes.forState(oldState).ifPresent(type -> poiManager.remove(pos));
        PoiTypes.forState(newState).ifPresent(type -> poiManager.add(pos, type));
    }

    /**
     * Every player in range hears it. The acting player is included: the stand-in has no client
     * that would play its own sounds ahead of the server.
     */
    @Override
    public void playSeededSound(@Nullable Player except, double x, double y, double z, SoundEvent sound,
            SoundSource source, float volume, float pitch, long seed) {
        double range = 16.0D * Math.max(1.0F, volume);
        for (ServerPlayer player : players()) {
            if (player.distanceToSqr(x, y, z) <= range * range) {
                // Each player in range gets one printed line with the sound id, where the game
                // sends each a sound packet; seed, source, pitch and position go nowhere.
                System.out.println("[sound] " + sound.getLocation());
            }
        }
    }
}
