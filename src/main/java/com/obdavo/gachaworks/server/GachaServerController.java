/*
 * Runs the server side of opening gacha capsules, from preview through commit to claim. preview
 * checks the held capsule, registers a RuntimePreview under a new session id in PREVIEWS and
 * MANAGER, and sends the client its tiers. commit (one capsule) or commitMulti (five) then removes
 * that preview, rolls through the capsule's provider, stores a pending roll or batch in overworld
 * saved data, shrinks the held stack, applies rolled effects and sends reel plans. claim or
 * claimMulti later turns the stored stacks back into items, clears the saved entry and broadcasts
 * the result. While a roll or batch is unclaimed, preview only resends it, so the steps must run
 * in that order.
 */
package com.obdavo.gachaworks.server;

import com.obdavo.gachaworks.GachaWorks;
import com.obdavo.gachaworks.config.GachaFeatures;
import com.obdavo.gachaworks.config.ServerConfig;
import com.obdavo.gachaworks.core.CapsulePreview;
import com.obdavo.gachaworks.core.CapsuleProvider;
import com.obdavo.gachaworks.core.CapsuleProviders;
import com.obdavo.gachaworks.core.EffectStacking;
import com.obdavo.gachaworks.core.GachaData;
import com.obdavo.gachaworks.core.PreviewEntry;
import com.obdavo.gachaworks.core.PreviewTier;
import com.obdavo.gachaworks.core.ResolvedEffect;
import com.obdavo.gachaworks.core.ResolvedRoll;
import com.obdavo.gachaworks.data.CapsuleDefinition;
import com.obdavo.gachaworks.data.GachaRegistries;
import com.obdavo.gachaworks.data.MachineDefinition;
import com.obdavo.gachaworks.loot.RarityTier;
import com.obdavo.gachaworks.loot.ResolvedReward;
import com.obdavo.gachaworks.loot.RewardPresentation;
import com.obdavo.gachaworks.machine.ExtraSpinPolicy;
import com.obdavo.gachaworks.machine.MachineTier;
import com.obdavo.gachaworks.machine.SourceMachine;
import com.obdavo.gachaworks.network.GachaPayloads;
import com.obdavo.gachaworks.registry.GachaComponents;
import com.obdavo.gachaworks.registry.GachaItems;
import com.obdavo.gachaworks.roll.CapsuleFingerprint;
import com.obdavo.gachaworks.roll.GachaRollManager;
import com.obdavo.gachaworks.roll.MultiRollBatch;
import com.obdavo.gachaworks.roll.PendingGachaRoll;
import com.obdavo.gachaworks.roll.PendingMultiBatchSavedData;
import com.obdavo.gachaworks.roll.PendingRollSavedData;
import com.obdavo.gachaworks.roll.PreviewSession;
import com.obdavo.gachaworks.roll.ReelPlan;
import com.obdavo.gachaworks.roll.RewardStackData;
import com.obdavo.gachaworks.stats.GachaStatistics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Holds no instance state: every method is static and shares PREVIEWS and MANAGER across all
 * players on the running server.
 */
public final class GachaServerController {
	/**
	 * Not final because resetSessions swaps in a fresh manager. The manager's in-memory sessions
	 * are therefore lost on reset, while rolls already written to saved data survive.
	 */
	private static GachaRollManager MANAGER = new GachaRollManager();
	/**
	 * Keyed by session id. Entries leave on commit, commitMulti, cancel, invalidatePreviews or
	 * resetSessions, or once expired when a later preview begins, and are not persisted.
	 */
	private static final Map<UUID, RuntimePreview> PREVIEWS = new HashMap<>();

	private GachaServerController() {
	}

