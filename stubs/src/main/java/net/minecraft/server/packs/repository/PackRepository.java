// Stand-in for Minecraft's PackRepository: the ids of the data packs found and those selected.
package net.minecraft.server.packs.repository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

public class PackRepository {
    private final List<String> available;
    private List<String> selected;

    public PackRepository(Collection<String> available, Collection<String> selected) {
        // Both lists are fixed at construction, whereas the game finds packs through its sources
        // and can rescan them.
        this.available = new ArrayList<>(new LinkedHashSet<>(available));
        this.selected = new ArrayList<>(new LinkedHashSet<>(selected));
    }

    public Collection<String> getAvailableIds() {
        return List.copyOf(available);
    }

    public Collection<String> getSelectedIds() {
        return List.copyOf(selected);
    }

}
