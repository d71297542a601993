// Stand-in for Minecraft's player Inventory: 36 main slots (0-8 the hotbar), 4 armour slots
// (36-39) and the offhand (40), with the selected hotbar slot.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    public static final int INVENTORY_SIZE = 36;
    public static final int SLOT_OFFHAND = 40;
    private static final int HOTBAR_SIZE = 9;

    public final List<ItemStack> items = filled(INVENTORY_SIZE);
    public final List<ItemStack> armor = filled(4);
    public final List<ItemStack> offhand = filled(1);
    public int selected;
    public final Player player;

    public Inventory(Player player) {
        this.player = player;
    }

    private static List<ItemStack> filled(int size) {
        return new ArrayList<>(Collections.nCopies(size, ItemStack.EMPTY));
    }

    public static boolean isHotbarSlot(int slot) {
        return slot >= 0 && slot < HOTBAR_SIZE;
    }

    public ItemStack getSelected() {
        return isHotbarSlot(selected) ? items.get(selected) : ItemStack.EMPTY;
    }

    public int getContainerSize() {
        return items.size() + armor.size() + offhand.size();
    }

    public ItemStack getItem(int slot) {
        if (slot < 0 || slot >= getContainerSize()) {
            return ItemStack.EMPTY;
        }
        if (slot < INVENTORY_SIZE) {
            return items.get(slot);
        }
        return slot < SLOT_OFFHAND ? armor.get(slot - INVENTORY_SIZE) : offhand.get(0);
    }

    public void setItem(int slot, ItemStack stack) {
        if (slot < 0 || slot >= getContainerSize()) {
            return;
        }
        if (slot < INVENTORY_SIZE) {
            items.set(slot, stack);
        } else if (slot < SLOT_OFFHAND) {
            armor.set(slot - INVENTORY_SIZE, stack);
        } else {
            offhand.set(0, stack);
        }
    }

    public ItemStack removeItem(int slot, int count) {
        ItemStack stack = getItem(slot);
        if (stack.isEmpty() || count <= 0) {
            return ItemStack.EMPTY;
        }
        ItemStack taken = stack.split(count);
        if (stack.isEmpty()) {
            setItem(slot, ItemStack.EMPTY);
        }
        return taken;
    }

    public void removeItem(ItemStack stack) {
        for (int slot = 0; slot < getContainerSize(); slot++) {
            if (getItem(slot) == stack) {
                setItem(slot, ItemStack.EMPTY);
                return;
            }
        }
    }

    public int countItem(Item item) {
        int count = 0;
        for (int slot = 0; slot < getContainerSize(); slot++) {
            ItemStack stack = getItem(slot);
            if (stack.getItem() == item) {
                count += stack.getCount();
            }
        }
        return count;
    }

    public boolean isEmpty() {
        for (int slot = 0; slot < getContainerSize(); slot++) {
            if (!getItem(slot).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    public int getFreeSlot() {
        for (int slot = 0; slot < items.size(); slot++) {
            if (items.get(slot).isEmpty()) {
                return slot;
            }
        }
        return -1;
    }

    /** The selected slot, then the offhand, then the main slots, that can still take this stack. */
    public int getSlotWithRemainingSpace(ItemStack stack) {
        if (hasRemainingSpaceForItem(getItem(selected), stack)) {
            return selected;
        }
        if (hasRemainingSpaceForItem(getItem(SLOT_OFFHAND), stack)) {
            return SLOT_OFFHAND;
        }
        for (int slot = 0; slot < items.size(); slot++) {
            if (hasRemainingSpaceForItem(items.get(slot), stack)) {
                return slot;
            }
        }
        return -1;
    }

    private static boolean hasRemainingSpaceForItem(ItemStack existing, ItemStack stack) {
        return !existing.isEmpty() && ItemStack.isSameItemSameComponents(existing, stack)
                && existing.isStackable() && existing.getCount() < existing.getMaxStackSize();
    }

    /**
     * Moves as much of the stack as fits into the inventory (the stack shrinks by what was taken).
     * True when anything was taken.
     */
    public boolean add(ItemStack stack) {
        return add(-1, stack);
    }

    public boolean add(int slot, ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        if (slot >= 0) {
            // An occupied slot fails here even when it holds the same stackable item, whereas the
            // game merges as much of the stack as fits into the given slot.
            if (!getItem(slot).isEmpty()) {
                return false;
            }
            setItem(slot, stack.copyAndClear());
            return true;
        }
        int before = stack.getCount();
        while (!stack.isEmpty()) {
            int target = getSlotWithRemainingSpace(stack);
            if (target < 0) {
                target = getFreeSlot();
                if (target < 0) {
                    break;
                }
                int moved = Math.min(stack.getCount(), stack.getMaxStackSize());
                setItem(target, stack.split(moved));
                continue;
            }
            ItemStack existing = getItem(target);
            int moved = Math.min(stack.getCount(), existing.getMaxStackSize() - existing.getCount());
            existing.grow(moved);
            stack.shrink(moved);
        }
        if (player.hasInfiniteMaterials() && stack.getCount() == before) {
            stack.setCount(0);
            return true;
        }
        return stack.getCount() < before;
    }

    /** Adds what fits and drops the rest at the player. */
    public void placeItemBackInInventory(ItemStack stack) {
        add(stack);
        if (!stack.isEmpty()) {
            player.drop(stack, false);
        }
    }

    public void dropAll() {
        for (int slot = 0; slot < getContainerSize(); slot++) {
            ItemStack stack = getItem(slot);
            if (!stack.isEmpty()) {
                player.drop(stack, true, false);
                setItem(slot, ItemStack.EMPTY);
            }
        }
    }

    public void clearContent() {
        for (int slot = 0; slot < getContainerSize(); slot++) {
            setItem(slot, ItemStack.EMPTY);
        }
    }

    public ListTag save(ListTag list) {
        HolderLookup.Provider registries = player.registryAccess();
        for (int slot = 0; slot < getContainerSize(); slot++) {
            ItemStack stack = getItem(slot);
            if (!stack.isEmpty()) {
                CompoundTag tag = (CompoundTag) stack.save(registries);
                // Armour is written here as slots 36 to 39 and the offhand as 40, but the game
                // saves armour as 100 to 103 and the offhand as 150. So game data read back here
                // loses those stacks: slot 100 is at least getContainerSize() of 41, and setItem
                // ignores it.
                tag.putByte("Slot", (byte) slot);
                list.add(tag);
            }
        }
        return list;
    }

    public void load(ListTag list) {
        clearContent();
        HolderLookup.Provider registries = player.registryAccess();
        for (Tag element : list) {
            CompoundTag tag = (CompoundTag) element;
            int slot = tag.getByte("Slot") & 255;
            ItemStack.parse(registries, tag).ifPresent(stack -> setItem(slot, stack));
        }
    }
}