	/**
	 * Returns true on every path. Any failure is reported to the client through an error payload
	 * instead. An unclaimed single roll is checked before an unclaimed batch, so if both exist
	 * only the single roll is resumed.
	 */
	public static boolean preview(ServerPlayer player, InteractionHand hand) {
		Optional<PendingGachaRoll> existing = saved(player).get(player.getUUID());
		if (existing.isPresent()) {
			sendResume(player, existing.get());
			return true;
		}
		Optional<MultiRollBatch> existingMulti = savedMulti(player).get(player.getUUID());
		if (existingMulti.isPresent()) {
			sendResumeMulti(player, existingMulti.get());
			return true;
		}
		try {
			ItemStack stack = player.getItemInHand(hand);
			Optional<CapsuleProviders.Match> match = CapsuleProviders.find(stack);
			if (match.isEmpty()) {
				error(player, "error.gachaworks.open_failed");
				return true;
			}
			CapsuleProvider provider = match.get().provider();
			ResourceLocation capsuleId = match.get().capsuleId();
			if (!ServerConfig.definitionEnabled(capsuleId)) {
				error(player, "error.gachaworks.default_machines_disabled");
				return true;
			}
			// The provider builds the tier and entry lists shown to the player. An empty result is
			// reported with the same open_failed key as an unrecognised stack.
			Optional<CapsulePreview> built = provider.buildPreview(player, capsuleId);
			if (built.isEmpty()) {
				error(player, "error.gachaworks.open_failed");
				return true;
			}
			CapsulePreview preview = built.get();
			List<ResolvedReward> entries = flatten(preview);
			// The fingerprint covers item id, component hash, count and slot of the stack as it is
			// now. commit later builds a fresh fingerprint of the stack in the same hand and hands
			// both to MANAGER.
			CapsuleFingerprint fingerprint = fingerprint(player, stack, hand);
			long now = System.currentTimeMillis();
			// Expired previews can no longer be committed, so they are dropped here.
			PREVIEWS.values().removeIf(old -> {
				if (now <= old.session().expiresAt()) return false;
				// The manager is told about the expiry as well, so its session for that player is
				// released together with the runtime entry.
				MANAGER.cancel(old.session().playerId(), old.session().sessionId());
				return true;
			});
			PreviewSession session = MANAGER.beginPreview(player.getUUID(), fingerprint, capsuleId.toString(), GachaData.dataRevision(), now);
			String capsuleName = preview.displayName().getString();
			PREVIEWS.put(session.sessionId(), new RuntimePreview(session, hand, entries, capsuleName, provider, capsuleId));
			// These defaults are sent when the capsule did not come from a machine, or when the
			// stored machine definition no longer exists in the registry. In that case the tier is
			// -1 and the bonus chance stays 0.
			int machineTier = -1;
			double bonusSpinChance = 0;
			SourceMachine source = stack.get(GachaComponents.SOURCE_MACHINE.get());
			if (source != null) {
				MachineDefinition machineDefinition = player.server.registryAccess().registryOrThrow(GachaRegistries.MACHINE).get(source.definitionId());
				if (machineDefinition != null)
					machineTier = MachineTier.forRank(source.rank(), machineDefinition.ranks().size()).ordinal();
				Double storedChance = stack.get(GachaComponents.EXTRA_SPIN_CHANCE.get());
				bonusSpinChance = ExtraSpinPolicy.sanitizeChance(storedChance == null ? 0 : storedChance);
			}
			// Flattens every tier's entries in tier order, tagging each entry with its tier's
			// rarity. tierWires keeps one element per tier, so the client receives both the flat
			// list and the grouping.
			List<GachaPayloads.PreviewWire> previewWires = preview.tiers().stream()
					.flatMap(tier -> tier.entries().stream().map(e ->
							GachaPayloads.PreviewWire.from(e, player.registryAccess(), RarityTier.fromTierId(tier.tierId()))))
					.toList();
			List<GachaPayloads.TierWire> tierWires = preview.tiers().stream()
					.map(tier -> GachaPayloads.TierWire.from(tier, player.registryAccess()))
					.toList();
			// The session expiry goes to the client, which has to commit before then. After expiry
			// the next preview by anyone removes the entry.
			PacketDistributor.sendToPlayer(player, new GachaPayloads.OpenPreview(session.sessionId(), capsuleId.toString(), capsuleName, previewWires, machineTier, bonusSpinChance, tierWires, session.expiresAt()));
		} catch (Exception exception) {
			GachaWorks.LOGGER.error("Failed to preview capsule", exception);
			error(player, "error.gachaworks.open_failed");
		}
		return true;
	}

	/**
	 * Display-only preview for a machine. It builds a temporary capsule stack carrying the
	 * definition id, so provider lookup works exactly as it does for a held capsule. No
	 * RuntimePreview or manager session is created, so nothing from this path can be committed.
	 */
	public static void previewMachine(ServerPlayer player, ResourceLocation capsuleId, int machineTier, double bonusSpinChance) {
		if (!ServerConfig.definitionEnabled(capsuleId)) {
			error(player, "error.gachaworks.default_machines_disabled");
			return;
		}
		try {
			ItemStack capsule = new ItemStack(GachaItems.CAPSULE.get());
			capsule.set(GachaComponents.CAPSULE_DEFINITION.get(), capsuleId);
			Optional<CapsuleProviders.Match> match = CapsuleProviders.find(capsule);
			// An unmatched stack and a provider returning no preview both leave built empty, and
			// both lead to the same open_failed error.
			Optional<CapsulePreview> built = match.flatMap(found -> found.provider().buildPreview(player, found.capsuleId()));
			if (built.isEmpty()) {
				error(player, "error.gachaworks.open_failed");
				return;
			}
			CapsulePreview preview = built.get();
			List<GachaPayloads.PreviewWire> previewWires = preview.tiers().stream()
					.flatMap(tier -> tier.entries().stream().map(entry ->
							GachaPayloads.PreviewWire.from(entry, player.registryAccess(), RarityTier.fromTierId(tier.tierId()))))
					.toList();
			List<GachaPayloads.TierWire> tierWires = preview.tiers().stream()
					.map(tier -> GachaPayloads.TierWire.from(tier, player.registryAccess()))
					.toList();
			GachaPayloads.OpenPreview payload = new GachaPayloads.OpenPreview(
					new UUID(0, 0), capsuleId.toString(), preview.displayName().getString(),
					previewWires, machineTier, ExtraSpinPolicy.sanitizeChance(bonusSpinChance), tierWires, 0);
			PacketDistributor.sendToPlayer(player, new GachaPayloads.OpenMachinePreview(payload));
		} catch (Exception exception) {
			GachaWorks.LOGGER.error("Failed to preview machine capsule {}", capsuleId, exception);
			error(player, "error.gachaworks.open_failed");
		}
	}

