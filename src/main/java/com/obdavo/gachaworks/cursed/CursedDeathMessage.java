/*
 * Decides whether a death gets the cursed-event message. It does when the damage was blood-price
 * damage or the killer carries an active event tag.
 */
package com.obdavo.gachaworks.cursed;

public final class CursedDeathMessage {
    private CursedDeathMessage() {
    }

    public static boolean shouldUseEventMessage(boolean isBloodPriceDamage, boolean killerCarriesActiveEventTag) {
        return isBloodPriceDamage || killerCarriesActiveEventTag;
    }
}
