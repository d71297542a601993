/*
 * Maps rewards to colored rarity tiers, either by name from a tier id's path or by an exact
 * probability, falling back to VARIABLE when nothing matches.
 */
package com.obdavo.gachaworks.loot;

import java.util.Locale;

import net.minecraft.resources.ResourceLocation;

public enum RarityTier {
    COMMON(0xFFA0A0A0),
    UNCOMMON(0xFF55FF55),
    RARE(0xFF5555FF),
    EPIC(0xFFAA55FF),
    LEGENDARY(0xFFFFAA00),
    VARIABLE(0xFFFFFFFF);

    private final int argb;

    RarityTier(int argb) {
        this.argb = argb;
    }

    public int argb() {
        return argb;
    }

    public static RarityTier parse(String value) {
        try {
            // valueOf is case-sensitive, so only upper-case names match; null or unknown names
            // give VARIABLE instead of throwing.
            return valueOf(value);
        } catch (IllegalArgumentException | NullPointerException ignored) {
            return VARIABLE;
        }
    }

    public static RarityTier fromTierId(ResourceLocation tierId) {
        if (tierId == null) {
            return VARIABLE;
        }
        // Only the path counts, so a path of "rare" in any namespace becomes RARE.
        return parse(tierId.getPath().toUpperCase(Locale.ROOT));
    }

    public static RarityTier fromProbability(double probability, boolean exactProbability) {
        if (!exactProbability) {
            return VARIABLE;
        }
        // Thresholds run from highest down: 0.03 fails 0.15 and 0.05 but passes 0.01, giving RARE.
        if (probability >= 0.15) {
            return COMMON;
        }
        if (probability >= 0.05) {
            return UNCOMMON;
        }
        if (probability >= 0.01) {
            return RARE;
        }
        if (probability >= 0.002) {
            return EPIC;
        }
        return LEGENDARY;
    }
}