	/**
	 * The preview is removed before any check. Each session therefore allows one commit attempt,
	 * and after a failed check the player must preview again.
	 */
	public static void commit(ServerPlayer player, UUID sessionId) {
		if (!player.isAlive()) {
			error(player, "error.gachaworks.open_failed");
			return;
		}
		RuntimePreview runtime = PREVIEWS.remove(sessionId);
		if (runtime == null || !runtime.session().playerId().equals(player.getUUID())) {
			error(player, "error.gachaworks.capsule_changed");
			return;
		}
		ItemStack held = player.getItemInHand(runtime.hand());
		// The stack in the recorded hand must still resolve to the previewed capsule id. Swapping
		// or emptying the hand between preview and commit fails here.
		if (runtime.provider().capsuleId(held).filter(id -> id.equals(runtime.capsuleId())).isEmpty()) {
			error(player, "error.gachaworks.capsule_changed");
			return;
		}
		// Checked again because the configuration can change between preview and commit.
		if (!ServerConfig.definitionEnabled(runtime.capsuleId())) {
			error(player, "error.gachaworks.default_machines_disabled");
			return;
		}
		try {
			ResolvedRoll rolled = runtime.provider().roll(player, runtime.capsuleId(), player.getRandom()).orElseThrow(() -> new IllegalStateException("Capsule roll produced no result"));
			// Only non-empty stacks are copied. normalRewardCount marks where main-roll items end
			// and extra-spin items begin. For example, a main roll of two stacks plus an extra
			// roll of one gives three entries with normalRewardCount 2, and index 2 gets pool
			// Integer.MAX_VALUE.
			List<ItemStack> generated = new ArrayList<>(rolled.reward().items().stream().filter(item -> !item.isEmpty()).map(ItemStack::copy).toList());
			int normalRewardCount = generated.size();
			// The chance is read from the held stack's EXTRA_SPIN_CHANCE component and is 0 when
			// the component is absent. An extra roll that yields nothing throws, which aborts the
			// whole commit.
			boolean extraSpin = awardsExtraSpin(held, player.getRandom().nextDouble());
			ResolvedRoll extraRoll = extraSpin ? runtime.provider().roll(player, runtime.capsuleId(), player.getRandom()).orElseThrow(() -> new IllegalStateException("Extra Spin produced no result")) : null;
			if (extraRoll != null)
				extraRoll.reward().items().stream().filter(item -> !item.isEmpty()).map(ItemStack::copy).forEach(generated::add);
			List<RewardStackData> rewards = new ArrayList<>();
			for (int index = 0; index < generated.size(); index++) {
				ItemStack stack = generated.get(index);
				// Extra Spin rewards are not tied to any preview pool
				int poolIndex = index >= normalRewardCount ? Integer.MAX_VALUE : poolIndexFor(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString(), runtime.entries());
				rewards.add(encode(player, stack, poolIndex));
			}
			RarityTier presentationTier = RarityTier.fromTierId(rolled.selectedTier());
			// Reel weights come only from pool-0 preview entries: exact probabilities are used as
			// given, and every other entry gets 0.01. When no pool-0 entry exists, a single weight
			// of 1.0 keeps ReelPlan supplied. The reel uses these weights and a fresh seed, never
			// the rolled reward itself.
			List<Double> weights = runtime.entries().stream()
					.filter(e -> e.poolIndex() == 0)
					.map(e -> e.exactProbability() ? e.probability() : 0.01)
					.toList();
			if (weights.isEmpty()) weights = List.of(1.0);
			long seed = player.getRandom().nextLong();
			ReelPlan reel = ReelPlan.generate(weights, seed);
			Optional<GachaPayloads.ExtraSpinWire> extraSpinWire = Optional.empty();
			if (extraRoll != null) {
				long extraSeed = player.getRandom().nextLong();
				ReelPlan extraReel = ReelPlan.generate(weights, extraSeed);
				// The extra-spin wire carries only the rewards from index normalRewardCount
				// onward, with its own reel and seed.
				extraSpinWire = Optional.of(new GachaPayloads.ExtraSpinWire(
						rewards.subList(normalRewardCount, rewards.size()).stream().map(GachaPayloads.RewardWire::from).toList(), RarityTier.fromTierId(extraRoll.selectedTier()).name(), extraReel.entryIndices(), extraReel.winnerIndex(), extraReel.stopFraction(), extraSeed, 8000));
			}
			// The roll is reserved and saved before the capsule is consumed. An exception up to
			// this point leaves the stack whole and falls through to the open_failed error.
			PendingGachaRoll roll = MANAGER.commit(player.getUUID(), sessionId, fingerprint(player, held, runtime.hand()), GachaData.dataRevision(), rewards, presentationTier, extraSpin, normalRewardCount, System.currentTimeMillis());
			saved(player).put(roll);
			// Statistics record one pull, using the main roll's tier only; the extra roll's tier
			// is not counted.
			GachaStatistics.recordPull(player, held, runtime.capsuleId(), RarityTier.fromTierId(rolled.selectedTier()));
			held.shrink(1);
			applyEffects(player, rolled);
			if (extraRoll != null) applyEffects(player, extraRoll);
			PacketDistributor.sendToPlayer(player, new GachaPayloads.StartRoll(roll.rollId(), runtime.capsuleName(), rewards.stream().map(GachaPayloads.RewardWire::from).toList(), roll.extraSpin(), roll.normalRewardCount(), roll.presentationTier().name(),
					reel.entryIndices(), reel.winnerIndex(), reel.stopFraction(), seed, 8000, extraSpinWire));
		} catch (Exception exception) {
			GachaWorks.LOGGER.error("Failed to reserve capsule reward", exception);
			error(player, "error.gachaworks.open_failed");
		}
	}

