/*
 * Formats a probability as a percentage with fewer decimals as it grows: 0.25 gives "25%", 0.034
 * gives "3.4%", 0.0012 gives "0.12%", always with a dot separator.
 */
package com.obdavo.gachaworks.loot;

import java.util.Locale;

public final class ChanceFormatting {
    private ChanceFormatting() {}

    public static String formatChance(double probability) {
        double percentage = probability * 100.0;
        if (percentage >= 10.0) {
            return String.format(Locale.ROOT, "%.0f%%", percentage);
        }
        if (percentage >= 1.0) {
            return String.format(Locale.ROOT, "%.1f%%", percentage);
        }
        return String.format(Locale.ROOT, "%.2f%%", percentage);
    }
}
