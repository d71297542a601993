/*
 * Snapshots a machine for display: name, 1-based level, tier, progress to the next rank,
 * extra-spin chance and payment details. Progress counts capsules bought since the current rank's
 * threshold, out of the gap to the next threshold.
 */
package com.obdavo.gachaworks.machine;

import com.obdavo.gachaworks.data.MachineDefinition;
import com.obdavo.gachaworks.data.payment.PaymentPresentation;

import java.util.Optional;
import java.util.OptionalInt;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

/** Immutable display state of a single machine. */
public record MachineView(
        BlockPos pos,
        UUID instanceId,
        String displayName,
        int level,
        MachineTier tier,
        long progressInLevel,
        long progressRequired,
        boolean maximumLevel,
        double extraSpinChance,
        String paymentText,
        Optional<ResourceLocation> paymentItemId,
        int paymentCount,
        OptionalInt paymentBalance,
        boolean affordable) {

    public static MachineView create(BlockPos pos, UUID instanceId, MachineDefinition definition,
            MachineProgress progress, boolean affordable, OptionalInt paymentBalance) {
        PaymentPresentation payment = definition.payment().presentation();
        int rankCount = definition.ranks().size();
        // With no ranks it reports level 1, WOOD, progress 0 of 1, maximum level and no extra-spin
        // chance, and never indexes ranks.
        if (rankCount == 0) {
            return new MachineView(pos, instanceId, definition.displayName().getString(), 1, MachineTier.WOOD,
                    0L, 1L, true, 0.0D, payment.description().getString(), payment.itemId(),
                    payment.count(), paymentBalance, affordable);
        }

        // Clamps the stored rank so ranks.get stays in bounds when it exceeds the rank list.
        int rank = Math.max(0, Math.min(progress.currentRank(), rankCount - 1));
        boolean maximum = rank == rankCount - 1;
        long floor = definition.ranks().get(rank).capsulesRequired();
        // At maximum level the bar stays at 1 of 1.
        long progressInLevel = 1L;
        long progressRequired = 1L;
        if (!maximum) {
            long ceiling = definition.ranks().get(rank + 1).capsulesRequired();
            // Thresholds 10 and 25 with 18 bought give 8 of 15; max(1) avoids a zero gap, and
            // progressInLevel is clamped to 0..progressRequired.
            progressRequired = Math.max(1L, ceiling - floor);
            progressInLevel = Math.max(0L, Math.min(progressRequired, progress.capsulesPurchased() - floor));
        }
        return new MachineView(pos, instanceId, definition.displayName().getString(), rank + 1,
                MachineTier.forRank(rank, rankCount), progressInLevel, progressRequired, maximum,
                definition.bonusFreeSpinChanceFor(progress.capsulesPurchased()), payment.description().getString(),
                payment.itemId(), payment.count(), paymentBalance, affordable);
    }
}
