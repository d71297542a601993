/*
 * Stacking modes parsed from text. `parse` matches names case-insensitively, so "extend" gives
 * EXTEND, while null or an unknown name such as "stack" falls back to REPLACE.
 */
package com.obdavo.gachaworks.core;

import java.util.Locale;

public enum EffectStacking {
    REPLACE,
    EXTEND,
    UPGRADE;

    public static EffectStacking parse(String name) {
        if (name == null) {
            return REPLACE;
        }
        try {
            return EffectStacking.valueOf(name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return REPLACE;
        }
    }
}
