// Stand-in for FML's ModList: which mod ids are loaded in this game.
package net.neoforged.fml;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class ModList {
    private static final ModList INSTANCE = new ModList();

    private final Set<String> loaded = new CopyOnWriteArraySet<>();

    private ModList() {
    }

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return loaded.contains(modId);
    }

    // Stand-in: the loader sets the ids of the mods it loaded (the mod itself, and e.g. magic_coins).
    public void setLoadedMods(Collection<String> modIds) {
        loaded.clear();
        loaded.addAll(modIds);
    }

    // Stand-in: the ids the loader set.
}
