/*
 * Describes one capsule loaded from data: its name, an optional icon stack, a machine skin,
 * weighted tiers and animation timing. Decoding goes through an unvalidated record codec and then
 * validate. Validate rejects an unknown skin, an empty tier list, a non-finite or non-positive
 * weight, duplicate tier ids and a bad total weight. The resolver divides each tier weight by
 * totalTierWeight to get chances and rolls.
 */
package com.obdavo.gachaworks.data;

import com.obdavo.gachaworks.machine.CapsuleSkin;
import com.obdavo.gachaworks.registry.GachaItems;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public record CapsuleDefinition(
        Component displayName,
        Optional<ItemStack> displayStack,
        ResourceLocation skin,
        List<CapsuleTier> tiers,
        AnimationProfile animation) {
    public static final ResourceLocation DEFAULT_SKIN = CapsuleSkin.RED.definitionId();

    /**
     * display_name and tiers are required, while skin falls back to DEFAULT_SKIN and animation to
     * AnimationProfile.DEFAULT.
     */
    private static final Codec<CapsuleDefinition> UNVALIDATED_CODEC = RecordCodecBuilder.create(instance -> instance.group(
            ComponentSerialization.CODEC.fieldOf("display_name").forGetter(CapsuleDefinition::displayName),
            ItemStack.CODEC.optionalFieldOf("display_stack").forGetter(CapsuleDefinition::displayStack),
            ResourceLocation.CODEC.optionalFieldOf("skin", DEFAULT_SKIN).forGetter(CapsuleDefinition::skin),
            CapsuleTier.CODEC.listOf().fieldOf("tiers").forGetter(CapsuleDefinition::tiers),
            AnimationProfile.CODEC.optionalFieldOf("animation", AnimationProfile.DEFAULT).forGetter(CapsuleDefinition::animation)
    ).apply(instance, CapsuleDefinition::new));
    /**
     * flatXmap runs validate in both directions, so a definition built in code that breaks a rule
     * fails to encode, just as a bad file fails to decode.
     */
    public static final Codec<CapsuleDefinition> CODEC = UNVALIDATED_CODEC.flatXmap(
            CapsuleDefinition::validate,
            CapsuleDefinition::validate
    );

    /**
     * Copies tiers into an unmodifiable list, so later changes to the caller's list do not reach
     * the definition.
     */
    public CapsuleDefinition {
        tiers = List.copyOf(tiers);
    }

    private static DataResult<CapsuleDefinition> validate(CapsuleDefinition definition) {
        if (CapsuleSkin.fromDefinitionId(definition.skin()).isEmpty()) {
            return DataResult.error(() -> "skin must be one of: " + CapsuleSkin.supportedDefinitionIds());
        }

        if (definition.tiers().isEmpty()) {
            return DataResult.error(() -> "tiers must contain at least one tier");
        }

        Set<ResourceLocation> tierIds = new HashSet<>();
        double totalWeight = 0.0D;
        for (int index = 0; index < definition.tiers().size(); index++) {
            CapsuleTier tier = definition.tiers().get(index);
            // isFinite must come first, because NaN compares false with every value and would pass
            // the <= 0 test alone.
            if (!Double.isFinite(tier.weight()) || tier.weight() <= 0.0D) {
                int tierIndex = index;
                return DataResult.error(() -> "tiers[" + tierIndex + "].weight must be finite and greater than zero");
            }

            // Set.add returns false for an id already seen, so ids a, b, a fail on the entry at
            // index 2.
            if (!tierIds.add(tier.id())) {
                return DataResult.error(() -> "tier ids must be unique; duplicate " + tier.id());
            }

            totalWeight += tier.weight();
        }

        // Each weight is finite, but their sum can still overflow to infinity, for example two
        // weights near Double.MAX_VALUE, and this check catches that.
        if (!Double.isFinite(totalWeight) || totalWeight <= 0.0D) {
            return DataResult.error(() -> "total tier weight must be finite and greater than zero");
        }

        return DataResult.success(definition);
    }

    /**
     * Returns a copy of the configured stack, so callers may change it, or a fresh capsule item
     * when none is set.
     */
    public ItemStack resolveDisplayStack() {
        return displayStack.map(ItemStack::copy).orElseGet(() -> new ItemStack(GachaItems.CAPSULE.get()));
    }

    /**
     * Sums the weights in list order. A validated definition always gives a finite positive total
     * here.
     */
    public double totalTierWeight() {
        double total = 0.0D;
        for (CapsuleTier tier : tiers) {
            total += tier.weight();
        }
        return total;
    }
}
