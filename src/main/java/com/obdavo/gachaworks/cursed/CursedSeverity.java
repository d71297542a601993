package com.obdavo.gachaworks.cursed;

import com.mojang.serialization.Codec;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;

/**
 * How hard a bust hits. NONE is a round or pot that cannot bust; each other level needs its own
 * failure definition.
 */
public enum CursedSeverity implements StringRepresentable {
    NONE,
    MINOR,
    SEVERE,
    CATASTROPHIC;

    /**
     * Data files write the lower-case name, e.g. "severity": "severe".
     */
    public static final Codec<CursedSeverity> CODEC = StringRepresentable.fromEnum(CursedSeverity::values);

    @Override
    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
