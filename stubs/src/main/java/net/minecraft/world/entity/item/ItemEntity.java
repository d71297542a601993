// Stand-in for Minecraft's ItemEntity: a dropped stack lying in the level. After its pickup delay
// a player touching it takes what fits in the inventory; it despawns after 6000 ticks.
package net.minecraft.world.entity.item;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private static final int LIFETIME = 6000;
    private static final int DEFAULT_PICKUP_DELAY = 10;

    private ItemStack item = ItemStack.EMPTY;
    private int age;
    private int pickupDelay;
    @Nullable
    private UUID thrower;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        setYRot(random.nextFloat() * 360.0F);
        this.item = item;
    }

    public ItemStack getItem() {
        return item;
    }

    public void setItem(ItemStack item) {
        this.item = item;
    }

    public void setPickUpDelay(int ticks) {
        this.pickupDelay = ticks;
    }

    public void setDefaultPickUpDelay() {
        setPickUpDelay(DEFAULT_PICKUP_DELAY);
    }

    public void setThrower(Entity thrower) {
        this.thrower = thrower.getUUID();
    }

    @Override
    public Component getName() {
        return getCustomName() != null ? getCustomName() : item.getHoverName();
    }

    @Override
    public void tick() {
        super.tick();
        if (item.isEmpty()) {
            discard();
            return;
        }
        if (pickupDelay > 0) {
            pickupDelay--;
        }
        // Every item ages and despawns here, while Minecraft leaves an age of -32768 untouched so
        // that such an item never expires.
        age++;
        if (level().isClientSide()) {
            return;
        }
        if (age >= LIFETIME) {
            discard();
            return;
        }
        if (pickupDelay == 0) {
            // Pickup runs from the item's own tick here, while in Minecraft the player's tick
            // touches nearby items and playerTouch also honours a target player set on the item.
            for (Player player : level().getEntitiesOfClass(Player.class, getBoundingBox().inflate(1.0D, 0.5D, 1.0D))) {
                playerTouch(player);
                if (isRemoved()) {
                    return;
                }
            }
        }
    }

    public void playerTouch(Player player) {
        if (pickupDelay > 0 || !player.isAlive() || player.isSpectator()) {
            return;
        }
        player.getInventory().add(item);
        if (item.isEmpty()) {
            discard();
        }
    }
}
