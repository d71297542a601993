/*
 * Reward that grants capsule items, either for a named capsule definition or, when no id is given,
 * for the capsule of the machine being rolled. SELF_OR_ID maps the string "self" in any case to an
 * empty Optional and back. resolve fills that empty Optional from RewardContext.capsuleId() at
 * roll time, so the same pool can serve several machines.
 */
package com.obdavo.gachaworks.data.reward;

import com.obdavo.gachaworks.core.PreviewEntry;
import com.obdavo.gachaworks.core.ResolvedReward;
import com.obdavo.gachaworks.registry.GachaComponents;
import com.obdavo.gachaworks.registry.GachaItems;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.world.item.ItemStack;

public record FreeSpinReward(Optional<ResourceLocation> capsule, int count) implements RewardDefinition {
    // "self" stands for the capsule of the machine being rolled; a malformed id is an error result
    private static final Codec<Optional<ResourceLocation>> SELF_OR_ID = Codec.STRING.comapFlatMap(
            value -> value.equalsIgnoreCase("self") ? DataResult.success(Optional.empty()) : ResourceLocation.read(value).map(Optional::of),
            optional -> optional.map(ResourceLocation::toString).orElse("self")
    );

    /**
     * A missing capsule field also means self. count must be a positive int and defaults to 1.
     */
    public static final MapCodec<FreeSpinReward> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            SELF_OR_ID.optionalFieldOf("capsule", Optional.empty()).forGetter(FreeSpinReward::capsule),
            ExtraCodecs.POSITIVE_INT.optionalFieldOf("count", 1).forGetter(FreeSpinReward::count)
    ).apply(instance, FreeSpinReward::new));

    @Override
    public MapCodec<? extends RewardDefinition> codec() {
        return CODEC;
    }

    @Override
    public ResolvedReward resolve(RewardContext context) {
        ResourceLocation target = capsule.orElse(context.capsuleId());
        ItemStack stack = new ItemStack(GachaItems.CAPSULE.get(), count);
        // The target capsule id is stored as a data component on a single stack. For example,
        // capsule self with count 3, rolled on a machine whose capsule is X, yields one stack of 3
        // capsules tagged with X.
        stack.set(GachaComponents.CAPSULE_DEFINITION.get(), target);
        return ResolvedReward.ofItems(List.of(stack));
    }

    @Override
    public List<PreviewEntry> preview(PreviewContext context, double parentProbability, int poolIndex) {
        // Every free-spin reward previews under the generic capsule item id, so rewards aimed at
        // different capsules look the same in the preview.
        String id = BuiltInRegistries.ITEM.getKey(GachaItems.CAPSULE.get()).toString();
        return List.of(new PreviewEntry(id, parentProbability, true, count, count, poolIndex));
    }

    @Override
    public String toString() {
        // Locale.ROOT keeps the count formatting independent of the JVM's default locale.
        return String.format(Locale.ROOT, "FreeSpinReward[%s x%d]",
                capsule.map(ResourceLocation::toString).orElse("self"), count);
    }
}
