/*
 * Adds one gacha machine to each newly generated vanilla village in two phases. enqueue runs on
 * chunk load and queues a village start chunk per level when the chunk is new, holds a valid
 * minecraft village_ start, and at least one enabled machine definition exists. tick later drains
 * each level's queue. It skips starts the saved placement record already holds, searches village
 * POIs around the start for a two-block-high open spot on a sturdy surface, places the machine and
 * records the start. Failed searches are retried on later calls until an attempt limit drops the
 * start.
 */
package com.obdavo.gachaworks.world;

import com.obdavo.gachaworks.GachaWorks;
import com.obdavo.gachaworks.block.GachaMachineBlock;
import com.obdavo.gachaworks.block.entity.GachaMachineBlockEntity;
import com.obdavo.gachaworks.config.ServerConfig;
import com.obdavo.gachaworks.data.GachaRegistries;
import com.obdavo.gachaworks.data.MachineDefinition;
import com.obdavo.gachaworks.registry.GachaBlocks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.WeakHashMap;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.PoiTypeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.neoforged.neoforge.event.level.ChunkEvent;

/**
 * Places one deterministic machine near each suitable natural village after its start chunk has
 * been generated. Retries are bounded, including village starts that will never find an open spot.
 */
public final class VillageMachineSpawner {
	/**
	 * Limits each start to 1200 failed passes; passes where the start chunk is unloaded do not
	 * count.
	 */
	private static final int MAX_PLACEMENT_ATTEMPTS = 20 * 60;
	/**
	 * Sets the chunk radius around the start; rangeClosed turns it into a 13 by 13 square of 169
	 * chunks scanned for POIs.
	 */
	private static final int VILLAGE_SEARCH_RADIUS_CHUNKS = 6;
	/**
	 * Lists the vertical tries for each candidate column, nearest to the anchor's level first.
	 */
	private static final int[] PLACEMENT_Y_OFFSETS = { 0, 1, -1, 2, -2, 3, -3 };

	/**
	 * This queue lives only in memory. Only new chunks are enqueued, so a start still pending at
	 * shutdown is not retried after a restart. Worlds are held weakly, so a stopped world's starts
	 * go with it.
	 */
	private static final Map<ServerLevel, Map<ChunkPos, Integer>> PENDING = new WeakHashMap<>();

	private VillageMachineSpawner() {}

	public static void enqueue(ChunkEvent.Load event) {
		// Only freshly generated chunks qualify, so chunks reloaded from disk never queue a start.
		if (!event.isNewChunk()
				|| !ServerConfig.villageMachineSpawnsEnabled()
				|| !(event.getLevel() instanceof ServerLevel level)) {
			return;
		}

		ChunkPos chunkPos = event.getChunk().getPos();
		// The structure check runs before the definition lookup, so most chunks return after the
		// structure scan.
		if (!startsVanillaVillage(level, event.getChunk().getAllStarts(), chunkPos)) return;
		if (machineForVillage(level, chunkPos).isEmpty()) return;

		// putIfAbsent keeps an existing attempt count if the same start is seen again.
		PENDING.computeIfAbsent(level, ignored -> new HashMap<>()).putIfAbsent(chunkPos, 0);
	}

