// Stand-in for Minecraft's MinecraftServer: holds the levels, the player list, the registries,
// packs and resources, and counts ticks. The host builds it, adds its levels and ticks it.
package net.minecraft.server;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.annotation.Nullable;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    private final GameProfileCache profileCache = new GameProfileCache();
    private final PackRepository packRepository;
    private RegistryAccess registryAccess;
    private ResourceManager resourceManager;
    private int tickCount;

    public MinecraftServer(RegistryAccess registryAccess, PackRepository packRepository, ResourceManager resourceManager) {
        this.registryAccess = registryAccess;
        this.packRepository = packRepository;
        this.resourceManager = resourceManager;
        this.playerList = new PlayerList(this);
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    /** Stand-in: swaps in the registries and resources of a datapack reload. */
    public void setReloadedResources(RegistryAccess registryAccess, ResourceManager resourceManager) {
        this.registryAccess = registryAccess;
        this.resourceManager = resourceManager;
    }

    /** Stand-in: adds a level the host created for this server. */
    public void addLevel(ServerLevel level) {
        levels.put(level.dimension(), level);
    }

    @Nullable
    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public ServerLevel overworld() {
        ServerLevel overworld = levels.get(Level.OVERWORLD);
        if (overworld == null) {
            throw new IllegalStateException("The server has no overworld");
        }
        return overworld;
    }

    public Iterable<ServerLevel> getAllLevels() {
        return List.copyOf(levels.values());
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public GameProfileCache getProfileCache() {
        return profileCache;
    }

    public PackRepository getPackRepository() {
        return packRepository;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    /** One server tick: counts it and ticks every level (time, entities, block entities). */
    public void tickServer(BooleanSupplier hasTimeLeft) {
        tickCount++;
        for (ServerLevel level : List.copyOf(levels.values())) {
            level.tick(hasTimeLeft);
        }
    }

    /** Stand-in: writes every level's dirty saved data through its storage's writer. */
    public void saveAllData() {
        Collection<ServerLevel> all = levels.values();
        for (ServerLevel level : all) {
            level.getDataStorage().save();
        }
    }
}
