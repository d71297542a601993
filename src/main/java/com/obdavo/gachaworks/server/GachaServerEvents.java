/*
 * Wires GachaWorks into NeoForge server events. At startup it validates datapack definitions,
 * failing the start if any are invalid, resets sessions and logs what was loaded. On login it
 * resumes a player's pending gacha sessions, plus cursed slot and wheel sessions when cursed
 * machines are enabled. On death it hands players to the cursed controllers. Each server tick
 * drives the village machine spawner and, when cursed machines are enabled, the cursed event
 * runner and a periodic sweep.
 */
package com.obdavo.gachaworks.server;

import com.obdavo.gachaworks.GachaWorks;
import com.obdavo.gachaworks.config.ServerConfig;
import com.obdavo.gachaworks.cursed.CursedEventRunner;
import com.obdavo.gachaworks.data.GachaDefinitionValidator;
import com.obdavo.gachaworks.data.GachaRegistries;
import com.obdavo.gachaworks.stats.GachaStatisticsCommand;
import com.obdavo.gachaworks.world.VillageMachineSpawner;

import java.util.List;
import java.util.Map;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.resources.Resource;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * NeoForge lifecycle hooks.
 */
@EventBusSubscriber(modid = "gachaworks")
public final class GachaServerEvents {
	/**
	 * At the normal 20 ticks per second, this makes the cursed sweep run about once a second.
	 */
	private static final int CURSED_SWEEP_INTERVAL_TICKS = 20;
	/**
	 * Shared tick counter for the sweep. It advances only while cursed machines are enabled and
	 * keeps its count while they are disabled.
	 */
	private static int cursedSweepTicks;

	private GachaServerEvents() {
	}

	@SubscribeEvent
	public static void registerCommands(RegisterCommandsEvent event) {
		GachaStatisticsCommand.register(event.getDispatcher());
	}

	@SubscribeEvent
	public static void serverStarting(ServerStartingEvent event) {
		RegistryAccess registries = event.getServer().registryAccess();
		// Every validation error is logged on its own line before the joined message is thrown.
		// The exception aborts server startup, so the world never runs with invalid definitions.
		List<String> definitionErrors = GachaDefinitionValidator.validate(registries);
		if (!definitionErrors.isEmpty()) {
			definitionErrors.forEach(error -> GachaWorks.LOGGER.error("Invalid GachaWorks datapack definition: {}", error));
			throw new IllegalStateException("Invalid GachaWorks datapack definitions: " + String.join("; ", definitionErrors));
		}
		GachaServerController.resetSessions();
		PackRepository packRepository = event.getServer().getPackRepository();
		GachaWorks.LOGGER.debug("GachaWorks available world datapacks: {}; selected: {}",
				packRepository.getAvailableIds(), packRepository.getSelectedIds());
		// This listing is used only for the debug log below and does not affect which definitions
		// are loaded.
		Map<ResourceLocation, Resource> discoveredMachines = event.getServer().getResourceManager()
				.listResources("gachaworks/machine", resource -> resource.getPath().endsWith(".json"));
		GachaWorks.LOGGER.debug("GachaWorks discovered machine-definition resources: {}", discoveredMachines.keySet());
		GachaWorks.LOGGER.info("GachaWorks loaded {} machine(s), {} capsule(s), {} reward pool(s); cursed machines enabled: {}",
				registries.registryOrThrow(GachaRegistries.MACHINE).size(),
				registries.registryOrThrow(GachaRegistries.CAPSULE).size(),
				registries.registryOrThrow(GachaRegistries.REWARD_POOL).size(),
				ServerConfig.cursedMachinesEnabled());
	}

	@SubscribeEvent
	public static void playerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			GachaServerController.resume(player);
			GachaServerController.resumeMulti(player);
			// Cursed sessions are resumed only while the feature is enabled, and the standard
			// sessions are resumed first.
			if (ServerConfig.cursedMachinesEnabled()) {
				CursedSlotController.resume(player);
				CursedWheelController.resume(player);
			}
		}
	}

	@SubscribeEvent
	public static void livingDeath(LivingDeathEvent event) {
		if (ServerConfig.cursedMachinesEnabled() && event.getEntity() instanceof ServerPlayer player) {
			CursedSlotController.handleDeath(player);
			CursedWheelController.handleDeath(player);
		}
	}

	@SubscribeEvent
	public static void datapacksSynced(OnDatapackSyncEvent event) {
		// A null player marks a sync sent to every player, as after a datapack reload, rather than
		// one joining player. Only that case drops cached previews.
		if (event.getPlayer() == null) GachaServerController.invalidatePreviews();
	}

	@SubscribeEvent
	public static void chunkLoad(ChunkEvent.Load event) {
		VillageMachineSpawner.enqueue(event);
	}

	@SubscribeEvent
	public static void serverTick(ServerTickEvent.Post event) {
		VillageMachineSpawner.tick(event.getServer());
		if (ServerConfig.cursedMachinesEnabled()) {
			CursedEventRunner.tick(event.getServer());
			// The counter resets to 0 after reaching the interval, so the sweeps run on every 20th
			// counted tick.
			if (++cursedSweepTicks >= CURSED_SWEEP_INTERVAL_TICKS) {
				cursedSweepTicks = 0;
				CursedSlotController.sweep(event.getServer());
				CursedWheelController.sweep(event.getServer());
			}
		}
	}
}
