/*
 * Reward that grants a fixed list of item stacks all at once. display is an optional stack read
 * from data, and items is required.
 */
package com.obdavo.gachaworks.data.reward;

import com.obdavo.gachaworks.core.PreviewEntry;
import com.obdavo.gachaworks.core.ResolvedReward;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;

public record BundleReward(Optional<ItemStack> display, List<ItemStack> items) implements RewardDefinition {
    public static final MapCodec<BundleReward> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            ItemStack.CODEC.optionalFieldOf("display").forGetter(BundleReward::display),
            ItemStack.CODEC.listOf().fieldOf("items").forGetter(BundleReward::items)
    ).apply(instance, BundleReward::new));

    @Override
    public MapCodec<? extends RewardDefinition> codec() {
        return CODEC;
    }

    @Override
    public ResolvedReward resolve(RewardContext context) {
        // Each stack is copied, so granted stacks share no state with the decoded definition.
        return ResolvedReward.ofItems(items.stream().map(ItemStack::copy).toList());
    }

    @Override
    public List<PreviewEntry> preview(PreviewContext context, double parentProbability, int poolIndex) {
        List<PreviewEntry> entries = new ArrayList<>();
        for (ItemStack stack : items) {
            String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
            entries.add(new PreviewEntry(id, parentProbability, true, stack.getCount(), stack.getCount(), poolIndex, stack));
        }
        return entries;
    }
}
