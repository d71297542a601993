// Stand-in for the Magic Coins API: a coin wallet per entity, its balance counted in silver-coin
// value units.
package net.sirgrantd.magic_coins.api;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.Entity;

public final class MagicCoinsApi {
    private static final int SILVER_VALUE = 1;
    private static final int GOLD_VALUE = 100;
    private static final int CRYSTAL_VALUE = 10_000;

    private static final Map<UUID, Integer> WALLETS = new ConcurrentHashMap<>();

    private MagicCoinsApi() {
    }

    public static int getTotalCoins(Entity entity) {
        return WALLETS.getOrDefault(entity.getUUID(), 0);
    }

    // Takes the amount from the wallet; never below zero.
    public static void removeCoins(Entity entity, int amount) {
        if (amount < 0) throw new IllegalArgumentException("Cannot remove a negative amount: " + amount);
        WALLETS.merge(entity.getUUID(), 0, (balance, ignored) -> Math.max(0, balance - amount));
    }

    // Stand-in: sets the balance (the console's wallet command).
    public static void setCoins(Entity entity, int amount) {
        if (amount < 0) throw new IllegalArgumentException("Cannot set a negative balance: " + amount);
        WALLETS.put(entity.getUUID(), amount);
    }

    public static int getValueSilverCoins() {
        return SILVER_VALUE;
    }

    public static int getValueGoldCoins() {
        return GOLD_VALUE;
    }

    public static int getValueCrystalCoins() {
        return CRYSTAL_VALUE;
    }
}
