/*
 * Turns a capsule definition either into a preview of its tiers with their chances, or into one
 * server-side roll. Both reach reward pools only through the pools lookup function, which is
 * handed to PreviewContext or RewardContext for the pool-level work. A roll picks a tier by
 * weighted random choice, rolls that tier's pool, and wraps the result with a new random UUID. The
 * class holds no state and cannot be instantiated.
 */
package com.obdavo.gachaworks.data;

import com.obdavo.gachaworks.core.CapsulePreview;
import com.obdavo.gachaworks.core.GachaData;
import com.obdavo.gachaworks.core.PreviewEntry;
import com.obdavo.gachaworks.core.PreviewTier;
import com.obdavo.gachaworks.core.ResolvedReward;
import com.obdavo.gachaworks.core.ResolvedRoll;
import com.obdavo.gachaworks.data.reward.PreviewContext;
import com.obdavo.gachaworks.data.reward.RewardContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

public final class CapsuleResolver {
    private CapsuleResolver() {
    }

    public static CapsulePreview preview(ResourceLocation capsuleId, CapsuleDefinition definition, Function<ResourceLocation, RewardPoolDefinition> pools) {
        double totalTierWeight = definition.totalTierWeight();
        List<PreviewTier> tiers = new ArrayList<>();

        for (CapsuleTier tier : definition.tiers()) {
            // A tier's chance is its weight over the total: weights 3 and 1 give 0.75 and 0.25. A
            // total of zero gives 0 instead of dividing by zero.
            double tierChance = totalTierWeight > 0.0D ? tier.weight() / totalTierWeight : 0.0D;
            List<PreviewEntry> entries = new PreviewContext(pools).previewPool(tier.pool(), tierChance, 0);
            tiers.add(new PreviewTier(tier.id(), resolveDisplayName(tier), tier.colour(), tierChance, entries));
        }

        return new CapsulePreview(capsuleId, definition.displayName(), definition.resolveDisplayStack(), tiers, GachaData.dataRevision());
    }

    public static Optional<ResolvedRoll> roll(
            ServerPlayer player,
            ResourceLocation capsuleId,
            CapsuleDefinition definition,
            Function<ResourceLocation, RewardPoolDefinition> pools,
            RandomSource random) {
        double total = definition.totalTierWeight();
        // With no tiers or a non-positive total there is nothing to pick, so the roll yields empty
        // instead of throwing.
        if (definition.tiers().isEmpty() || total <= 0.0D) {
            return Optional.empty();
        }

        // target is uniform in [0, total).
        double target = random.nextDouble() * total;
        // The last tier is the fallback if rounding leaves target at or above zero after every
        // subtraction.
        CapsuleTier selected = definition.tiers().get(definition.tiers().size() - 1);
        // Subtracts each weight until target goes negative. With weights 3 and 1 (total 4) and
        // nextDouble 0.8, target is 3.2, then 0.2 after the first tier, then -0.8, which picks the
        // second tier.
        for (CapsuleTier tier : definition.tiers()) {
            target -= tier.weight();
            if (target < 0.0D) {
                selected = tier;
                break;
            }
        }

        RewardContext context = new RewardContext(player, random, pools, capsuleId);
        ResolvedReward reward = context.rollPool(selected.pool());
        // The recorded entry is the item-registry key of the first rewarded stack, or the tier id
        // when the reward holds no items.
        ResourceLocation selectedEntry = reward.items().isEmpty()
                ? selected.id()
                : BuiltInRegistries.ITEM.getKey(reward.items().get(0).getItem());
        return Optional.of(new ResolvedRoll(UUID.randomUUID(), capsuleId, selected.id(), selectedEntry, reward));
    }

    /**
     * Sets the item name component from the capsule registered under capsuleId. An id with no
     * entry leaves the stack unchanged, but registryOrThrow throws if the capsule registry itself
     * is absent.
     */
    public static void applyDisplayName(ItemStack stack, ResourceLocation capsuleId, RegistryAccess registryAccess) {
        CapsuleDefinition definition = registryAccess.registryOrThrow(GachaRegistries.CAPSULE).get(capsuleId);
        if (definition != null) {
            stack.set(DataComponents.ITEM_NAME, definition.displayName());
        }
    }

    /**
     * An empty display name falls back to a translation key built from the tier id, so
     * example:rare becomes tier.example.rare.
     */
    private static Component resolveDisplayName(CapsuleTier tier) {
        return tier.displayName().getString().isEmpty()
                ? Component.translatable("tier." + tier.id().getNamespace() + "." + tier.id().getPath())
                : tier.displayName();
    }
}
