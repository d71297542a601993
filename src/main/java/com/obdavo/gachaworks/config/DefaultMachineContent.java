/*
 * Lists the four machine definition ids in the gachaworks namespace, as an immutable ordered list
 * and as a set for membership checks.
 */
package com.obdavo.gachaworks.config;

import java.util.List;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/**
 * Identifies the machine definitions bundled with GachaWorks itself.
 */
public final class DefaultMachineContent {

    private static final List<ResourceLocation> BUNDLED_DEFAULTS = List.of(
            id("village_market"),
            id("trade_hall"),
            id("nether_expedition"),
            id("grand_library"));
    /**
     * Set.copyOf removes duplicate entries instead of failing on them, and it gives fast lookups
     * for isBundledDefault.
     */
    private static final Set<ResourceLocation> BUNDLED_DEFAULT_SET = Set.copyOf(BUNDLED_DEFAULTS);

    private DefaultMachineContent() {
    }

    public static List<ResourceLocation> machineDefinitions() {
        return BUNDLED_DEFAULTS;
    }

    /**
     * Matches namespace and path exactly, so an id with the same path in another namespace is not
     * treated as bundled.
     */
    public static boolean isBundledDefault(ResourceLocation definitionId) {
        return BUNDLED_DEFAULT_SET.contains(definitionId);
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("gachaworks", path);
    }
}