	/**
	 * Five-capsule variant of commit. It runs the same checks plus the feature flag and a minimum
	 * of five capsules in the held stack. Each slot rolls, and may add an extra spin,
	 * independently.
	 */
	public static void commitMulti(ServerPlayer player, UUID sessionId) {
		if (!GachaFeatures.multiOpenEnabled()) {
			error(player, "error.gachaworks.feature_disabled");
			return;
		}
		if (!player.isAlive()) {
			error(player, "error.gachaworks.open_failed");
			return;
		}
		RuntimePreview runtime = PREVIEWS.remove(sessionId);
		if (runtime == null || !runtime.session().playerId().equals(player.getUUID())) {
			error(player, "error.gachaworks.capsule_changed");
			return;
		}
		ItemStack held = player.getItemInHand(runtime.hand());
		if (runtime.provider().capsuleId(held).filter(id -> id.equals(runtime.capsuleId())).isEmpty()) {
			error(player, "error.gachaworks.capsule_changed");
			return;
		}
		if (!ServerConfig.definitionEnabled(runtime.capsuleId())) {
			error(player, "error.gachaworks.default_machines_disabled");
			return;
		}
		if (held.getCount() < 5) {
			error(player, "error.gachaworks.not_enough_capsules");
			return;
		}
		try {
			List<List<RewardStackData>> allRewards = new ArrayList<>();
			List<RarityTier> allTiers = new ArrayList<>();
			List<Boolean> allExtraSpins = new ArrayList<>();
			List<Integer> allNormalRewardCounts = new ArrayList<>();
			List<Optional<ResolvedRoll>> allExtraRolls = new ArrayList<>();
			List<RarityTier> actualTiers = new ArrayList<>();
			List<ResolvedRoll> allRolls = new ArrayList<>();
			for (int i = 0; i < 5; i++) {
				ResolvedRoll rolled = runtime.provider().roll(player, runtime.capsuleId(), player.getRandom()).orElseThrow(() -> new IllegalStateException("Capsule roll produced no result"));
				List<ItemStack> generated = new ArrayList<>(rolled.reward().items().stream().filter(item -> !item.isEmpty()).map(ItemStack::copy).toList());
				int normalRewardCount = generated.size();
				boolean extraSpin = awardsExtraSpin(held, player.getRandom().nextDouble());
				// Here the extra roll stays optional, so an empty result is caught on the next
				// line. Either way the effect matches commit: an extra spin without a result
				// aborts the batch.
				Optional<ResolvedRoll> extraRoll = extraSpin ? runtime.provider().roll(player, runtime.capsuleId(), player.getRandom()) : Optional.empty();
				if (extraSpin && extraRoll.isEmpty()) throw new IllegalStateException("Extra Spin produced no result");
				extraRoll.ifPresent(extraResult -> extraResult.reward().items().stream().filter(item -> !item.isEmpty()).map(ItemStack::copy).forEach(generated::add));
				List<RewardStackData> rewards = new ArrayList<>();
				for (int index = 0; index < generated.size(); index++) {
					ItemStack stack = generated.get(index);
					int poolIndex = index >= normalRewardCount ? Integer.MAX_VALUE : poolIndexFor(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString(), runtime.entries());
					rewards.add(encode(player, stack, poolIndex));
				}
				RarityTier tier = RarityTier.fromTierId(rolled.selectedTier());
				allRewards.add(rewards);
				allTiers.add(tier);
				allExtraSpins.add(extraSpin);
				allNormalRewardCounts.add(normalRewardCount);
				allExtraRolls.add(extraRoll);
				allRolls.add(rolled);
				actualTiers.add(RarityTier.fromTierId(rolled.selectedTier()));
			}
			// Every slot shares one weight list, built the same way as in commit.
			List<Double> weights = runtime.entries().stream()
					.filter(e -> e.poolIndex() == 0)
					.map(e -> e.exactProbability() ? e.probability() : 0.01)
					.toList();
			if (weights.isEmpty()) weights = List.of(1.0);
			// Reels are drawn only after all five rolls. Seeds are taken from the player's random
			// in slot order, and an extra reel is drawn only for slots that got an extra roll.
			List<ReelPlan> reels = new ArrayList<>(5);
			List<Optional<ReelPlan>> extraReels = new ArrayList<>(5);
			for (int i = 0; i < 5; i++) {
				reels.add(ReelPlan.generate(weights, player.getRandom().nextLong()));
				if (allExtraRolls.get(i).isPresent()) {
					extraReels.add(Optional.of(ReelPlan.generate(weights, player.getRandom().nextLong())));
				} else {
					extraReels.add(Optional.empty());
				}
			}
			String capsuleItemId = runtime.capsuleId().toString();
			// Slot i of the payload pairs batch.rolls().get(i) with reels.get(i) and
			// allExtraRolls.get(i), so all three lists are read by the same index.
			MultiRollBatch batch = MANAGER.commitMulti(player.getUUID(), sessionId, fingerprint(player, held, runtime.hand()), GachaData.dataRevision(), allRewards, allTiers, allExtraSpins, allNormalRewardCounts, capsuleItemId, System.currentTimeMillis());
			savedMulti(player).put(batch);
			GachaStatistics.recordPulls(player, held, runtime.capsuleId(), actualTiers);
			// All five capsules are consumed in one call, only after the batch is saved.
			held.shrink(5);
			allRolls.forEach(rolled -> applyEffects(player, rolled));
			allExtraRolls.forEach(extraRoll -> extraRoll.ifPresent(rolled -> applyEffects(player, rolled)));
			List<GachaPayloads.RollSlotWire> slots = new ArrayList<>();
			for (int i = 0; i < 5; i++) {
				ReelPlan reel = reels.get(i);
				PendingGachaRoll roll = batch.rolls().get(i);
				Optional<GachaPayloads.ExtraSpinWire> extraSpinWire = Optional.empty();
				if (allExtraRolls.get(i).isPresent()) {
					ResolvedRoll extraRoll = allExtraRolls.get(i).orElseThrow();
					ReelPlan extraReel = extraReels.get(i).orElseThrow();
					// The extra rewards are sliced from the stored roll using its own
					// normalRewardCount, as in commit.
					extraSpinWire = Optional.of(new GachaPayloads.ExtraSpinWire(
							roll.rewards().subList(roll.normalRewardCount(), roll.rewards().size()).stream().map(GachaPayloads.RewardWire::from).toList(),
							RarityTier.fromTierId(extraRoll.selectedTier()).name(), extraReel.entryIndices(), extraReel.winnerIndex(), extraReel.stopFraction(), extraReel.seed(), 8000));
				}
				slots.add(new GachaPayloads.RollSlotWire(
						roll.rewards().stream().map(GachaPayloads.RewardWire::from).toList(),
						roll.extraSpin(), roll.normalRewardCount(), roll.presentationTier().name(),
						reel.entryIndices(), reel.winnerIndex(), reel.stopFraction(), reel.seed(), 8000,
						extraSpinWire));
			}
			PacketDistributor.sendToPlayer(player, new GachaPayloads.StartMultiRoll(batch.batchId(), runtime.capsuleName(), slots));
		} catch (Exception exception) {
			GachaWorks.LOGGER.error("Failed to commit multi-roll", exception);
			error(player, "error.gachaworks.open_failed");
		}
	}

