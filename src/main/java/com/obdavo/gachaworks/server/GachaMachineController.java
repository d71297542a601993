/*
 * Runs one capsule purchase from a vanilla gacha machine on the server. It resolves the machine's
 * definition from the registry, charges the payment, and gives the player a capsule stamped with
 * its capsule definition, source machine and rank, and extra-spin chance. It then stores the
 * machine's new progress, and on a rank crossing announces it with a chat message and a firework.
 * The result enum lets callers tell a missing definition apart from a failed payment.
 */
package com.obdavo.gachaworks.server;

import com.obdavo.gachaworks.GachaWorks;
import com.obdavo.gachaworks.block.entity.GachaMachineBlockEntity;
import com.obdavo.gachaworks.data.CapsuleResolver;
import com.obdavo.gachaworks.data.GachaRegistries;
import com.obdavo.gachaworks.data.MachineDefinition;
import com.obdavo.gachaworks.data.payment.PaymentDefinition;
import com.obdavo.gachaworks.machine.ExtraSpinPolicy;
import com.obdavo.gachaworks.machine.MachineProgress;
import com.obdavo.gachaworks.machine.MachineTier;
import com.obdavo.gachaworks.machine.SourceMachine;
import com.obdavo.gachaworks.registry.GachaComponents;
import com.obdavo.gachaworks.registry.GachaItems;
import com.obdavo.gachaworks.stats.GachaStatistics;

import it.unimi.dsi.fastutil.ints.IntArrayList;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.FireworkExplosion;
import net.minecraft.world.item.component.Fireworks;

/**
 * Applies one vanilla machine purchase on the authoritative side.
 */
public final class GachaMachineController {
	private GachaMachineController() {
	}

	/**
	 * Returns UNCONFIGURED or CANNOT_AFFORD before any state changes. Once the payment is taken,
	 * the capsule is always handed out and progress is always saved. A null definition id and an
	 * id absent from the registry are treated the same.
	 */
	public static PurchaseResult purchase(ServerPlayer player, GachaMachineBlockEntity machine) {
		ResourceLocation id = machine.definitionId();
		MachineDefinition definition = id == null ? null
				: player.server.registryAccess().registryOrThrow(GachaRegistries.MACHINE).get(id);
		if (definition == null) return PurchaseResult.UNCONFIGURED;
		PaymentDefinition payment = definition.payment();
		if (!payment.canAfford(player)) return PurchaseResult.CANNOT_AFFORD;
		// take reports failure itself, so a failed charge still ends here without building a
		// capsule.
		if (!payment.take(player)) return PurchaseResult.CANNOT_AFFORD;
		// Each purchase counts as a single paid unit toward extra-spin progress, whatever the
		// payment's value. A payment whose progressValue is 5 counts as 1, and one whose
		// progressValue is 0 or negative counts as 0.
		long paidUnits = payment.progressValue() <= 0L ? 0L : 1L;

		MachineProgress previous = machine.progress();
		// The snapshot is taken from the progress before this purchase. The capsule's rank and
		// chance come from the pre-purchase state, and progressAfterPurchase comes from the same
		// snapshot.
		ExtraSpinPolicy.Snapshot extraSpin = ExtraSpinPolicy.snapshot(definition, previous, paidUnits);
		ItemStack stack = new ItemStack(GachaItems.CAPSULE.get());
		stack.set(GachaComponents.CAPSULE_DEFINITION.get(), definition.capsule());
		stack.set(GachaComponents.SOURCE_MACHINE.get(), new SourceMachine(id, extraSpin.rank()));
		stack.set(GachaComponents.EXTRA_SPIN_CHANCE.get(), extraSpin.chance());
		CapsuleResolver.applyDisplayName(stack, definition.capsule(), player.server.registryAccess());
		// When the inventory cannot take the capsule, it is dropped into the world so the paid
		// purchase is never lost.
		if (!player.getInventory().add(stack)) player.drop(stack, false);

		MachineProgress updated = extraSpin.progressAfterPurchase();
		int newRank = updated.currentRank();
		machine.setProgress(updated);
		int rankCount = definition.ranks().size();
		// Ranks are zero-based here, so the chat message shows newRank + 1. Moving to rank 2 is
		// announced as rank 3.
		if (MachineTier.crossed(previous.currentRank(), newRank, rankCount) && definition.announceRankUps()) {
			player.displayClientMessage(
					Component.translatable("chat.gachaworks.rank_up", definition.displayName(), newRank + 1), false);
			celebrateTierUp(player, machine, MachineTier.forRank(newRank, rankCount));
		}
		GachaStatistics.recordPurchase(player, id, payment.presentation());
		player.displayClientMessage(definition.displayName(), true);
		GachaWorks.LOGGER.debug("{} purchased a capsule from {}", player.getGameProfile().getName(), id);
		return PurchaseResult.SUCCESS;
	}

	/**
	 * Spawns one firework rocket centred on the machine's block and two blocks above its base. Its
	 * single large-ball burst uses the tier's celebration color, with no fade colors, no trail,
	 * and twinkle on. The flight duration is 1.
	 */
	private static void celebrateTierUp(ServerPlayer player, GachaMachineBlockEntity machine, MachineTier tier) {
		ServerLevel level = player.serverLevel();
		BlockPos pos = machine.getBlockPos();
		ItemStack stack = new ItemStack(Items.FIREWORK_ROCKET);
		IntArrayList colors = new IntArrayList();
		colors.add(tier.celebrationColor());
		FireworkExplosion explosion = new FireworkExplosion(
				FireworkExplosion.Shape.LARGE_BALL, colors, new IntArrayList(), false, true);
		stack.set(DataComponents.FIREWORKS, new Fireworks(1, List.of(explosion)));
		FireworkRocketEntity firework = new FireworkRocketEntity(
				level, pos.getX() + 0.5, pos.getY() + 2.0, pos.getZ() + 0.5, stack);
		level.addFreshEntity(firework);
	}

	public enum PurchaseResult {
		SUCCESS,
		UNCONFIGURED,
		CANNOT_AFFORD
	}
}
