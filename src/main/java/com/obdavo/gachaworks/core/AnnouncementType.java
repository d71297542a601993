package com.obdavo.gachaworks.core;

import java.util.Locale;

public enum AnnouncementType {
    NONE;

    /**
     * Case-insensitive. Null or unknown names fall back to NONE instead of failing.
     */
    public static AnnouncementType parse(String name) {
        if (name == null) {
            return NONE;
        }
        try {
            return AnnouncementType.valueOf(name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return NONE;
        }
    }
}
