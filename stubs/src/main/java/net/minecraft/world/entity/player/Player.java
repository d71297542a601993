// Stand-in for Minecraft's Player: a living entity with a game profile and an inventory; what it
// is told is printed as "[chat] text" or "[actionbar] text".
package net.minecraft.world.entity.player;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    private final GameProfile gameProfile;
    private boolean shiftKeyDown;

    public Player(Level level, BlockPos pos, float yRot, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        this.uuid = gameProfile.getId();
        moveTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, yRot, 0.0F);
    }

    public abstract boolean isSpectator();

    public abstract boolean isCreative();

    public boolean hasInfiniteMaterials() {
        return isCreative();
    }

    public Inventory getInventory() {
        return inventory;
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    @Override
    public Component getName() {
        return Component.literal(gameProfile.getName());
    }

    @Override
    public Component getDisplayName() {
        return getName();
    }

    public void displayClientMessage(Component message, boolean actionBar) {
        System.out.println((actionBar ? "[actionbar] " : "[chat] ") + message.getString());
    }

    @Override
    public void sendSystemMessage(Component message) {
        displayClientMessage(message, false);
    }

    @Override
    public SoundSource getSoundSource() {
        return SoundSource.PLAYERS;
    }

    @Override
    public void playSound(SoundEvent sound, float volume, float pitch) {
        level().playSound(this, getX(), getY(), getZ(), sound, getSoundSource(), volume, pitch);
    }

    public boolean isSecondaryUseActive() {
        return shiftKeyDown;
    }

    /** Creative players take only kill and void damage. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isCreative() && !source.is(DamageTypes.GENERIC_KILL) && !source.is(DamageTypes.FELL_OUT_OF_WORLD)) {
            return false;
        }
        return super.hurt(source, amount);
    }

    /**
     * Blocks that need the right tool drop only when mined with a pickaxe and listed in a
     * data/minecraft/tags/block/mineable/pickaxe.json on the classpath (the game's or a mod's).
     */
    public boolean hasCorrectToolForDrops(BlockState state) {
        if (!state.requiresCorrectToolForDrops()) {
            return true;
        }
        ItemStack tool = getMainHandItem();
        ResourceLocation id = tool.isEmpty() ? null : BuiltInRegistries.ITEM.getKey(tool.getItem());
        // Any item whose id ends in _pickaxe counts, whatever its tier, and no other tool ever
        // does. In the game the held stack's tool rules decide, so a wooden pickaxe gets no drop
        // from diamond ore there but does here.
        return id != null && id.getPath().endsWith("_pickaxe") && mineableWithPickaxe(state);
    }

    private static boolean mineableWithPickaxe(BlockState state) {
        String blockId = String.valueOf(BuiltInRegistries.BLOCK.getKey(state.getBlock()));
        try {
            Enumeration<URL> files = Player.class.getClassLoader().getResources("data/minecraft/tags/block/mineable/pickaxe.json");
            while (files.hasMoreElements()) {
                try (Reader reader = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    for (JsonElement value : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("values")) {
                        if (value.getAsString().equals(blockId)) {
                            return true;
                        }
                    }
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        return false;
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.offhand.get(0);
            case FEET, LEGS, CHEST, HEAD -> inventory.armor.get(slot.getIndex());
            case BODY -> ItemStack.EMPTY;
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.setItem(inventory.selected, stack);
            case OFFHAND -> inventory.offhand.set(0, stack);
            case FEET, LEGS, CHEST, HEAD -> inventory.armor.set(slot.getIndex(), stack);
            case BODY -> {
            }
        }
    }

    @Nullable
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        return drop(stack, false, includeThrowerName);
    }

    /** Throws the stack out of the player as an item entity, picked up again after 40 ticks. */
    @Nullable
    public ItemEntity drop(ItemStack stack, boolean dropAround, boolean includeThrowerName) {
        if (stack.isEmpty()) {
            return null;
        }
        // dropAround is ignored and the entity gets no motion, unlike the game, which throws the
        // stack forward or scatters it at random.
        ItemEntity entity = new ItemEntity(level(), getX(), getEyeY() - 0.3D, getZ(), stack.copyAndClear());
        entity.setPickUpDelay(40);
        if (includeThrowerName) {
            entity.setThrower(this);
        }
        level().addFreshEntity(entity);
        return entity;
    }

    @Override
    protected void onDeath(DamageSource source) {
        super.onDeath(source);
        if (!level().isClientSide()) {
            // The keepInventory game rule is not checked, and vanishing-curse items are not
            // destroyed, unlike the game, where the whole inventory is kept when that rule is on.
            inventory.dropAll();
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.put("Inventory", inventory.save(new ListTag()));
        tag.putInt("SelectedItemSlot", inventory.selected);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        inventory.load(tag.getList("Inventory", Tag.TAG_COMPOUND));
        inventory.selected = tag.getInt("SelectedItemSlot");
    }
}
