// Stands in for the game's integrated server and client runtime (single-player): starts the server on a world
// folder, connects the client, ticks both 20 times a second in real time, carries payloads between them as bytes,
// and saves and restores the world. Drive it with start(options), run(consoleLine) and stop().
package net.minecraft.client.main;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.PayloadChannel;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.network.registration.PayloadRegistration;

public final class GameHost {
    static {
        // The mods' log goes to standard output with what the player sees.
        System.getProperties().putIfAbsent("org.slf4j.simpleLogger.logFile", "System.out");
        System.getProperties().putIfAbsent("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
    }

    public static final GameProfile PROFILE = new GameProfile(
            UUID.nameUUIDFromBytes("OfflinePlayer:Player".getBytes(StandardCharsets.UTF_8)), "Player");
    private static final long TICK_MILLIS = 50;

    /** Command line: --world DIR, --datapack DIR (repeatable), --mod magic_coins, --seed N. */
    public record Options(Path world, List<Path> datapacks, Set<String> mods, Long seed) {
        public static Options parse(String... args) {
            Path world = Path.of("world");
            List<Path> datapacks = new ArrayList<>();
            Set<String> mods = new LinkedHashSet<>();
            Long seed = null;
            for (int i = 0; i < args.length; i++) {
                if (i + 1 >= args.length) throw new IllegalArgumentException("Missing value after " + args[i]);
                String value = args[++i];
                switch (args[i - 1]) {
                    case "--world" -> world = Path.of(value);
                    case "--datapack" -> datapacks.add(Path.of(value));
                    case "--mod" -> {
                        if (!value.equals(ModLoader.MAGIC_COINS)) throw new IllegalArgumentException("Unknown mod: " + value);
                        mods.add(value);
                    }
                    case "--seed" -> seed = Long.parseLong(value);
                    default -> throw new IllegalArgumentException("Unknown argument: " + args[i - 1]);
                }
            }
            return new Options(world, List.copyOf(datapacks), Set.copyOf(mods), seed);
        }
    }

    /** Server start failed (the message was printed as [error]). */
    public static final class StartException extends RuntimeException {
        StartException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    final Options options;
    final ModLoader loader;
    private final Console console = new Console(this);
    Datapacks datapacks;
    RegistryAccess registries;
    RegistryAccess clientRegistries;
    MinecraftServer server;
    ServerLevel level;
    ServerPlayer player;
    CommandDispatcher<CommandSourceStack> dispatcher;
    private final List<Runnable> toServer = new ArrayList<>();
    private final List<Runnable> toClient = new ArrayList<>();
    private long nextTick;
    private boolean failed;

    private final PayloadChannel channel = new PayloadChannel() {
        @Override
        public void sendToServer(CustomPacketPayload payload) {
            ServerPlayer sender = player;
            PayloadRegistration<?> registration = NetworkRegistry.require(payload, PayloadRegistration.Direction.TO_SERVER);
            byte[] bytes = registration.encode(payload, clientRegistries);
            toServer.add(() -> registration.handle(registration.decode(bytes, registries), () -> sender));
        }

        @Override
        public void sendToPlayer(ServerPlayer target, CustomPacketPayload payload) {
            PayloadRegistration<?> registration = NetworkRegistry.require(payload, PayloadRegistration.Direction.TO_CLIENT);
            byte[] bytes = registration.encode(payload, registries);
            if (target != player) return;
            toClient.add(() -> registration.handle(registration.decode(bytes, clientRegistries),
                    () -> Minecraft.getInstance().player));
        }
    };

    private GameHost(Options options) throws IOException {
        this.options = options;
        this.loader = ModLoader.load(options.mods());
    }

    /** Loads the mods (once per JVM), starts the server on the world folder and joins it; StartException if it fails. */
    public static GameHost start(Options options) throws IOException {
        if (options.seed() != null) RandomSource.seedUnseeded(options.seed());
        GameHost host = new GameHost(options);
        host.startServer();
        host.join();
        host.tickNow();
        return host;
    }

    /** Runs one console line and then one tick; false once the game has ended (quit saves and stops; a failed restart). */
    public boolean run(String line) {
        if (server == null) return false;
        if (!console.run(line)) stop();
        if (server == null) return false;
        tickNow();
        return true;
    }

    /** Saves and stops (the same as quit); does nothing when already stopped. */
    public void stop() {
        if (server == null) return;
        leave();
        saveWorld();
        shutdown();
    }

    public boolean failed() {
        return failed;
    }

    public MinecraftServer server() {
        return server;
    }

    public ServerLevel level() {
        return level;
    }

    public ServerPlayer player() {
        return player;
    }

    public RegistryAccess registryAccess() {
        return registries;
    }

    // ---- time ----

    /** Runs the ticks the wall clock says are due (an idle console lets time pass). */
    public void tickIfDue() {
        long now = System.currentTimeMillis();
        if (now - nextTick > 1000) nextTick = now;
        for (int i = 0; i < 20 && server != null && now >= nextTick; i++) {
            tick();
            nextTick += TICK_MILLIS;
        }
    }

    public long millisToNextTick() {
        return Math.max(0, nextTick - System.currentTimeMillis());
    }

    /** Runs n ticks at 20 a second in real time. */
    void runTicks(int n) {
        for (int i = 0; i < n && server != null; i++) {
            long wait = nextTick - System.currentTimeMillis();
            if (wait > 0) {
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            } else if (wait < -1000) {
                nextTick = System.currentTimeMillis();
            }
            tick();
            nextTick += TICK_MILLIS;
        }
    }

    private void tickNow() {
        tick();
        nextTick = System.currentTimeMillis() + TICK_MILLIS;
    }

    /** One tick: the server handles its payloads and ticks, then the client takes its payloads, ticks and renders. */
    private void tick() {
        runQueue(toServer);
        if (player != null) loadChunksAround(player.blockPosition());
        // An exception in a server tick, client tick or render is printed, and the next tick still
        // runs; the game would stop with a crash report.
        guard("server tick", () -> {
            NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(server));
            server.tickServer(() -> true);
            NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
        });
        if (server == null) return;
        // The player respawns on the next tick without any input; in the game, the client shows
        // the death screen and waits for the player to choose Respawn.
        if (player != null && player.isDead()) guard("respawn", this::respawn);
        runQueue(toClient);
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level != null) minecraft.level.setGameTime(level.getGameTime());
        guard("client tick", minecraft::tick);
        guard("render", () -> minecraft.renderFrame(0.0F));
    }

