/*
 * Decodes a status-effect reward with defaults of duration 600, amplifier 0, REPLACE stacking and
 * both display flags on. resolve does not touch the player. It packs the fields into a
 * ResolvedEffect inside a ResolvedReward with no items, and whatever consumes that result applies
 * the effect. preview yields exactly one entry.
 */
package com.obdavo.gachaworks.data.reward;

import com.obdavo.gachaworks.core.AnnouncementType;
import com.obdavo.gachaworks.core.EffectStacking;
import com.obdavo.gachaworks.core.PreviewEntry;
import com.obdavo.gachaworks.core.ResolvedEffect;
import com.obdavo.gachaworks.core.ResolvedReward;
import com.obdavo.gachaworks.data.GachaCodecs;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;

/**
 * A status-effect reward: applies a configured {@link MobEffect} when rolled, stacked per
 * {@link EffectStacking}. The resolved reward carries no announcement.
 */
public record EffectReward(ResourceLocation effect, int duration, int amplifier,
                           EffectStacking stacking, boolean showParticles, boolean showIcon) implements RewardDefinition {
    /**
     * The effect id is decoded as a plain ResourceLocation, without a registry lookup. Only
     * preview consults the registry.
     */
    public static final MapCodec<EffectReward> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            ResourceLocation.CODEC.fieldOf("effect").forGetter(EffectReward::effect),
            Codec.INT.optionalFieldOf("duration", 600).forGetter(EffectReward::duration),
            Codec.INT.optionalFieldOf("amplifier", 0).forGetter(EffectReward::amplifier),
            GachaCodecs.EFFECT_STACKING.optionalFieldOf("stacking", EffectStacking.REPLACE).forGetter(EffectReward::stacking),
            Codec.BOOL.optionalFieldOf("show_particles", true).forGetter(EffectReward::showParticles),
            Codec.BOOL.optionalFieldOf("show_icon", true).forGetter(EffectReward::showIcon)
    ).apply(instance, EffectReward::new));

    @Override
    public MapCodec<? extends RewardDefinition> codec() {
        return CODEC;
    }

    @Override
    public ResolvedReward resolve(RewardContext context) {
        // All six configured fields pass through unchanged. Only the effect list of the result is
        // filled, and its item list stays empty.
        ResolvedEffect resolved = new ResolvedEffect(effect, duration, amplifier, stacking, showParticles, showIcon);
        return new ResolvedReward(List.of(), List.of(resolved), false, AnnouncementType.NONE);
    }

    @Override
    public List<PreviewEntry> preview(PreviewContext context, double parentProbability, int poolIndex) {
        // The registry lookup chooses the preview id. A registered effect previews under its own
        // id. When the lookup returns null, the entry falls back to minecraft:potion. The entry
        // uses the full parentProbability with count 1.
        MobEffect present = BuiltInRegistries.MOB_EFFECT.get(effect);
        String id = present == null ? "minecraft:potion" : effect.toString();
        return List.of(new PreviewEntry(id, parentProbability, true, 1, 1, poolIndex));
    }
}