	/**
	 * The runtime entry is removed only when it belongs to this player. The manager cancel is
	 * always issued under the caller's own id.
	 */
	public static void cancel(ServerPlayer player, UUID sessionId) {
		RuntimePreview runtime = PREVIEWS.get(sessionId);
		if (runtime != null && runtime.session().playerId().equals(player.getUUID()))
			PREVIEWS.remove(sessionId);
		MANAGER.cancel(player.getUUID(), sessionId);
	}

	/**
	 * Only the player's saved pending roll with a matching roll id can be claimed. A stale or
	 * foreign id gets open_failed and changes nothing.
	 */
	public static void claim(ServerPlayer player, UUID rollId) {
		PendingRollSavedData data = saved(player);
		Optional<PendingGachaRoll> found = data.get(player.getUUID());
		if (found.isEmpty() || !found.get().rollId().equals(rollId)) {
			error(player, "error.gachaworks.open_failed");
			return;
		}
		PendingGachaRoll roll = found.get();
		List<ItemStack> delivered = new ArrayList<>();
		for (RewardStackData reward : roll.rewards()) {
			ItemStack stack = decode(player, reward);
			if (!stack.isEmpty()) {
				// The copy is taken before the inventory insert, so the announcement lists full
				// counts even for items that are then dropped.
				delivered.add(stack.copy());
				player.getInventory().add(stack);
			}
			// Whatever did not fit into the inventory is dropped
			if (!stack.isEmpty()) player.drop(stack, false);
		}
		// Saved data is cleared first. A roll restored from saved data may not be known to the
		// current manager after resetSessions, so an IllegalStateException from the manager is
		// ignored and does not undo the delivery.
		data.remove(player.getUUID());
		try {
			MANAGER.claim(player.getUUID(), rollId);
		} catch (IllegalStateException ignored) {
		}
		// The roll's lootTableId is looked up as a capsule definition id to get the display name.
		String capsuleName = capsuleName(player, roll.lootTableId());
		announce(player, capsuleName, delivered, roll.presentationTier());
		PacketDistributor.sendToPlayer(player, new GachaPayloads.Claimed(rollId));
	}