	public static void tick(MinecraftServer server) {
		if (!ServerConfig.villageMachineSpawnsEnabled()) {
			// Disabling the option drops every queued start, and re-enabling does not bring them
			// back, because only new chunks are queued.
			PENDING.clear();
			return;
		}

		for (ServerLevel level : server.getAllLevels()) {
			Map<ChunkPos, Integer> queued = PENDING.get(level);
			if (queued == null || queued.isEmpty()) continue;

			// Loads the per-level record from disk on first use, or creates an empty one.
			VillageMachinePlacementsSavedData placements = level.getDataStorage().computeIfAbsent(
					VillageMachinePlacementsSavedData.FACTORY,
					VillageMachinePlacementsSavedData.FILE_NAME
			);

			// Iterates over a copy because entries in queued are removed or rewritten inside the
			// loop, which would break iteration over the live entry set.
			List<Map.Entry<ChunkPos, Integer>> entries = new ArrayList<>(queued.entrySet());
			for (Map.Entry<ChunkPos, Integer> entry : entries) {
				ChunkPos villageStart = entry.getKey();
				if (placements.hasPlaced(villageStart)) {
					queued.remove(villageStart);
					continue;
				}
				// An unloaded start chunk is skipped without counting an attempt, so it can wait
				// for any number of passes.
				if (!level.hasChunk(villageStart.x, villageStart.z)) continue;

				// The machine is selected again on each pass because the enabled definitions may
				// have changed since enqueue; if none remain, the start is dropped.
				Optional<ResourceLocation> definitionId = machineForVillage(level, villageStart);
				if (definitionId.isEmpty()) {
					queued.remove(villageStart);
					continue;
				}

				Optional<BlockPos> candidate = findPlacement(level, villageStart);
				// A spot that is found but whose block entity cannot be set up counts as a failed
				// attempt, the same as finding no spot.
				if (candidate.isPresent() && place(level, candidate.get(), definitionId.get())) {
					placements.markPlaced(villageStart);
					queued.remove(villageStart);
					continue;
				}

				// The stored count starts at 0 from enqueue, so the first failure stores 1 and the
				// 1200th removes the start with a warning.
				int attempts = entry.getValue() + 1;
				if (attempts >= MAX_PLACEMENT_ATTEMPTS) {
					GachaWorks.LOGGER.warn("Could not find an open location for the GachaWorks machine in village start {}", villageStart);
					queued.remove(villageStart);
				} else {
					queued.put(villageStart, attempts);
				}
			}

			// Empty per-level maps are removed, so levels with nothing queued are skipped at the
			// map lookup.
			if (queued.isEmpty()) PENDING.remove(level);
		}
	}

	/** Selects which enabled loaded machine definition is generated in a village start. */
	private static Optional<ResourceLocation> machineForVillage(ServerLevel level, ChunkPos villageStart) {
		// Throws if the machine registry is absent from this level's registry access.
		Registry<MachineDefinition> machines = level.registryAccess().registryOrThrow(GachaRegistries.MACHINE);
		return machineForVillage(level.getSeed(), villageStart, machines.keySet());
	}

	/** Deterministic selector; callers provide the loaded definition IDs. */
	static Optional<ResourceLocation> machineForVillage(
			long worldSeed,
			ChunkPos villageStart,
			Collection<ResourceLocation> configuredMachineIds
	) {
		// Sorting by string form makes the index independent of registry iteration order, so the
		// same enabled set always maps a start to the same id.
		List<ResourceLocation> machines = configuredMachineIds.stream()
				.filter(ServerConfig::definitionEnabled)
				.sorted(Comparator.comparing(ResourceLocation::toString))
				.toList();
		if (machines.isEmpty()) return Optional.empty();

		// The seed is the world seed XOR the packed start position. With three enabled ids the
		// pick is index 0, 1 or 2, fixed for this seed and start, but it can change when the
		// enabled set changes.
		RandomSource random = RandomSource.create(worldSeed ^ villageStart.toLong());
		return Optional.of(machines.get(random.nextInt(machines.size())));
	}

	private static boolean startsVanillaVillage(ServerLevel level, Map<Structure, StructureStart> starts, ChunkPos chunkPos) {
		Registry<Structure> structures = level.registryAccess().registryOrThrow(Registries.STRUCTURE);
		return starts.entrySet().stream().anyMatch(entry -> {
			ResourceLocation id = structures.getKey(entry.getKey());
			StructureStart start = entry.getValue();
			// The start's own chunk must equal this chunk, so only the chunk holding the village
			// start queues it; invalid starts are ignored.
			return id != null
					&& id.getNamespace().equals("minecraft")
					&& id.getPath().startsWith("village_")
					&& start.isValid()
					&& start.getChunkPos().equals(chunkPos);
		});
	}

