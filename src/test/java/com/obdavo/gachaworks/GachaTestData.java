package com.obdavo.gachaworks;

import com.obdavo.gachaworks.registry.GachaComponents;

import net.minecraft.world.entity.player.Inventory;

/** The test datapacks under src/test/resources/datapacks and a few console shorthands for them. */
public final class GachaTestData {
    /** Capsules of one single-entry legendary tier per reward kind, and a free machine (extra-spin chance 1). */
    public static final String TEST_PACK = "src/test/resources/datapacks/gwtest";
    /** A machine priced at two Magic Coins gold coins; needs TEST_PACK and --mod magic_coins. */
    public static final String COIN_PACK = "src/test/resources/datapacks/gwcoins";
    /** The crank's centre on the machine screen. */
    public static final String CRANK = "213 117";

    private GachaTestData() {
    }

    public static String capsule(String id, int count) {
        return "give gachaworks:capsule " + count + " {\"gachaworks:capsule_definition\":\"gwtest:" + id + "\"}";
    }

    /** The console line that holds the first stack of capsules of that definition. */
    public static String hold(GameSession game, String definition) {
        Inventory inventory = inventory(game);
        int slot = 0;
        while (!definition.equals(String.valueOf(inventory.getItem(slot).get(GachaComponents.CAPSULE_DEFINITION.get())))) slot++;
        return "select " + slot;
    }

    public static Inventory inventory(GameSession game) {
        return game.host().player().getInventory();
    }

    public static long count(String printed, String line) {
        return printed.lines().filter(l -> l.equals(line)).count();
    }
}
