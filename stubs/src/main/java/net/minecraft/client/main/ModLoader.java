// Stands in for the game's mod loader (FancyModLoader): finds the mods' classes where
// META-INF/neoforge.mods.toml is, constructs them with their mod bus and fires the loading events.
// Loading happens once per JVM; a later start reuses it (and may add Magic Coins).
package net.minecraft.client.main;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemNotFoundException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.Bootstrap;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.DataPackRegistryEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class ModLoader {
    static final String MAGIC_COINS = "magic_coins";
    private static final String MAGIC_COINS_CLASS = "net.sirgrantd.magic_coins.MagicCoins";
    /**
     * Only these seven registries get a RegisterEvent, in this order; NeoForge fires it for every
     * registry, with blocks and items first, so listeners for any other registry are never called
     * here.
     */
    private static final List<ResourceKey<? extends Registry<?>>> REGISTER_ORDER = List.of(Registries.BLOCK,
            Registries.ITEM, Registries.BLOCK_ENTITY_TYPE, Registries.DATA_COMPONENT_TYPE, Registries.SOUND_EVENT,
            Registries.CREATIVE_MODE_TAB, NeoForgeRegistries.Keys.CONDITION_CODECS);
    private static ModLoader instance;

    /** The classpath root (directory or jar) holding the mod's classes and resources. */
    final Path root;
    final Set<String> modIds = new LinkedHashSet<>();
    final Map<String, ModContainer> containers = new LinkedHashMap<>();
    final List<DataPackRegistryEvent.DataPackRegistry<?>> datapackRegistries = new ArrayList<>();
    final List<Class<?>> jeiPlugins = new ArrayList<>();

    private ModLoader(Path root) {
        this.root = root;
    }

    /** Loads the mods found on the classpath the first time; adds Magic Coins when asked and not yet loaded. */
    public static synchronized ModLoader load(Set<String> extraMods) throws IOException {
        if (instance == null) {
            Bootstrap.bootStrap();
            ModLoader loader = new ModLoader(findRoot());
            loader.modIds.addAll(declaredModIds(loader.root.resolve("META-INF/neoforge.mods.toml")));
            loader.loadMods(loader.scan());
            instance = loader;
        }
        if (extraMods.contains(MAGIC_COINS) && !instance.containers.containsKey(MAGIC_COINS)) {
            try {
                instance.loadMods(List.of(Class.forName(MAGIC_COINS_CLASS)));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("Magic Coins is not on the classpath", e);
            }
        }
        return instance;
    }

    private static Path findRoot() throws IOException {
        URL url = ModLoader.class.getClassLoader().getResource("META-INF/neoforge.mods.toml");
        if (url == null) throw new IllegalStateException("No META-INF/neoforge.mods.toml on the classpath");
        try {
            URI uri = url.toURI();
            if (uri.getScheme().equals("jar")) {
                FileSystem fs;
                try {
                    fs = FileSystems.getFileSystem(uri);
                } catch (FileSystemNotFoundException e) {
                    fs = FileSystems.newFileSystem(uri, Map.of());
                }
                return fs.getPath("/");
            }
            return Path.of(uri).getParent().getParent();
        } catch (java.net.URISyntaxException e) {
            throw new IOException(e);
        }
    }

    /** The modId of each [[mods]] entry (dependency entries name other mods). */
    private static List<String> declaredModIds(Path toml) throws IOException {
        List<String> ids = new ArrayList<>();
        String section = "";
        for (String line : Files.readAllLines(toml, StandardCharsets.UTF_8)) {
            String text = line.strip();
            if (text.startsWith("[")) section = text;
            else if (section.equals("[[mods]]") && text.matches("modId\\s*=\\s*\"[^\"]+\"")) {
                ids.add(text.substring(text.indexOf('"') + 1, text.lastIndexOf('"')));
            }
        }
        return ids;
    }

    /** Finds the @Mod, @EventBusSubscriber and @JeiPlugin classes of the declared mods (cheap byte check first). */
    private List<Class<?>> scan() throws IOException {
        List<Class<?>> mods = new ArrayList<>();
        List<Class<?>> subscribers = new ArrayList<>();
        List<Path> files;
        try (Stream<Path> walk = Files.walk(root)) {
            files = walk.filter(p -> p.toString().endsWith(".class")).sorted().toList();
        }
        for (Path file : files) {
            String bytes = new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1);
            boolean mod = bytes.contains("Lnet/neoforged/fml/common/Mod;");
            boolean subscriber = bytes.contains("Lnet/neoforged/fml/common/EventBusSubscriber;");
            boolean jei = bytes.contains("Lmezz/jei/api/JeiPlugin;");
            if (!mod && !subscriber && !jei) continue;
            String name = root.relativize(file).toString().replace('\\', '/').replace('/', '.');
            Class<?> type;
            try {
                type = Class.forName(name.substring(0, name.length() - ".class".length()), false,
                        ModLoader.class.getClassLoader());
            } catch (ClassNotFoundException | LinkageError e) {
                continue;
            }
            Mod modAnnotation = type.getAnnotation(Mod.class);
            if (modAnnotation != null && modIds.contains(modAnnotation.value())) mods.add(type);
            EventBusSubscriber sub = type.getAnnotation(EventBusSubscriber.class);
            if (sub != null && (sub.modid().isEmpty() || modIds.contains(sub.modid()))) subscribers.add(type);
            if (type.isAnnotationPresent(mezz.jei.api.JeiPlugin.class)) jeiPlugins.add(type);
        }
        // Common entry classes are constructed before the client-only ones, as the loader does.
        mods.sort((a, b) -> Boolean.compare(clientOnly(a), clientOnly(b)));
        List<Class<?>> all = new ArrayList<>(mods);
        all.addAll(subscribers);
        return all;
    }

    private static boolean clientOnly(Class<?> type) {
        return !Arrays.asList(type.getAnnotation(Mod.class).dist()).contains(Dist.DEDICATED_SERVER);
    }

    /** Constructs the @Mod classes, registers the subscribers, then fires the loading events on the new mod buses. */
    private void loadMods(List<Class<?>> classes) {
        Map<String, IEventBus> newBuses = new LinkedHashMap<>();
        for (Class<?> type : classes) {
            Mod mod = type.getAnnotation(Mod.class);
            if (mod == null || !Arrays.asList(mod.dist()).contains(Dist.CLIENT)) continue;
            IEventBus bus = newBuses.computeIfAbsent(mod.value(), id -> BusBuilder.builder().build());
            ModContainer container = containers.computeIfAbsent(mod.value(), id -> new ModContainer(id, bus));
            construct(type, bus, container);
        }
        for (Class<?> type : classes) {
            EventBusSubscriber sub = type.getAnnotation(EventBusSubscriber.class);
            if (sub == null || !Arrays.asList(sub.value()).contains(Dist.CLIENT)) continue;
            if (sub.bus() == EventBusSubscriber.Bus.MOD) {
                containers.get(sub.modid()).getEventBus().register(type);
            } else {
                NeoForge.EVENT_BUS.register(type);
            }
        }
        DataPackRegistryEvent.NewRegistry newRegistry = new DataPackRegistryEvent.NewRegistry();
        newBuses.values().forEach(bus -> bus.post(newRegistry));
        datapackRegistries.addAll(newRegistry.getRegistries());
        for (ResourceKey<? extends Registry<?>> key : REGISTER_ORDER) {
            newBuses.values().forEach(bus -> RegisterEvent.postAll(bus, List.of(key)));
        }
        newBuses.values().forEach(bus -> bus.post(new RegisterPayloadHandlersEvent()));
        for (IEventBus bus : newBuses.values()) {
            // Client setup is fired one bus at a time, and each bus's enqueued work runs before
            // the next bus; the game instead dispatches setup to mods in parallel and runs
            // enqueued work only after all of them.
            FMLClientSetupEvent setup = bus.post(new FMLClientSetupEvent());
            setup.runEnqueuedWork();
        }
    }

    private static void construct(Class<?> type, IEventBus bus, ModContainer container) {
        try {
            // This takes the first declared constructor, even a private one, and passes null for
            // any parameter that isn't IEventBus, ModContainer or Dist. NeoForge's loader instead
            // requires exactly one public constructor and rejects any other parameter type.
            Constructor<?> constructor = type.getDeclaredConstructors()[0];
            Class<?>[] params = constructor.getParameterTypes();
            Object[] args = new Object[params.length];
            for (int i = 0; i < params.length; i++) {
                args[i] = params[i] == IEventBus.class ? bus : params[i] == ModContainer.class ? container
                        : params[i] == Dist.class ? Dist.CLIENT : null;
            }
            constructor.setAccessible(true);
            constructor.newInstance(args);
        } catch (ReflectiveOperationException e) {
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            throw new IllegalStateException("Could not construct mod class " + type.getName() + ": " + cause, cause);
        }
    }
}
