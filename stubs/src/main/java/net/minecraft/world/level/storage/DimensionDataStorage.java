// Stand-in for Minecraft's DimensionDataStorage: the saved data of a level by name. Data not yet in
// memory is read through the reader the host gives (the tag written earlier, or null); save()
// hands each dirty entry's tag to the writer.
package net.minecraft.world.level.storage;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new LinkedHashMap<>();
    private final Function<String, CompoundTag> reader;
    private final BiConsumer<String, CompoundTag> writer;
    private final HolderLookup.Provider registries;

    public DimensionDataStorage(Function<String, CompoundTag> reader, BiConsumer<String, CompoundTag> writer,
            HolderLookup.Provider registries) {
        this.reader = reader;
        this.writer = writer;
        this.registries = registries;
    }

    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        T data = get(factory, name);
        if (data == null) {
            data = factory.constructor().get();
            set(name, data);
        }
        return data;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedData.Factory<T> factory, String name) {
        SavedData cached = cache.get(name);
        if (cached == null && !cache.containsKey(name)) {
            CompoundTag saved = reader.apply(name);
            if (saved != null) {
                cached = factory.deserializer().apply(saved, registries);
                cache.put(name, cached);
            }
        }
        return (T) cached;
    }

    public void set(String name, SavedData data) {
        cache.put(name, data);
    }

    /** Writes every dirty entry through the writer and marks it clean. */
    public void save() {
        cache.forEach((name, data) -> {
            if (data != null && data.isDirty()) {
                writer.accept(name, data.save(new CompoundTag(), registries));
                data.setDirty(false);
            }
        });
    }
}