	/**
	 * Batch counterpart of claim. It delivers every slot's rewards in slot order, then clears the
	 * saved batch and sends one combined announcement.
	 */
	public static void claimMulti(ServerPlayer player, UUID batchId) {
		PendingMultiBatchSavedData data = savedMulti(player);
		Optional<MultiRollBatch> found = data.get(player.getUUID());
		if (found.isEmpty() || !found.get().batchId().equals(batchId)) {
			error(player, "error.gachaworks.open_failed");
			return;
		}
		MultiRollBatch batch = found.get();
		List<ItemStack> allDelivered = new ArrayList<>();
		// Higher ordinal means rarer. The batch announcement takes the colour of the rarest
		// rarity-named main-roll tier among the five; VARIABLE, the largest ordinal, only when
		// none has a rarity name.
		RarityTier rarestTier = RarityTier.VARIABLE;
		for (PendingGachaRoll roll : batch.rolls()) {
			for (RewardStackData reward : roll.rewards()) {
				ItemStack stack = decode(player, reward);
				if (!stack.isEmpty()) {
					allDelivered.add(stack.copy());
					player.getInventory().add(stack);
				}
				if (!stack.isEmpty()) player.drop(stack, false);
			}
			if (roll.presentationTier() != RarityTier.VARIABLE && (rarestTier == RarityTier.VARIABLE || roll.presentationTier().ordinal() > rarestTier.ordinal())) rarestTier = roll.presentationTier();
		}
		data.remove(player.getUUID());
		try {
			MANAGER.claimMulti(player.getUUID(), batchId);
		} catch (IllegalStateException ignored) {
		}
		String capsuleName = capsuleName(player, batch.capsuleItemId());
		announceMulti(player, capsuleName, allDelivered, rarestTier);
		PacketDistributor.sendToPlayer(player, new GachaPayloads.ClaimedMulti(batchId));
	}

	/**
	 * Sends nothing when no single roll is pending.
	 */
	public static void resume(ServerPlayer player) {
		saved(player).get(player.getUUID()).ifPresent(roll -> sendResume(player, roll));
	}

	public static void resumeMulti(ServerPlayer player) {
		savedMulti(player).get(player.getUUID()).ifPresent(batch -> sendResumeMulti(player, batch));
	}

	/**
	 * Bumps the data revision and drops every runtime preview and every manager preview. Pending
	 * rolls and batches in saved data are left alone, so they can still be resumed and claimed.
	 */
	public static void invalidatePreviews() {
		GachaData.bumpRevision();
		PREVIEWS.clear();
		MANAGER.invalidatePreviews();
	}

	/**
	 * A new server (another world in the same game) starts with nothing in memory: its own saved
	 * data holds its pending rolls, and a roll left in another world must not block this one.
	 * Bumping the revision drops capsule previews cached from the previous server's definitions.
	 */
	public static void resetSessions() {
		GachaData.bumpRevision();
		PREVIEWS.clear();
		MANAGER = new GachaRollManager();
	}

