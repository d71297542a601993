/*
 * Reads and debits a player's wallet in the magic_coins mod through reflection, with amounts given
 * as counts of one coin item. balance and take first map the item to its registry path and return
 * empty unless it is one of the three coin paths and the mod is loaded. They then use a
 * WalletAccess that is resolved once and shared across threads. The economy-provider API is tried
 * first and the coin mod's own API second. Any reflection or runtime failure logs one warning and
 * gives an empty result, which tells the caller the wallet was not used.
 */
package com.obdavo.gachaworks.compat;

import com.obdavo.gachaworks.GachaWorks;

import java.lang.reflect.Method;
import java.util.Optional;
import java.util.OptionalInt;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.neoforged.fml.ModList;

public final class MagicCoinsWallet {

    private static final String MOD_ID = "magic_coins";
    /**
     * Registry paths of the three accepted coins; each WalletAccess also uses them as keys when
     * choosing a value getter.
     */
    private static final String SILVER = "silver_coin", GOLD = "gold_coin", CRYSTAL = "crystal_coin";

    /**
     * Double-checked lazy initialisation: cachedAccess is written before the volatile write of
     * resolved, so a thread that sees resolved as true also sees the finished cachedAccess.
     */
    private static volatile boolean resolved;
    private static volatile Optional<WalletAccess> cachedAccess = Optional.empty();
    /**
     * Only read and written inside the synchronized warn method, so at most one warning is logged
     * per run.
     */
    private static boolean warned;

    private MagicCoinsWallet() {
    }

    /**
     * Gives how many whole coins of this kind the wallet balance covers, for example balance 250
     * at unit value 100 gives 2. Empty means the wallet could not be consulted, not that the
     * balance is zero.
     */
    public static OptionalInt balance(ServerPlayer player, Item coin) {
        String coinPath = coinPath(coin);
        if (coinPath == null || !magicCoinsLoaded()) return OptionalInt.empty();
        return access().map(wallet -> {
            try {
                return OptionalInt.of(availableCoinUnits(wallet.balance(player), wallet.unitValue(coinPath)));
            } catch (ReflectiveOperationException | RuntimeException ex) {
                warn(ex);
                return OptionalInt.empty();
            }
        }).orElseGet(OptionalInt::empty);
    }

    /**
     * Optional.of carries the wallet's own yes or no for withdrawing count coins' worth. A count
     * of zero or less makes costValue throw IllegalArgumentException, which is caught here as a
     * RuntimeException, so it also yields empty and a warning.
     */
    public static Optional<Boolean> take(ServerPlayer player, Item coin, int count) {
        String coinPath = coinPath(coin);
        if (coinPath == null || !magicCoinsLoaded()) return Optional.empty();
        Optional<WalletAccess> wallet = access();
        if (wallet.isEmpty()) return Optional.empty();
        try {
            return Optional.of(wallet.get().withdraw(player, costValue(count, wallet.get().unitValue(coinPath))));
        } catch (ReflectiveOperationException | RuntimeException ex) {
            warn(ex);
            return Optional.empty();
        }
    }

    static boolean isMagicCoin(ResourceLocation id) {
        return MOD_ID.equals(id.getNamespace())
                && (SILVER.equals(id.getPath()) || GOLD.equals(id.getPath()) || CRYSTAL.equals(id.getPath()));
    }

