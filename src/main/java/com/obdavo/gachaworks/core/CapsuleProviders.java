/*
 * Process-wide registry of capsule providers. `find` asks each registered provider in registration
 * order and returns the first one that claims the stack, paired with the id it gave. A null or
 * empty stack never matches.
 */
package com.obdavo.gachaworks.core;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public final class CapsuleProviders {
    /**
     * Copy-on-write list, so a `register` call while `find` is iterating does not throw, and the
     * loop sees the list as it was when iteration began.
     */
    private static final List<CapsuleProvider> PROVIDERS = new CopyOnWriteArrayList<>();

    private CapsuleProviders() {
    }

    public static void register(CapsuleProvider provider) {
        PROVIDERS.add(provider);
    }

    public static Optional<Match> find(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return Optional.empty();
        }
        // The first match wins. If two providers claim the same stack, the one registered earlier
        // is used and later ones are not asked.
        for (CapsuleProvider provider : PROVIDERS) {
            Optional<ResourceLocation> id = provider.capsuleId(stack);
            if (id.isPresent()) {
                return Optional.of(new Match(provider, id.get()));
            }
        }
        return Optional.empty();
    }

    public record Match(CapsuleProvider provider, ResourceLocation capsuleId) {
    }
}