	/**
	 * Resume payloads carry rewards and tiers but no reel plan or seed, unlike StartRoll.
	 */
	private static void sendResume(ServerPlayer player, PendingGachaRoll roll) {
		PacketDistributor.sendToPlayer(player, new GachaPayloads.ResumeRoll(roll.rollId(), roll.rewards().stream().map(GachaPayloads.RewardWire::from).toList(), roll.extraSpin(), roll.normalRewardCount(), roll.presentationTier().name()));
	}

	private static void sendResumeMulti(ServerPlayer player, MultiRollBatch batch) {
		String capsuleName = capsuleName(player, batch.capsuleItemId());
		List<GachaPayloads.SlotOutcomeWire> slots = batch.rolls().stream()
				.map(roll -> new GachaPayloads.SlotOutcomeWire(
						roll.rewards().stream().map(GachaPayloads.RewardWire::from).toList(),
						roll.extraSpin(), roll.normalRewardCount(), roll.presentationTier().name()))
				.toList();
		PacketDistributor.sendToPlayer(player, new GachaPayloads.ResumeMultiRoll(batch.batchId(), capsuleName, slots));
	}

	/**
	 * Stored in the overworld's data storage and created on first access, so there is one store
	 * per server, whatever dimension the player is in.
	 */
	private static PendingRollSavedData saved(ServerPlayer player) {
		return player.server.overworld().getDataStorage().computeIfAbsent(PendingRollSavedData.FACTORY, PendingRollSavedData.FILE_NAME);
	}

	private static PendingMultiBatchSavedData savedMulti(ServerPlayer player) {
		return player.server.overworld().getDataStorage().computeIfAbsent(PendingMultiBatchSavedData.FACTORY, PendingMultiBatchSavedData.FILE_NAME);
	}

	/**
	 * Converts the preview's tiers into one immutable list of rewards, each stamped with its
	 * tier's rarity and pool index. commit later uses this list for pool lookup and reel weights.
	 */
	private static List<ResolvedReward> flatten(CapsulePreview preview) {
		List<ResolvedReward> entries = new ArrayList<>();
		for (PreviewTier tier : preview.tiers()) {
			RarityTier rarity = RarityTier.fromTierId(tier.tierId());
			for (PreviewEntry entry : tier.entries()) entries.add(new ResolvedReward(entry.itemId(), entry.probability(), entry.exact(), entry.minCount(), entry.maxCount(), rarity, entry.poolIndex()));
		}
		return List.copyOf(entries);
	}

	private static CapsuleFingerprint fingerprint(ServerPlayer player, ItemStack stack, InteractionHand hand) {
		// For the main hand the slot is the selected hotbar index; for the off hand it is -1.
		// Moving the capsule to another hotbar slot therefore changes the fingerprint.
		int slot = hand == InteractionHand.MAIN_HAND ? player.getInventory().selected : -1;
		return new CapsuleFingerprint(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString(), ItemStack.hashItemAndComponents(stack), stack.getCount(), slot, hand.name());
	}

	/**
	 * REPLACE drops any running instance of the effect for the rolled one. EXTEND adds the rolled
	 * duration to what is left, keeping the higher amplifier. UPGRADE raises a running effect one
	 * level above its current one (at least the rolled level), for the longer of the two durations.
	 */
	private static void applyEffects(ServerPlayer player, ResolvedRoll rolled) {
		for (ResolvedEffect effect : rolled.reward().effects()) {
			// Effect ids that are not in the registry are skipped without error.
			Optional<Holder.Reference<MobEffect>> holder = BuiltInRegistries.MOB_EFFECT.getHolder(ResourceKey.create(Registries.MOB_EFFECT, effect.effect()));
			if (holder.isEmpty()) continue;
			MobEffectInstance current = player.getEffect(holder.get());
			int duration = effect.durationTicks();
			int amplifier = effect.amplifier();
			// EXTEND example: with 100 ticks at amplifier 1 running and a roll of 200 ticks at
			// amplifier 0, the result is 300 ticks at amplifier 1. UPGRADE example: with 600 ticks
			// at amplifier 1 running and a roll of 200 ticks at amplifier 0, the result is 600
			// ticks at amplifier 2.
			if (current != null && effect.stacking() == EffectStacking.EXTEND) {
				duration += current.getDuration();
				amplifier = Math.max(amplifier, current.getAmplifier());
			} else if (current != null && effect.stacking() == EffectStacking.UPGRADE) {
				duration = Math.max(duration, current.getDuration());
				amplifier = Math.max(amplifier, current.getAmplifier() + 1);
			}
			// Removing first makes the computed duration and amplifier apply as given, instead of
			// being merged with the running instance by addEffect.
			player.removeEffect(holder.get());
			player.addEffect(new MobEffectInstance(holder.get(), duration, amplifier, false, effect.showParticles(), effect.showIcon()));
		}
	}

