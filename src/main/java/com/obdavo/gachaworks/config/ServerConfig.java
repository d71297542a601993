/*
 * Builds the server config spec from four boolean options and exposes typed getters for them. SPEC
 * must be registered with the mod's config system for the values to be read from file. Two getters
 * use the declared defaults until SPEC is loaded. definitionEnabled combines the bundled-machine
 * switch with DefaultMachineContent so that only the four bundled definitions are gated.
 */
package com.obdavo.gachaworks.config;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.ModConfigSpec;

public final class ServerConfig {

    public static final ModConfigSpec SPEC;
    public static final ModConfigSpec.BooleanValue ANNOUNCE_CAPSULE_REWARDS;
    public static final ModConfigSpec.BooleanValue ENABLE_CURSED_MACHINES;
    public static final ModConfigSpec.BooleanValue ENABLE_DEFAULT_MACHINES;
    public static final ModConfigSpec.BooleanValue ENABLE_VILLAGE_MACHINE_SPAWNS;

    static {
        // Options are defined in sequence on one builder, and build must come after every define
        // so that all four are part of SPEC.
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        ANNOUNCE_CAPSULE_REWARDS = b
                .comment("Broadcast capsule rewards to all players.")
                .define("announce_capsule_rewards", true);
        ENABLE_CURSED_MACHINES = b
                .comment("Enable the experimental cursed slot machines and cursed wheels.",
                        "Disabled by default for the GachaWorks MVP release.")
                .define("enable_cursed_machines", false);
        ENABLE_DEFAULT_MACHINES = b
                .comment("Enable the four bundled vanilla machines: Village Market, Trade Hall,",
                        "Nether Expedition, and Grand Library. When disabled they are hidden from",
                        "creative mode, their recipes are unavailable, and existing default machines",
                        "and capsules cannot be used. Third-party datapack definitions are unaffected.")
                .define("enable_default_machines", true);
        // Defaults to on; a definition counts as enabled for spawning under the same rules as
        // definitionEnabled.
        ENABLE_VILLAGE_MACHINE_SPAWNS = b
                .comment("Place exactly one randomly selected enabled safe-machine definition in each",
                        "newly generated vanilla village. This includes bundled machines when enabled",
                        "and every machine definition supplied by loaded datapacks.")
                .define("enable_village_machine_spawns", true);
        SPEC = b.build();
    }

    public static boolean cursedMachinesEnabled() {
        // Reads the live value directly, so it relies on SPEC having been loaded.
        return ENABLE_CURSED_MACHINES.get();
    }

    public static boolean defaultMachinesEnabled() {
        // Before the config file is loaded, the declared default of true is returned, so the
        // bundled machines are treated as enabled.
        return SPEC.isLoaded() ? ENABLE_DEFAULT_MACHINES.get() : ENABLE_DEFAULT_MACHINES.getDefault();
    }

    public static boolean villageMachineSpawnsEnabled() {
        return SPEC.isLoaded() ? ENABLE_VILLAGE_MACHINE_SPAWNS.get()
                : ENABLE_VILLAGE_MACHINE_SPAWNS.getDefault();
    }

    /**
     * Returns whether the given definition is usable under the current default-
     * machine policy. Unknown or third-party definitions are unaffected; only
     * the bundled defaults respect the config value.
     */
    public static boolean definitionEnabled(ResourceLocation definitionId) {
        // With the option set to false, gachaworks:trade_hall gives false, while any id not in the
        // bundled set still gives true.
        return defaultMachinesEnabled()
                || !DefaultMachineContent.isBundledDefault(definitionId);
    }

    private ServerConfig() {
    }
}
