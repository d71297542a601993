/*
 * Describes one failure outcome tied to a severity: effect entries for the player, mob waves, a
 * boss bar duration in ticks, a title, a chat message and a sound id. Both codec directions run
 * validate, which rejects severity NONE and caps the two list sizes and the boss bar length.
 * Nested effects and waves are checked by their own codecs first. The slot machine definition
 * holds a list of these and requires exactly one per severity its later rounds use.
 */
package com.obdavo.gachaworks.data;

import com.obdavo.gachaworks.cursed.CursedSeverity;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.resources.ResourceLocation;

public record CursedFailureDefinition(
        CursedSeverity severity,
        List<CursedMobEffect> playerEffects,
        List<CursedMobWave> waves,
        int bossBarTicks,
        Component title,
        Component chatMessage,
        ResourceLocation sound) {
    /**
     * These limits are checked by validate, but the error messages spell the numbers out, so
     * changing a limit means editing its message too.
     */
    public static final int MAX_PLAYER_EFFECTS = 16;
    public static final int MAX_WAVES = 32;
    public static final int MAX_BOSS_BAR_TICKS = 72_000;

    /**
     * Both lists default to empty and boss_bar_duration to 0, so a failure may carry only its
     * severity, title, chat message and sound.
     */
    private static final Codec<CursedFailureDefinition> UNVALIDATED_CODEC =
            RecordCodecBuilder.create(instance -> instance.group(
                    CursedSeverity.CODEC.fieldOf("severity").forGetter(CursedFailureDefinition::severity),
                    CursedMobEffect.CODEC.listOf().optionalFieldOf("player_effects", List.of())
                            .forGetter(CursedFailureDefinition::playerEffects),
                    CursedMobWave.CODEC.listOf().optionalFieldOf("waves", List.of())
                            .forGetter(CursedFailureDefinition::waves),
                    Codec.INT.optionalFieldOf("boss_bar_duration", 0)
                            .forGetter(CursedFailureDefinition::bossBarTicks),
                    ComponentSerialization.CODEC.fieldOf("title").forGetter(CursedFailureDefinition::title),
                    ComponentSerialization.CODEC.fieldOf("chat").forGetter(CursedFailureDefinition::chatMessage),
                    ResourceLocation.CODEC.fieldOf("sound").forGetter(CursedFailureDefinition::sound)
            ).apply(instance, CursedFailureDefinition::new));

    public static final Codec<CursedFailureDefinition> CODEC =
            UNVALIDATED_CODEC.flatXmap(CursedFailureDefinition::validate, CursedFailureDefinition::validate);

    /**
     * Copies both lists into unmodifiable lists, so the record cannot be changed through the
     * caller's lists.
     */
    public CursedFailureDefinition {
        playerEffects = List.copyOf(playerEffects);
        waves = List.copyOf(waves);
    }

    private static DataResult<CursedFailureDefinition> validate(CursedFailureDefinition failure) {
        // The slot machine requires NONE on its first round and forbids it on every other round,
        // so a failure keyed to NONE could never be required.
        if (failure.severity() == CursedSeverity.NONE) {
            return DataResult.error(() -> "failure severity must not be none");
        }
        if (failure.playerEffects().size() > MAX_PLAYER_EFFECTS) {
            return DataResult.error(() -> "player_effects must contain at most 16 entries");
        }
        if (failure.waves().size() > MAX_WAVES) {
            return DataResult.error(() -> "waves must contain at most 32 entries");
        }
        // Zero, the default, is allowed, and 72000 is the inclusive ceiling.
        if (failure.bossBarTicks() < 0 || failure.bossBarTicks() > MAX_BOSS_BAR_TICKS) {
            return DataResult.error(() -> "boss_bar_duration must be in [0, 72000]");
        }
        return DataResult.success(failure);
    }
}
