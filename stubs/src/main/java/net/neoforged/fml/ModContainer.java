// Stand-in for FML's ModContainer: one loaded mod, its event bus and the configs it registered.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    private final String modId;
    private final IEventBus eventBus;
    private final List<ModConfig> configs = new ArrayList<>();

    public ModContainer(String modId, IEventBus eventBus) {
        this.modId = modId;
        this.eventBus = eventBus;
    }

    public String getModId() {
        return modId;
    }

    public IEventBus getEventBus() {
        return eventBus;
    }

    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        registerConfig(type, spec, String.format(Locale.ROOT, "%s-%s.toml", modId, type.extension()));
    }

    public void registerConfig(ModConfig.Type type, ModConfigSpec spec, String fileName) {
        for (ModConfig config : configs) {
            if (config.getFileName().equals(fileName)) {
                throw new IllegalStateException("Config file " + fileName + " registered twice by " + modId);
            }
        }
        configs.add(new ModConfig(type, spec, this, fileName));
    }

    // Stand-in: the configs this mod registered, for the loader to load.
    public List<ModConfig> getConfigs() {
        return List.copyOf(configs);
    }
}
