/*
 * Handles the server side of the machine screen: opening it, buying from it, and previewing its
 * capsule. Open, purchase and preview resolve the machine definition through the same config-aware
 * lookup, so a definition disabled in ServerConfig acts as unconfigured. Purchase and preview
 * requests re-find the block entity at the requested position and check it through
 * MachineInteractionPolicy before acting. Every purchase reply echoes the request's position and
 * instance id and may carry a fresh MachineView snapshot.
 */
package com.obdavo.gachaworks.server;

import com.obdavo.gachaworks.block.entity.GachaMachineBlockEntity;
import com.obdavo.gachaworks.config.ServerConfig;
import com.obdavo.gachaworks.data.GachaRegistries;
import com.obdavo.gachaworks.data.MachineDefinition;
import com.obdavo.gachaworks.machine.MachineInteractionPolicy;
import com.obdavo.gachaworks.machine.MachineTier;
import com.obdavo.gachaworks.machine.MachineView;
import com.obdavo.gachaworks.network.GachaPayloads;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Builds and validates the complete server authority for vanilla machine screens.
 */
public final class GachaMachineScreenController {
	private GachaMachineScreenController() {
	}

	/**
	 * A machine without a definition id passes the enabled check. It then fails the definition
	 * lookup, so it gets the unconfigured message rather than the disabled one.
	 */
	public static void open(ServerPlayer player, GachaMachineBlockEntity machine) {
		if (!machineEnabled(machine)) {
			player.displayClientMessage(Component.translatable("error.gachaworks.default_machines_disabled"), true);
			return;
		}
		MachineDefinition definition = definition(player, machine);
		if (definition == null) {
			player.displayClientMessage(Component.translatable("error.gachaworks.machine_unconfigured"), true);
			return;
		}
		PacketDistributor.sendToPlayer(player, new GachaPayloads.OpenMachine(
				GachaPayloads.MachineViewWire.from(view(player, machine, definition))));
	}

	/**
	 * The block entity is read only when its chunk is loaded, so a request for an unloaded
	 * position counts as a missing machine instead of loading the chunk.
	 */
	public static void purchase(ServerPlayer player, GachaPayloads.PurchaseMachine request) {
		ServerLevel level = player.serverLevel();
		BlockPos pos = request.pos();
		GachaMachineBlockEntity machine = level.hasChunkAt(pos)
				&& level.getBlockEntity(pos) instanceof GachaMachineBlockEntity found ? found : null;
		MachineDefinition definition = machine == null ? null : definition(player, machine);
		double distanceSquared = player.position().distanceToSqr(Vec3.atCenterOf(pos));
		// The policy compares the client's instance id with the block entity's, so a request aimed
		// at a machine that has since been replaced at that position fails validation.
		// Affordability is checked here and again inside GachaMachineController.purchase.
		MachineInteractionPolicy.Status status = MachineInteractionPolicy.validate(
				machine != null,
				request.instanceId(),
				machine == null ? null : machine.instanceId(),
				distanceSquared,
				definition != null,
				definition != null && definition.payment().canAfford(player));
		// On failure, a view is sent only when both the machine and its definition exist, so the
		// client can refresh its screen. Otherwise the view is empty.
		if (status != MachineInteractionPolicy.Status.OK) {
			sendResult(player, request, false, status,
					machine == null || definition == null
							? Optional.empty()
							: Optional.of(GachaPayloads.MachineViewWire.from(view(player, machine, definition))));
			return;
		}

		GachaMachineController.PurchaseResult result = GachaMachineController.purchase(player, machine);
		MachineInteractionPolicy.Status resultStatus = switch (result) {
			case SUCCESS -> MachineInteractionPolicy.Status.OK;
			case UNCONFIGURED -> MachineInteractionPolicy.Status.UNCONFIGURED;
			case CANNOT_AFFORD -> MachineInteractionPolicy.Status.CANNOT_AFFORD;
		};
		// The definition is looked up again after the purchase, so the view sent back reflects the
		// updated progress and balance. It comes back empty if the definition no longer resolves.
		MachineDefinition refreshedDefinition = definition(player, machine);
		Optional<GachaPayloads.MachineViewWire> refreshed = refreshedDefinition == null
				? Optional.empty()
				: Optional.of(GachaPayloads.MachineViewWire.from(view(player, machine, refreshedDefinition)));
		sendResult(player, request, result == GachaMachineController.PurchaseResult.SUCCESS, resultStatus, refreshed);
	}

	public static void preview(ServerPlayer player, GachaPayloads.PreviewMachine request) {
		ServerLevel level = player.serverLevel();
		BlockPos pos = request.pos();
		GachaMachineBlockEntity machine = level.hasChunkAt(pos)
				&& level.getBlockEntity(pos) instanceof GachaMachineBlockEntity found ? found : null;
		MachineDefinition definition = machine == null ? null : definition(player, machine);
		double distanceSquared = player.position().distanceToSqr(Vec3.atCenterOf(pos));
		MachineInteractionPolicy.Status status = MachineInteractionPolicy.validate(
				machine != null,
				request.instanceId(),
				machine == null ? null : machine.instanceId(),
				distanceSquared,
				definition != null,
				true);
		if (status != MachineInteractionPolicy.Status.OK) {
			PacketDistributor.sendToPlayer(player, new GachaPayloads.Error(status.translationKey()));
			return;
		}
		int rankCount = definition.ranks().size();
		// Clamps the stored rank into 0..rankCount-1. With 3 ranks, a stored rank of 5 becomes 2.
		// With 0 ranks, the upper bound max(0, -1) is 0, so the rank is 0.
		int rank = Math.max(0, Math.min(machine.progress().currentRank(), Math.max(0, rankCount - 1)));
		GachaServerController.previewMachine(
				player,
				definition.capsule(),
				MachineTier.forRank(rank, rankCount).ordinal(),
				definition.bonusFreeSpinChanceFor(machine.progress().capsulesPurchased()));
	}

	/**
	 * The status decides whether the client closes its screen and which translation key it shows.
	 */
	private static void sendResult(ServerPlayer player,
			GachaPayloads.PurchaseMachine request,
			boolean success,
			MachineInteractionPolicy.Status status,
			Optional<GachaPayloads.MachineViewWire> view) {
		PacketDistributor.sendToPlayer(player, new GachaPayloads.MachinePurchaseResult(
				request.pos(),
				request.instanceId(),
				success,
				status.closesScreen(),
				status.translationKey(),
				view));
	}

	/**
	 * Builds a per-player snapshot, because affordability and balance depend on the viewer and not
	 * only on the machine.
	 */
	private static MachineView view(
			ServerPlayer player,
			GachaMachineBlockEntity machine,
			MachineDefinition definition) {
		return MachineView.create(machine.getBlockPos(), machine.instanceId(), definition, machine.progress(),
				definition.payment().canAfford(player), definition.payment().balance(player));
	}

	/**
	 * Returns null when the id is null, when the config disables it, or when the registry has no
	 * entry for it. Callers treat all three cases as unconfigured.
	 */
	private static MachineDefinition definition(ServerPlayer player, GachaMachineBlockEntity machine) {
		ResourceLocation id = machine.definitionId();
		return id == null || !ServerConfig.definitionEnabled(id)
				? null
				: player.server.registryAccess().registryOrThrow(GachaRegistries.MACHINE).get(id);
	}

	private static boolean machineEnabled(GachaMachineBlockEntity machine) {
		ResourceLocation id = machine.definitionId();
		return id == null || ServerConfig.definitionEnabled(id);
	}
}
