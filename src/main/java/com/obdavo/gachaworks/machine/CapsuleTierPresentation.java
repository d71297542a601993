/*
 * Builds two capsule tooltip lines: the machine tier name tinted with the tier's celebration
 * color, then the bonus spin chance formatted by ChanceFormatting.
 */
package com.obdavo.gachaworks.machine;

import com.obdavo.gachaworks.loot.ChanceFormatting;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;

public final class CapsuleTierPresentation {
    private CapsuleTierPresentation() {}

    public static List<Component> lines(MachineTier tier, double bonusSpinChance) {
        Component tierLine = Component.translatable("tooltip.gachaworks.capsule.tier", tier.displayName())
                .withStyle(style -> style.withColor(TextColor.fromRgb(tier.celebrationColor())));
        Component chanceLine = Component.translatable(
                "tooltip.gachaworks.capsule.bonus_chance",
                ChanceFormatting.formatChance(bonusSpinChance));
        // List.of is unmodifiable, so callers must copy the result before adding lines.
        return List.of(tierLine, chanceLine);
    }
}
