/*
 * Shared string codecs used by the definition records: a hex colour and two enums written as
 * lower-case names.
 */
package com.obdavo.gachaworks.data;

import com.obdavo.gachaworks.core.AnnouncementType;
import com.obdavo.gachaworks.core.EffectStacking;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.Locale;

public final class GachaCodecs {
    /**
     * Accepts an optional leading "#" and keeps only the low 24 bits, so "#FF8000" and "AAFF8000"
     * both give 0xFF8000. Text that is not hex, including an empty string, becomes a decode error.
     * Encoding always writes "#" plus six upper-case digits, such as "#FF8000".
     */
    public static final Codec<Integer> COLOR = Codec.STRING.comapFlatMap(value -> {
        String hex = value.startsWith("#") ? value.substring(1) : value;
        try {
            return DataResult.success((int) (Long.parseLong(hex, 16) & 0x00FF_FFFFL));
        } catch (NumberFormatException exception) {
            return DataResult.error(() -> "Not a hex colour: " + value);
        }
    }, value -> String.format(Locale.ROOT, "#%06X", value & 0x00FF_FFFF));

    /**
     * Parsing is left to AnnouncementType.parse; encoding writes the lower-case constant name.
     */
    public static final Codec<AnnouncementType> ANNOUNCEMENT = Codec.STRING.xmap(
            AnnouncementType::parse,
            type -> type.name().toLowerCase(Locale.ROOT));

    /**
     * Same scheme as ANNOUNCEMENT, with EffectStacking.parse for decoding.
     */
    public static final Codec<EffectStacking> EFFECT_STACKING = Codec.STRING.xmap(
            EffectStacking::parse,
            stacking -> stacking.name().toLowerCase(Locale.ROOT));

    private GachaCodecs() {
    }
}