	/**
	 * Searches around the village's POIs, nearest to the start chunk's centre first. The direction
	 * order is shuffled with a seed derived from the world seed and the village start.
	 */
	private static Optional<BlockPos> findPlacement(ServerLevel level, ChunkPos villageStart) {
		// Only the x and z of the centre matter, because anchors are ordered by horizontal
		// distance.
		BlockPos centre = villageStart.getMiddleBlockPosition(level.getMinBuildHeight());
		var poiManager = level.getPoiManager();
		// Unloaded chunks are filtered out, so which anchors exist depends on what is loaded at
		// the time of the search.
		List<BlockPos> anchors = VillageMachineSpawner.villageSearchChunks(villageStart)
				.filter(chunk -> level.hasChunk(chunk.x, chunk.z))
				.flatMap(chunk -> poiManager.getInChunk(poi -> poi.is(PoiTypeTags.VILLAGE), chunk, PoiManager.Occupancy.ANY))
				.map(record -> record.getPos().immutable())
				.sorted(Comparator.comparingLong(pos -> horizontalDistanceSquared(pos, centre)))
				.toList();

		// Uses the same seed as machine selection, so a fixed anchor list yields the same shuffles
		// and the same chosen spot.
		long seed = level.getSeed() ^ villageStart.toLong();
		RandomSource random = RandomSource.create(seed);
		for (BlockPos anchor : anchors) {
			List<Direction> directions = new ArrayList<>(List.of(Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST));
			// Each anchor draws its own shuffle from the shared source, so the order differs
			// between anchors but is reproducible.
			Collections.shuffle(directions, new Random(random.nextLong()));
			// For one anchor the search tries radius 2 in every direction before radius 3: 4 radii
			// by 4 directions by 7 heights gives 112 candidates.
			for (int radius = 2; radius <= 5; radius++) {
				for (Direction direction : directions) {
					for (BlockPos candidate : placementCandidates(anchor, direction, radius)) {
						if (canPlaceAt(level, candidate)) return Optional.of(candidate);
					}
				}
			}
		}
		return Optional.empty();
	}

	static Stream<ChunkPos> villageSearchChunks(ChunkPos villageStart) {
		return ChunkPos.rangeClosed(villageStart, VILLAGE_SEARCH_RADIUS_CHUNKS);
	}

	/**
	 * Lower footprint positions, best first: the anchor's level, then alternating up and down
	 * within a small bounded vertical range.
	 */
	static List<BlockPos> placementCandidates(BlockPos anchor, Direction direction, int radius) {
		// For an anchor at (10, 64, 10), EAST and radius 2, the list starts (12, 64, 10), (12, 65,
		// 10), (12, 63, 10) and ends at (12, 61, 10).
		BlockPos sameLevel = anchor.relative(direction, radius);
		return Arrays.stream(PLACEMENT_Y_OFFSETS)
				.mapToObj(yOffset -> sameLevel.offset(0, yOffset, 0))
				.toList();
	}

	private static long horizontalDistanceSquared(BlockPos first, BlockPos second) {
		// The products are computed in long, so squaring large differences cannot overflow int;
		// for example, dx 3 and dz 4 give 25.
		long x = first.getX() - second.getX();
		long z = first.getZ() - second.getZ();
		return x * x + z * z;
	}

	private static boolean canPlaceAt(ServerLevel level, BlockPos lower) {
		// Both halves must fit, so the upper block at y + 1 must lie below the max build height.
		if (lower.getY() < level.getMinBuildHeight() || lower.getY() + 1 >= level.getMaxBuildHeight()) return false;
		// Both the lower and the upper cell must be empty.
		if (!level.hasChunkAt(lower) || !level.isEmptyBlock(lower) || !level.isEmptyBlock(lower.above())) return false;

		BlockPos support = lower.below();
		// The block below must present a sturdy top face, so the machine stands on a full
		// supporting face.
		return level.getBlockState(support).isFaceSturdy(level, support, Direction.UP);
	}

	private static boolean place(ServerLevel level, BlockPos lowerPos, ResourceLocation definitionId) {
		BlockState lower = GachaBlocks.GACHA_MACHINE.get().defaultBlockState();
		BlockState upper = lower.setValue(GachaMachineBlock.HALF, DoubleBlockHalf.UPPER);
		// UPDATE_ALL updates neighbours and sends the change to clients. The lower half is placed
		// first so its block entity exists when it is read back.
		level.setBlock(lowerPos, lower, Block.UPDATE_ALL);
		level.setBlock(lowerPos.above(), upper, Block.UPDATE_ALL);

		// Only the lower half is read back, because that is where the definition id is set.
		BlockEntity blockEntity = level.getBlockEntity(lowerPos);
		if (blockEntity instanceof GachaMachineBlockEntity machine) {
			machine.setDefinitionId(definitionId);
			GachaWorks.LOGGER.debug("Placed {} gacha machine at {}", definitionId, lowerPos);
			return true;
		}

		// Without a machine block entity, the lower half is removed without drops, and the caller
		// counts a failed attempt.
		level.destroyBlock(lowerPos, false);
		return false;
	}
}