    static int availableCoinUnits(double balance, double unitValue) {
        // Non-finite or non-positive inputs mean nothing is spendable, and this also avoids
        // dividing by zero.
        if (!Double.isFinite(balance) || balance <= 0 || !Double.isFinite(unitValue) || unitValue <= 0) {
            return 0;
        }
        // Tiny epsilon compensates for floating-point residue without crediting a full coin.
        double units = Math.floor((balance + 1.0e-9D) / unitValue);
        // Clamps very large balances so that the cast cannot wrap around to a negative int.
        return units >= Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) units;
    }

    /**
     * Multiplies in double, so a large count cannot overflow int: 3 coins at unit value 100 cost
     * 300.0.
     */
    static double costValue(int count, double unitValue) {
        if (count <= 0 || !Double.isFinite(unitValue) || unitValue <= 0) {
            throw new IllegalArgumentException("coin count and unit value must be positive");
        }
        return count * unitValue;
    }

    private static String coinPath(Item coin) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(coin);
        // Returns null for any item outside the three coins, and both public methods treat that as
        // "not a wallet currency".
        return isMagicCoin(id) ? id.getPath() : null;
    }

    private static boolean magicCoinsLoaded() {
        try {
            // Any runtime failure while querying the mod list counts as the mod not being loaded.
            return ModList.get().isLoaded(MOD_ID);
        } catch (RuntimeException ex) {
            return false;
        }
    }

    /**
     * Resolution runs at most once, even when it yields empty, so a failed lookup is not retried
     * on later calls.
     */
    private static Optional<WalletAccess> access() {
        if (resolved) return cachedAccess;
        synchronized (MagicCoinsWallet.class) {
            if (!resolved) {
                cachedAccess = resolveAccess();
                resolved = true;
            }
        }
        return cachedAccess;
    }

    /**
     * Only ReflectiveOperationException is caught here; a RuntimeException propagates out of
     * access to the caller's handler. The first failure is silent, and only failure of the second
     * API logs a warning.
     */
    private static Optional<WalletAccess> resolveAccess() {
        // Prefer the SG Economy wallet when it is available.
        try {
            return Optional.of(SgEconomyAccess.create());
        } catch (ReflectiveOperationException ignored) {
            // Classic Magic Coins is the wallet of last resort.
        }
        try {
            return Optional.of(LegacyAccess.create());
        } catch (ReflectiveOperationException ex) {
            warn(ex);
            return Optional.empty();
        }
    }

    private static synchronized void warn(Exception exception) {
        if (warned) return;
        warned = true;
        GachaWorks.LOGGER.warn("Magic Coins is installed, but its wallet API could not be used; falling back to inventory coins", exception);
    }

    /**
     * Amounts here are in the wallet's value units, not coin counts; unitValue gives the value of
     * one coin so callers can convert.
     */
    interface WalletAccess {
        double balance(Entity player) throws ReflectiveOperationException;
        boolean withdraw(Entity player, double amount) throws ReflectiveOperationException;
        double unitValue(String coinPath) throws ReflectiveOperationException;
    }

    /**
     * Holds a provider instance that is fetched once and used as the receiver for balance and
     * withdraw, while the three value getters are static and invoked with a null receiver.
     */
    private record SgEconomyAccess(Object provider, Method getBalance, Method withdrawBalance,
            Method silverValue, Method goldValue, Method crystalValue) implements WalletAccess {

        static WalletAccess create() throws ReflectiveOperationException {
            // A missing class throws ClassNotFoundException, which makes resolveAccess fall back
            // to LegacyAccess.
            Class<?> economyApi = Class.forName("net.sirgrantd.sg_economy.api.SGEconomyApi");
            Class<?> economyProvider = Class.forName("net.sirgrantd.sg_economy.api.EconomyEventProvider");
            Class<?> values = Class.forName("net.sirgrantd.magic_coins.api.MagicCoinsApi");
            return createSgEconomyAccess(economyApi, economyProvider, values);
        }

        @Override
        public double balance(Entity player) throws ReflectiveOperationException {
            return ((Number) getBalance.invoke(provider, player)).doubleValue();
        }

        @Override
        public boolean withdraw(Entity player, double amount) throws ReflectiveOperationException {
            return (Boolean) withdrawBalance.invoke(provider, player, amount);
        }

        @Override
        public double unitValue(String coinPath) throws ReflectiveOperationException {
            return ((Number) valueMethod(coinPath).invoke(null)).doubleValue();
        }

        /**
         * Any path other than the three coin paths throws IllegalArgumentException, which callers
         * catch as a RuntimeException.
         */
        private Method valueMethod(String coinPath) {
            return switch (coinPath) {
                case SILVER -> silverValue;
                case GOLD -> goldValue;
                case CRYSTAL -> crystalValue;
                default -> throw new IllegalArgumentException("not a Magic Coins currency: " + coinPath);
            };
        }
    }

    /**
     * Every method of this API is static and invoked with a null receiver; removeCoins takes an
     * int amount.
     */
    private record LegacyAccess(Method getTotalCoins, Method removeCoins, Method silverValue,
            Method goldValue, Method crystalValue) implements WalletAccess {

        static LegacyAccess create() throws ReflectiveOperationException {
            Class<?> api = Class.forName("net.sirgrantd.magic_coins.api.MagicCoinsApi");
            return new LegacyAccess(
                    api.getMethod("getTotalCoins", Entity.class),
                    api.getMethod("removeCoins", Entity.class, int.class),
                    api.getMethod("getValueSilverCoins"),
                    api.getMethod("getValueGoldCoins"),
                    api.getMethod("getValueCrystalCoins"));
        }

        @Override
        public double balance(Entity player) throws ReflectiveOperationException {
            return ((Number) getTotalCoins.invoke(null, player)).doubleValue();
        }

        @Override
        public boolean withdraw(Entity player, double amount) throws ReflectiveOperationException {
            // removeCoins accepts only an int, so the cost is rounded: 300.0 becomes 300.
            int integralAmount = (int) Math.round(amount);
            // Checks affordability first, with the same small tolerance used in
            // availableCoinUnits, so a negative or unaffordable amount returns false without
            // calling removeCoins.
            if (integralAmount < 0 || balance(player) + 1.0e-9D < integralAmount) return false;
            removeCoins.invoke(null, player, integralAmount);
            return true;
        }

        @Override
        public double unitValue(String coinPath) throws ReflectiveOperationException {
            return ((Number) (switch (coinPath) {
                case SILVER -> silverValue;
                case GOLD -> goldValue;
                case CRYSTAL -> crystalValue;
                default -> throw new IllegalArgumentException("not a Magic Coins currency: " + coinPath);
            }).invoke(null)).doubleValue();
        }
    }

    /**
     * Takes the classes as parameters rather than looking them up by name; calls the static get
     * once to obtain the provider instance.
     */
    static WalletAccess createSgEconomyAccess(Class<?> economyApi, Class<?> economyProvider, Class<?> values)
            throws ReflectiveOperationException {
        return new SgEconomyAccess(economyApi.getMethod("get").invoke(null),
                economyProvider.getMethod("getBalance", Entity.class),
                economyProvider.getMethod("withdrawBalance", Entity.class, double.class),
                values.getMethod("getValueSilverCoins"),
                values.getMethod("getValueGoldCoins"),
                values.getMethod("getValueCrystalCoins"));
    }
}
