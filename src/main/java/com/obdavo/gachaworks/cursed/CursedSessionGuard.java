/*
 * Enforces at most one cursed session per player across the slot machine and the wheel. mayStart
 * is a pure check on two flags. hasAny reads both session stores from the overworld's data storage
 * and creates empty ones through computeIfAbsent when none exist.
 */
package com.obdavo.gachaworks.cursed;

import com.obdavo.gachaworks.cursed.wheel.CursedWheelSavedData;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.DimensionDataStorage;

public final class CursedSessionGuard {
    private CursedSessionGuard() {
    }

    public static boolean mayStart(boolean slotActive, boolean wheelActive) {
        return !slotActive && !wheelActive;
    }

    public static boolean hasAny(MinecraftServer server, UUID playerId) {
        DimensionDataStorage storage = server.overworld().getDataStorage();
        // Both stores are kept in the overworld's storage, so the answer does not depend on the
        // player's dimension.
        CursedSlotSavedData slots = storage.computeIfAbsent(CursedSlotSavedData.FACTORY, CursedSlotSavedData.FILE_NAME);
        CursedWheelSavedData wheels = storage.computeIfAbsent(CursedWheelSavedData.FACTORY, CursedWheelSavedData.FILE_NAME);
        return slots.session(playerId).isPresent() || wheels.session(playerId).isPresent();
    }
}
