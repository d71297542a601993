/*
 * Runs ItemPayment against a real player's inventory inside a GameSession, checking balance,
 * canAfford and take together.
 */
package com.obdavo.gachaworks.data.payment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obdavo.gachaworks.GameSession;

import java.nio.file.Path;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ItemPaymentTest {

    /** The price is gathered from several stacks; a short inventory is refused and left as it was. */
    @Test
    void takesThePriceAcrossStacksAndNothingWhenShort(@TempDir Path world) throws Exception {
        try (GameSession game = new GameSession(world)) {
            var player = game.host().player();
            var inventory = player.getInventory();
            ItemPayment price = new ItemPayment(Items.IRON_INGOT, 4);
            // Slots 0 and 5 hold 3 ingots each, so the balance is 6 and neither stack alone covers
            // the price of 4.
            inventory.setItem(0, new ItemStack(Items.IRON_INGOT, 3));
            inventory.setItem(5, new ItemStack(Items.IRON_INGOT, 3));
            assertEquals(6, price.balance(player).getAsInt());
            assertTrue(price.canAfford(player) && price.take(player));
            // 6 minus 4 leaves 2, which is below the price.
            assertEquals(2, inventory.countItem(Items.IRON_INGOT));

            assertFalse(price.canAfford(player));
            assertFalse(price.take(player));
            // The refused take leaves the count at 2, so take does not remove part of the price.
            assertEquals(2, inventory.countItem(Items.IRON_INGOT));
        }
    }
}
