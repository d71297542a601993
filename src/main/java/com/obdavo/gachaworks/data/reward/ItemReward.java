/*
 * Reward that grants one configured item stack; the stack field is required.
 */
package com.obdavo.gachaworks.data.reward;

import com.obdavo.gachaworks.core.PreviewEntry;
import com.obdavo.gachaworks.core.ResolvedReward;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;

public record ItemReward(ItemStack stack) implements RewardDefinition {
    public static final MapCodec<ItemReward> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            ItemStack.CODEC.fieldOf("stack").forGetter(ItemReward::stack)
    ).apply(instance, ItemReward::new));

    @Override
    public MapCodec<? extends RewardDefinition> codec() {
        return CODEC;
    }

    @Override
    public ResolvedReward resolve(RewardContext context) {
        // Copying means later changes to the granted stack leave the definition's stack untouched.
        return ResolvedReward.ofItems(List.of(stack.copy()));
    }

    @Override
    public List<PreviewEntry> preview(PreviewContext context, double parentProbability, int poolIndex) {
        // Previews as one entry under the item's registry id, with the full parentProbability, the
        // stack count in both count slots and the stack itself attached.
        String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        return List.of(new PreviewEntry(id, parentProbability, true, stack.getCount(), stack.getCount(), poolIndex, stack));
    }
}
