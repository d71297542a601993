/*
 * Builds the data for one capsule's JEI page. of tags a capsule item with the capsule id. It then
 * turns each tier of the definition into a TierDisplay holding the tier's percent chance and one
 * display stack per reward in the tier's pool. Pool lookups go through the nullable registry. When
 * the registry is null, or a pool id is not in it, the tier still appears with its chance but with
 * no reward stacks.
 */
package com.obdavo.gachaworks.jei.recipe;

import com.obdavo.gachaworks.data.CapsuleDefinition;
import com.obdavo.gachaworks.data.CapsuleTier;
import com.obdavo.gachaworks.data.RewardPoolDefinition;
import com.obdavo.gachaworks.data.reward.BundleReward;
import com.obdavo.gachaworks.data.reward.EffectReward;
import com.obdavo.gachaworks.data.reward.EmptyReward;
import com.obdavo.gachaworks.data.reward.FreeSpinReward;
import com.obdavo.gachaworks.data.reward.ItemReward;
import com.obdavo.gachaworks.data.reward.PoolReward;
import com.obdavo.gachaworks.data.reward.RewardDefinition;
import com.obdavo.gachaworks.registry.GachaComponents;
import com.obdavo.gachaworks.registry.GachaItems;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public record CapsuleContentsRecipe(
        ResourceLocation capsuleId,
        CapsuleDefinition definition,
        ItemStack capsuleStack,
        List<TierDisplay> tierDisplays
) {

    public static CapsuleContentsRecipe of(
            ResourceLocation capsuleId,
            CapsuleDefinition definition,
            @Nullable Registry<RewardPoolDefinition> pools
    ) {
        ItemStack capsuleStack = new ItemStack(GachaItems.CAPSULE.get());
        capsuleStack.set(GachaComponents.CAPSULE_DEFINITION.get(), capsuleId);

        double totalWeight = definition.totalTierWeight();
        List<TierDisplay> tierDisplays = definition.tiers().stream()
                .map(tier -> {
                    // The chance is the tier's share of definition.totalTierWeight() as a percent,
                    // e.g. weight 3 of 12 gives 25.0. A non-positive total gives 0 for every tier
                    // instead of dividing by it.
                    double chance = totalWeight > 0 ? (tier.weight() / totalWeight) * 100.0 : 0.0;
                    List<ItemStack> rewards = resolvePoolDisplayStacks(tier.pool(), pools);
                    return new TierDisplay(tier, chance, rewards);
                })
                .toList();

        return new CapsuleContentsRecipe(capsuleId, definition, capsuleStack, tierDisplays);
    }

    private static List<ItemStack> resolvePoolDisplayStacks(
            ResourceLocation poolId,
            @Nullable Registry<RewardPoolDefinition> pools
    ) {
        if (pools == null) return List.of();
        RewardPoolDefinition pool = pools.get(poolId);
        if (pool == null) return List.of();
        // Rewards that map to an empty stack are filtered out, so a tier's list can be shorter
        // than its pool and its indices need not match the pool's entries.
        return pool.entries().stream()
                .map(entry -> toDisplayStack(entry.reward(), pools, 0))
                .filter(stack -> !stack.isEmpty())
                .toList();
    }

    private static ItemStack toDisplayStack(
            RewardDefinition reward,
            @Nullable Registry<RewardPoolDefinition> pools,
            int depth
    ) {
        // Limits how deep nested pool rewards are followed.
        if (depth > 3) return ItemStack.EMPTY;
        // Each reward kind is reduced to one representative stack. Item stacks are copied, so the
        // display stacks are separate objects from those held by the definitions.
        return switch (reward) {
            case ItemReward r -> r.stack().copy();
            case BundleReward r -> r.display()
                    .map(ItemStack::copy)
                    .orElseGet(() -> r.items().isEmpty() ? ItemStack.EMPTY : r.items().get(0).copy());
            case EffectReward r -> new ItemStack(Items.POTION);
            case FreeSpinReward r -> new ItemStack(GachaItems.CAPSULE.get());
            // A nested pool is represented only by its first entry, followed with depth + 1.
            // Starting from 0, pool rewards are followed through depth 3, and an entry reached at
            // depth 4 shows as empty.
            case PoolReward r -> {
                if (pools == null) yield ItemStack.EMPTY;
                RewardPoolDefinition nested = pools.get(r.pool());
                yield nested == null || nested.entries().isEmpty()
                        ? ItemStack.EMPTY
                        : toDisplayStack(nested.entries().get(0).reward(), pools, depth + 1);
            }
            case EmptyReward r -> ItemStack.EMPTY;
            default -> ItemStack.EMPTY;
        };
    }

    public record TierDisplay(CapsuleTier tier, double chancePercent, List<ItemStack> rewardDisplayStacks) {
    }
}
