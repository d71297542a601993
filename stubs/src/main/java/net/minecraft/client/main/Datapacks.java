// Stands in for the game's datapack loading: the data files of the packs (the mods' resources, then each
// --datapack folder; later packs override the same file), neoforge:conditions, and the datapack registries
// decoded with the codecs the mods registered; also the client's copy of the synced registries.
package net.minecraft.client.main;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.neoforged.neoforge.common.conditions.ICondition;
import net.neoforged.neoforge.registries.DataPackRegistryEvent.DataPackRegistry;

final class Datapacks implements ResourceManager {
    static final ResourceLocation VILLAGE_PLAINS = ResourceLocation.withDefaultNamespace("village_plains");

    record Pack(String id, Path root) {
    }

    private record Entry(String packId, Path file) {
    }

    final List<Pack> packs;
    /** Every data file by id (namespace, path under data/<namespace>/), from the last pack that has it. */
    private final Map<ResourceLocation, Entry> files = new TreeMap<>();

    Datapacks(List<Pack> packs) throws IOException {
        this.packs = packs;
        for (Pack pack : packs) {
            Path data = pack.root().resolve("data");
            // Only a pack that is a folder is read here; the game also reads packs stored as zip
            // files, and those have no data folder to find, so they contribute nothing.
            if (!Files.isDirectory(data)) continue;
            try (Stream<Path> walk = Files.walk(data)) {
                for (Path file : walk.filter(Files::isRegularFile).sorted().toList()) {
                    Path rel = data.relativize(file);
                    if (rel.getNameCount() < 2) continue;
                    String path = rel.subpath(1, rel.getNameCount()).toString().replace('\\', '/');
                    String namespace = rel.getName(0).toString();
                    if (ResourceLocation.isValidNamespace(namespace) && ResourceLocation.isValidPath(path)) {
                        files.put(ResourceLocation.fromNamespaceAndPath(namespace, path), new Entry(pack.id(), file));
                    }
                }
            }
        }
    }

    List<String> packIds() {
        return packs.stream().map(Pack::id).toList();
    }

    @Override
    public Optional<Resource> getResource(ResourceLocation location) {
        Entry entry = files.get(location);
        return entry == null ? Optional.empty()
                : Optional.of(new Resource(entry.packId(), () -> Files.newInputStream(entry.file())));
    }

    @Override
    public Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> found = new LinkedHashMap<>();
        files.forEach((id, entry) -> {
            if (id.getPath().startsWith(path + "/") && filter.test(id)) found.put(id, getResource(id).orElseThrow());
        });
        return found;
    }

    /**
     * The server's registries: each declared datapack registry, the vanilla damage types and a structure registry
     * with minecraft:village_plains; a bad entry is printed with its codec's message and left out.
     */
    RegistryAccess loadRegistries(List<DataPackRegistry<?>> declared) {
        List<Registry<?>> registries = new ArrayList<>();
        for (DataPackRegistry<?> registry : declared) registries.add(load(registry));
        registries.add(load(Registries.DAMAGE_TYPE, DamageType.CODEC));
        MappedRegistry<Structure> structures = new MappedRegistry<>(Registries.STRUCTURE);
        structures.register(ResourceKey.create(Registries.STRUCTURE, VILLAGE_PLAINS), new Structure());
        registries.add(structures);
        return new RegistryAccess.ImmutableRegistryAccess(registries);
    }

    private <T> Registry<T> load(DataPackRegistry<T> declared) {
        return load(declared.key(), declared.codec());
    }

    private <T> Registry<T> load(ResourceKey<Registry<T>> key, Codec<T> codec) {
        MappedRegistry<T> registry = new MappedRegistry<>(key);
        ResourceLocation name = key.location();
        String dir = (name.getNamespace().equals("minecraft") ? "" : name.getNamespace() + "/") + name.getPath() + "/";
        files.forEach((id, entry) -> {
            if (!id.getPath().startsWith(dir) || !id.getPath().endsWith(".json")) return;
            String path = id.getPath().substring(dir.length(), id.getPath().length() - ".json".length());
            try {
                JsonElement json;
                try (Reader reader = Files.newBufferedReader(entry.file())) {
                    json = JsonParser.parseReader(reader);
                }
                if (!ICondition.conditionsMatched(json, ICondition.IContext.EMPTY)) return;
                if (json instanceof JsonObject object && object.has(ICondition.CONDITIONS_FIELD)) {
                    json = object.deepCopy();
                    ((JsonObject) json).remove(ICondition.CONDITIONS_FIELD);
                }
                DataResult<T> result = codec.parse(JsonOps.INSTANCE, json);
                // A failing entry is printed and skipped, and the other entries still load; in the
                // game, errors in a datapack registry stop the world from loading.
                if (result.error().isPresent()) {
                    System.out.println("[error] " + entry.file() + ": " + result.error().get().message());
                    return;
                }
                registry.register(ResourceKey.create(key, ResourceLocation.fromNamespaceAndPath(id.getNamespace(), path)),
                        result.result().orElseThrow());
            } catch (IOException | RuntimeException e) {
                System.out.println("[error] " + entry.file() + ": " + String.valueOf(e.getMessage()).lines().findFirst().orElse(""));
            }
        });
        return registry;
    }

    /**
     * What the client receives: each registry that has a network codec, every entry written through that codec and
     * read back; the damage types as they are (vanilla syncs them).
     */
    static RegistryAccess clientCopy(RegistryAccess server, List<DataPackRegistry<?>> declared) {
        List<Registry<?>> registries = new ArrayList<>();
        for (DataPackRegistry<?> registry : declared) {
            if (registry.networkCodec() != null) registries.add(copy(server, registry));
        }
        registries.add(server.registryOrThrow(Registries.DAMAGE_TYPE));
        return new RegistryAccess.ImmutableRegistryAccess(registries);
    }

    private static <T> Registry<T> copy(RegistryAccess server, DataPackRegistry<T> declared) {
        ResourceKey<Registry<T>> key = declared.key();
        Codec<T> codec = declared.networkCodec();
        MappedRegistry<T> copy = new MappedRegistry<>(key);
        for (Map.Entry<ResourceKey<T>, T> entry : server.registryOrThrow(key).entrySet()) {
            DataResult<T> result = codec.encodeStart(NbtOps.INSTANCE, entry.getValue())
                    .flatMap((Tag tag) -> codec.parse(NbtOps.INSTANCE, tag));
            if (result.error().isPresent()) {
                System.out.println("[error] sync " + entry.getKey().location() + ": " + result.error().get().message());
                continue;
            }
            copy.register(entry.getKey(), result.result().orElseThrow());
        }
        return copy;
    }
}