	/**
	 * The whole stack, components included, is saved as a tag string. decode parses that string
	 * back, while the separate item id, count and pool index fields travel to the client.
	 */
	private static RewardStackData encode(ServerPlayer player, ItemStack stack, int poolIndex) {
		Tag tag = stack.save(player.registryAccess());
		return new RewardStackData(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString(), stack.getCount(), tag.toString(), poolIndex);
	}

	private static int poolIndexFor(String itemId, List<ResolvedReward> entries) {
		// When an item appears in several preview entries, the lowest pool index wins. An item
		// missing from the preview falls back to pool 0.
		return entries.stream().filter(e -> e.itemId().equals(itemId)).mapToInt(ResolvedReward::poolIndex).min().orElse(0);
	}

	private static boolean awardsExtraSpin(ItemStack openedCapsule, double randomRoll) {
		Double storedChance = openedCapsule.get(GachaComponents.EXTRA_SPIN_CHANCE.get());
		// The stored chance is passed through the same sanitizer that preview uses for the
		// client's bonus chance.
		double chance = ExtraSpinPolicy.sanitizeChance(storedChance == null ? 0 : storedChance);
		return ExtraSpinPolicy.awards(chance, randomRoll);
	}

	/**
	 * Any parse failure yields an empty stack. claim treats that as nothing to deliver, so one
	 * unreadable entry does not stop the others.
	 */
	private static ItemStack decode(ServerPlayer player, RewardStackData reward) {
		try {
			Tag tag = TagParser.parseTag(reward.componentsSnbt());
			return ItemStack.parse(player.registryAccess(), tag).orElse(ItemStack.EMPTY);
		} catch (Exception exception) {
			return ItemStack.EMPTY;
		}
	}

	private static void error(ServerPlayer player, String key) {
		PacketDistributor.sendToPlayer(player, new GachaPayloads.Error(key));
	}

	/**
	 * Falls back to the raw id string when it does not parse or names no registered capsule
	 * definition.
	 */
	private static String capsuleName(ServerPlayer player, String capsuleDefinitionId) {
		ResourceLocation id = ResourceLocation.tryParse(capsuleDefinitionId);
		if (id == null) return capsuleDefinitionId;
		CapsuleDefinition definition = player.server.registryAccess().registryOrThrow(GachaRegistries.CAPSULE).get(id);
		return definition != null ? definition.displayName().getString() : capsuleDefinitionId;
	}

	/**
	 * Skipped unless the announce setting and RewardPresentation.shouldAnnounce allow it. The chat
	 * colour masks off the alpha byte, so for example 0xFF55FFFF becomes 0x55FFFF.
	 */
	private static void announce(ServerPlayer player, String capsuleName, List<ItemStack> rewards, RarityTier tier) {
		if (!RewardPresentation.shouldAnnounce(ServerConfig.ANNOUNCE_CAPSULE_REWARDS.get(), rewards)) return;
		String loot = RewardPresentation.formatLoot(rewards.stream().map(stack -> new RewardPresentation.RewardLabel(stack.getHoverName().getString(), stack.getCount())).toList());
		player.server.getPlayerList().broadcastSystemMessage(Component.translatable("chat.gachaworks.reward", player.getDisplayName(), capsuleName, loot).withStyle(style -> style.withColor(tier.argb() & 0xFFFFFF)), false);
	}

	/**
	 * Same as announce, but uses the multi key and lists the items from all slots in one message.
	 */
	private static void announceMulti(ServerPlayer player, String capsuleName, List<ItemStack> rewards, RarityTier tier) {
		if (!RewardPresentation.shouldAnnounce(ServerConfig.ANNOUNCE_CAPSULE_REWARDS.get(), rewards)) return;
		String loot = RewardPresentation.formatLoot(rewards.stream().map(stack -> new RewardPresentation.RewardLabel(stack.getHoverName().getString(), stack.getCount())).toList());
		player.server.getPlayerList().broadcastSystemMessage(Component.translatable("chat.gachaworks.reward_multi", player.getDisplayName(), capsuleName, loot).withStyle(style -> style.withColor(tier.argb() & 0xFFFFFF)), false);
	}

	/**
	 * Everything commit needs beyond the manager session: the hand used to re-read the stack, the
	 * flattened entries for pool indices and reel weights, the display name, and the provider and
	 * capsule id for rolling.
	 */
	private record RuntimePreview(PreviewSession session, InteractionHand hand, List<ResolvedReward> entries, String capsuleName, CapsuleProvider provider, ResourceLocation capsuleId) {
	}
}