    /** The chunks within two of the player's stay loaded, as the game's view distance keeps them; new ones post their load. */
    private void loadChunksAround(BlockPos pos) {
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                int x = (pos.getX() >> 4) + dx, z = (pos.getZ() >> 4) + dz;
                if (!level.hasChunk(x, z)) NeoForge.EVENT_BUS.post(new ChunkEvent.Load(level.getChunk(x, z), level, true));
            }
        }
    }

    private void runQueue(List<Runnable> queue) {
        List<Runnable> tasks = List.copyOf(queue);
        queue.clear();
        tasks.forEach(task -> guard("payload", task));
    }

    static void guard(String what, Runnable task) {
        try {
            task.run();
        } catch (RuntimeException | LinkageError e) {
            System.out.println("[error] " + what + ": " + e);
            e.printStackTrace();
        }
    }

    // ---- server ----

    private void startServer() throws IOException {
        Path world = options.world();
        Files.createDirectories(world.resolve("data"));
        Set<String> loaded = new LinkedHashSet<>(List.of("minecraft", "neoforge", "jei"));
        loaded.addAll(loader.modIds);
        loaded.addAll(options.mods());
        ModList.get().setLoadedMods(loaded);
        for (ModConfig config : serverConfigs()) {
            config.loadFrom(world.resolve("serverconfig").resolve(config.getFileName()));
        }
        List<Datapacks.Pack> packs = new ArrayList<>(List.of(new Datapacks.Pack("mod_resources", loader.root)));
        for (Path dir : options.datapacks()) {
            // Only folder packs with a pack.mcmeta are accepted; the game also accepts zipped
            // datapacks, which are rejected here as not a datapack.
            if (Files.isRegularFile(dir.resolve("pack.mcmeta"))) {
                packs.add(new Datapacks.Pack("file/" + dir.toAbsolutePath().normalize().getFileName(), dir));
            } else {
                System.out.println("[error] " + dir + ": not a datapack (no pack.mcmeta)");
            }
        }
        datapacks = new Datapacks(packs);
        registries = datapacks.loadRegistries(loader.datapackRegistries);
        clientRegistries = Datapacks.clientCopy(registries, loader.datapackRegistries);
        CompoundTag levelData = NbtIo.read(world.resolve("level.dat"));
        long seed = levelData != null ? levelData.getLong("seed")
                : options.seed() != null ? options.seed() : new Random().nextLong();
        server = new MinecraftServer(registries, new PackRepository(datapacks.packIds(), datapacks.packIds()), datapacks);
        DimensionDataStorage storage = new DimensionDataStorage(this::readData, this::writeData, registries);
        level = new ServerLevel(server, Level.OVERWORLD, seed, storage);
        server.addLevel(level);
        if (levelData != null) {
            level.setGameTime(levelData.getLong("GameTime"));
            level.setDayTime(levelData.getLong("DayTime"));
        }
        PacketDistributor.setChannel(channel);
        LivingEntity.deathHook = (entity, source) -> NeoForge.EVENT_BUS.post(new LivingDeathEvent(entity, source)).isCanceled();
        try {
            NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
        } catch (RuntimeException e) {
            Throwable cause = e;
            while (cause.getCause() != null && cause.getCause() != cause) cause = cause.getCause();
            System.out.println("[error] " + cause.getMessage());
            failed = true;
            shutdown();
            throw new StartException(cause.getMessage(), e);
        }
        dispatcher = new CommandDispatcher<>();
        dispatcher.register(Commands.literal("reload").executes(context -> {
            context.getSource().sendSuccess(() -> Component.literal("Reloading!"), true);
            reload();
            return 1;
        }));
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        for (LevelChunk chunk : loadChunks(world.resolve("chunks.dat"))) {
            NeoForge.EVENT_BUS.post(new ChunkEvent.Load(chunk, level, false));
        }
    }

    private List<ModConfig> serverConfigs() {
        List<ModConfig> configs = new ArrayList<>();
        for (ModContainer container : loader.containers.values()) {
            container.getConfigs().stream().filter(c -> c.getType() == ModConfig.Type.SERVER).forEach(configs::add);
        }
        return configs;
    }

    private void shutdown() {
        serverConfigs().forEach(config -> config.getSpec().unload());
        PacketDistributor.setChannel(null);
        LivingEntity.deathHook = (entity, source) -> false;
        toServer.clear();
        toClient.clear();
        server = null;
        level = null;
        player = null;
    }

    /** /reload: the data files are read again; datapack registries stay (as in the game) and are synced again. */
    void reload() {
        try {
            datapacks = new Datapacks(datapacks.packs);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.setReloadedResources(registries, datapacks);
        NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(null));
    }

    void relog() {
        leave();
        join();
    }

    /** Saves and stops the server, then starts a new one from the world folder and joins it; false if that fails. */
    boolean restart() {
        stop();
        try {
            startServer();
        } catch (StartException e) {
            return false;
        } catch (IOException e) {
            System.out.println("[error] " + e);
            failed = true;
            shutdown();
            return false;
        }
        join();
        return true;
    }

    // ---- the player and the client ----

    private void join() {
        ServerPlayer joined = new ServerPlayer(server, level, PROFILE);
        CompoundTag saved = readTag(playerFile());
        if (saved != null) joined.load(saved);
        joined.connection.sink = packet -> {
            if (packet instanceof CustomPacketPayload payload) channel.sendToPlayer(joined, payload);
        };
        player = joined;
        server.getPlayerList().placeNewPlayer(joined);
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel clientLevel = new ClientLevel(Level.OVERWORLD, clientRegistries);
        LocalPlayer local = new LocalPlayer(clientLevel, joined.blockPosition(), PROFILE);
        local.setPos(joined.getX(), joined.getY(), joined.getZ());
        clientLevel.addFreshEntity(local);
        minecraft.level = clientLevel;
        minecraft.player = local;
        minecraft.setConnection(new ClientPacketListener(clientRegistries));
        // The join message is a literal string; the game sends it as a translatable, coloured
        // message.
        server.getPlayerList().broadcastSystemMessage(Component.literal(PROFILE.getName() + " joined the game"), false);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(joined));
        NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(joined));
    }

    /** The client disconnects (its screen closes first, and what it sent still arrives); the player logs out. */
    private void leave() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.screen != null) guard("close screen", () -> minecraft.setScreen(null));
        runQueue(toServer);
        toClient.clear();
        minecraft.player = null;
        minecraft.level = null;
        minecraft.setConnection(null);
        if (player == null) return;
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        writeTag(playerFile(), player.saveWithoutId(new CompoundTag()));
        server.getPlayerList().remove(player);
        player = null;
    }

    private void respawn() {
        // The death screen takes the place of whatever screen was open.
        Minecraft.getInstance().setScreen(null);
        server.getPlayerList().respawn(player, false);
        // The player always respawns at the fixed position (0.5, minimum build height + 4, 0.5);
        // the game uses the player's respawn point or the world spawn.
        player.teleportTo(0.5D, level.getMinBuildHeight() + 4, 0.5D);
        if (Minecraft.getInstance().player != null) Minecraft.getInstance().player.setPos(player.getX(), player.getY(), player.getZ());
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player, false));
    }

    // ---- saving ----

    private Path playerFile() {
        return options.world().resolve("playerdata").resolve(PROFILE.getId() + ".dat");
    }

    private CompoundTag readData(String name) {
        return readTag(options.world().resolve("data").resolve(name + ".dat"));
    }

    private void writeData(String name, CompoundTag tag) {
        writeTag(options.world().resolve("data").resolve(name + ".dat"), tag);
    }

    private static CompoundTag readTag(Path file) {
        try {
            return NbtIo.read(file);
        } catch (IOException e) {
            System.out.println("[error] " + e.getMessage());
            return null;
        }
    }

    private static void writeTag(Path file, CompoundTag tag) {
        try {
            Files.createDirectories(file.getParent());
            NbtIo.write(tag, file);
        } catch (IOException e) {
            System.out.println("[error] could not save " + file + ": " + e);
        }
    }

    /** Saved data, the level (seed, time) and the changed blocks, block entities and structure starts of loaded chunks. */
    private void saveWorld() {
        server.saveAllData();
        CompoundTag levelData = new CompoundTag();
        levelData.putLong("seed", level.getSeed());
        levelData.putLong("GameTime", level.getGameTime());
        levelData.putLong("DayTime", level.getDayTime());
        writeTag(options.world().resolve("level.dat"), levelData);
        Registry<Structure> structures = registries.registryOrThrow(Registries.STRUCTURE);
        ListTag chunks = new ListTag();
        for (LevelChunk chunk : level.getLoadedChunks()) {
            ListTag blocks = new ListTag();
            chunk.getChangedBlockStates().forEach((pos, state) -> {
                CompoundTag block = posTag(pos);
                block.put("state", writeState(state));
                blocks.add(block);
            });
            ListTag blockEntities = new ListTag();
            chunk.getBlockEntities().values().forEach(be -> blockEntities.add(be.saveWithFullMetadata(registries)));
            ListTag starts = new ListTag();
            chunk.getAllStarts().forEach((structure, start) -> {
                ResourceLocation id = structures.getKey(structure);
                if (id == null || !start.isValid()) return;
                CompoundTag tag = new CompoundTag();
                tag.putString("id", id.toString());
                tag.putInt("x", start.getChunkPos().x);
                tag.putInt("z", start.getChunkPos().z);
                starts.add(tag);
            });
            if (blocks.isEmpty() && blockEntities.isEmpty() && starts.isEmpty()) continue;
            CompoundTag tag = new CompoundTag();
            tag.putInt("x", chunk.getPos().x);
            tag.putInt("z", chunk.getPos().z);
            tag.put("blocks", blocks);
            tag.put("block_entities", blockEntities);
            tag.put("starts", starts);
            chunks.add(tag);
        }
        CompoundTag root = new CompoundTag();
        root.put("chunks", chunks);
        writeTag(options.world().resolve("chunks.dat"), root);
    }

    private List<LevelChunk> loadChunks(Path file) {
        CompoundTag root = readTag(file);
        List<LevelChunk> loaded = new ArrayList<>();
        if (root == null) return loaded;
        Registry<Structure> structures = registries.registryOrThrow(Registries.STRUCTURE);
        for (Tag element : root.getList("chunks", Tag.TAG_COMPOUND)) {
            CompoundTag tag = (CompoundTag) element;
            LevelChunk chunk = level.getChunk(tag.getInt("x"), tag.getInt("z"));
            for (Tag block : tag.getList("blocks", Tag.TAG_COMPOUND)) {
                BlockPos pos = readPos((CompoundTag) block);
                BlockState state = readState(((CompoundTag) block).getCompound("state"));
                if (state == null) continue;
                chunk.setBlockState(pos, state, false);
                PoiTypes.forState(state).ifPresent(type -> level.getPoiManager().add(pos, type));
            }
            for (Tag be : tag.getList("block_entities", Tag.TAG_COMPOUND)) {
                BlockPos pos = readPos((CompoundTag) be);
                BlockEntity blockEntity = BlockEntity.loadStatic(pos, level.getBlockState(pos), (CompoundTag) be, registries);
                if (blockEntity != null) level.setBlockEntity(blockEntity);
            }
            for (Tag start : tag.getList("starts", Tag.TAG_COMPOUND)) {
                CompoundTag s = (CompoundTag) start;
                Structure structure = structures.get(ResourceLocation.tryParse(s.getString("id")));
                if (structure != null) {
                    chunk.setStartForStructure(structure, new StructureStart(structure, new ChunkPos(s.getInt("x"), s.getInt("z"))));
                }
            }
            chunk.setUnsaved(false);
            loaded.add(chunk);
        }
        return loaded;
    }

    private static CompoundTag posTag(BlockPos pos) {
        CompoundTag tag = new CompoundTag();
        tag.putInt("x", pos.getX());
        tag.putInt("y", pos.getY());
        tag.putInt("z", pos.getZ());
        return tag;
    }

    private static BlockPos readPos(CompoundTag tag) {
        return new BlockPos(tag.getInt("x"), tag.getInt("y"), tag.getInt("z"));
    }

    private static CompoundTag writeState(BlockState state) {
        CompoundTag tag = new CompoundTag();
        tag.putString("Name", String.valueOf(BuiltInRegistries.BLOCK.getKey(state.getBlock())));
        CompoundTag properties = new CompoundTag();
        for (Property<?> property : state.getProperties()) properties.putString(property.getName(), valueName(state, property));
        tag.put("Properties", properties);
        return tag;
    }

    private static <T extends Comparable<T>> String valueName(BlockState state, Property<T> property) {
        return property.getName(state.getValue(property));
    }

    private static BlockState readState(CompoundTag tag) {
        Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.tryParse(tag.getString("Name")));
        if (block == null) return null;
        BlockState state = block.defaultBlockState();
        CompoundTag properties = tag.getCompound("Properties");
        for (String key : properties.getAllKeys()) {
            Property<?> property = block.getStateDefinition().getProperty(key);
            if (property != null) state = withValue(state, property, properties.getString(key));
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String value) {
        return property.getValue(value).map(v -> state.setValue(property, v)).orElse(state);
    }
}
