/*
 * Describes a gacha machine read from data: its display name, capsule id, payment, skin, accent
 * colour, an ordered list of capsule-count ranks and whether rank-ups are announced. The public
 * CODEC decodes the raw record and then runs validate in both directions, so encoding also rejects
 * an unknown skin or disordered thresholds. bonusFreeSpinChanceFor and rankFor both scan the ranks
 * in list order and keep the last one whose threshold is met. Validation guarantees strictly
 * increasing thresholds, so that last match is the highest rank reached.
 */
package com.obdavo.gachaworks.data;

import com.obdavo.gachaworks.data.payment.PaymentDefinition;
import com.obdavo.gachaworks.data.payment.PaymentTypes;
import com.obdavo.gachaworks.machine.MachineSkin;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.resources.ResourceLocation;

public record MachineDefinition(
        Component displayName,
        ResourceLocation capsule,
        PaymentDefinition payment,
        ResourceLocation skin,
        int accentColor,
        List<MachineRank> ranks,
        boolean announceRankUps
) {
    public static final ResourceLocation DEFAULT_SKIN = MachineSkin.RED.definitionId();

    /**
     * Missing fields take defaults: the red skin, white accent 0xFFFFFF, no ranks, and rank-up
     * announcements on.
     */
    private static final Codec<MachineDefinition> UNVALIDATED_CODEC = RecordCodecBuilder.create(instance -> instance.group(
            ComponentSerialization.CODEC.fieldOf("display_name").forGetter(MachineDefinition::displayName),
            ResourceLocation.CODEC.fieldOf("capsule").forGetter(MachineDefinition::capsule),
            PaymentTypes.CODEC.fieldOf("payment").forGetter(MachineDefinition::payment),
            ResourceLocation.CODEC.optionalFieldOf("skin", DEFAULT_SKIN).forGetter(MachineDefinition::skin),
            GachaCodecs.COLOR.optionalFieldOf("accent_color", 0xFFFFFF).forGetter(MachineDefinition::accentColor),
            MachineRank.CODEC.listOf().optionalFieldOf("ranks", List.of()).forGetter(MachineDefinition::ranks),
            Codec.BOOL.optionalFieldOf("announce_rank_ups", true).forGetter(MachineDefinition::announceRankUps)
    ).apply(instance, MachineDefinition::new));

    public static final Codec<MachineDefinition> CODEC = UNVALIDATED_CODEC.flatXmap(MachineDefinition::validate, MachineDefinition::validate);

    public MachineDefinition {
        // List.copyOf makes the stored list unmodifiable and rejects null elements, so the ranks
        // cannot change after validation.
        ranks = List.copyOf(ranks);
    }

    private static DataResult<MachineDefinition> validate(MachineDefinition definition) {
        // A skin id that MachineSkin cannot resolve fails with the list of supported ids.
        if (MachineSkin.fromDefinitionId(definition.skin()).isEmpty()) {
            return DataResult.error(() -> "skin must be one of: " + MachineSkin.supportedDefinitionIds()
                    + " (gachaworks:standard is accepted as a legacy alias for gachaworks:red)");
        }
        // The -1 start value is never compared, because the index > 0 check skips the first rank.
        // For example, thresholds 0, 10, 10 fail at index 2 because 10 <= 10.
        long previousThreshold = -1L;
        for (int index = 0; index < definition.ranks().size(); index++) {
            long threshold = definition.ranks().get(index).capsulesRequired();
            if (threshold < 0L) {
                // The loop index is copied to an effectively final local so the error lambda can
                // capture it.
                int rankIndex = index;
                return DataResult.error(() -> "ranks[" + rankIndex + "].capsules_required must be non-negative");
            }
            if (index > 0 && threshold <= previousThreshold) {
                return DataResult.error(() -> "ranks capsules_required thresholds must be strictly increasing");
            }
            previousThreshold = threshold;
        }
        return DataResult.success(definition);
    }

    /**
     * Returns the chance of the highest rank reached, or 0.0 when the list is empty or no
     * threshold is met. For example, ranks at 0 (0.05) and 50 (0.1) give 0.05 for 30 capsules and
     * 0.1 for 50.
     */
    public double bonusFreeSpinChanceFor(long capsulesPurchased) {
        double chance = 0.0;
        for (MachineRank rank : ranks) {
            if (capsulesPurchased >= rank.capsulesRequired()) {
                chance = rank.bonusFreeSpinChance();
            }
        }
        return chance;
    }

    /**
     * Returns the zero-based index of the last rank reached. The result 0 covers rank 0, an empty
     * list and no threshold met, so the result alone does not tell these cases apart.
     */
    public int rankFor(long capsulesPurchased) {
        int current = 0;
        for (int index = 0; index < ranks.size(); index++) {
            if (capsulesPurchased >= ranks.get(index).capsulesRequired()) {
                current = index;
            }
        }
        return current;
    }
}
