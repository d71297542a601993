/*
 * Block entity for a cursed wheel that holds an optional definition id and an instance UUID and
 * writes both to NBT. It reads its definition from the CURSED_WHEEL_DEFINITION item component,
 * following the same pattern as the cursed slot machine entity.
 */
package com.obdavo.gachaworks.block.entity;

import com.obdavo.gachaworks.registry.GachaBlockEntities;
import com.obdavo.gachaworks.registry.GachaComponents;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class CursedWheelBlockEntity extends BlockEntity {
    @Nullable
    private ResourceLocation definitionId;
    /**
     * This id is random until loadAdditional restores a saved one, which keeps it stable once the
     * block has been saved.
     */
    private UUID instanceId = UUID.randomUUID();

    public CursedWheelBlockEntity(final BlockPos pos, final BlockState state) {
        super(GachaBlockEntities.CURSED_WHEEL.get(), pos, state);
    }

    public UUID instanceId() { return this.instanceId; }
    @Nullable
    public ResourceLocation definitionId() { return this.definitionId; }

    public void setDefinitionId(@Nullable final ResourceLocation value) {
        this.definitionId = value;
        this.setChanged();
    }

    public void applyDefinitionFromStack(final ItemStack stack) {
        final var fromStack = stack.get(GachaComponents.CURSED_WHEEL_DEFINITION.get());
        // A missing component keeps the current definition rather than resetting it to null.
        if (fromStack != null) this.setDefinitionId(fromStack);
    }

    @Override
    protected void saveAdditional(final CompoundTag tag, final HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putUUID("instance_id", this.instanceId);
        // When the definition is unset the key is omitted, so a reload gives null again.
        if (this.definitionId != null) tag.putString("definition", this.definitionId.toString());
    }

    @Override
    protected void loadAdditional(final CompoundTag tag, final HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Tags lacking a UUID keep the id generated at construction.
        if (tag.hasUUID("instance_id")) this.instanceId = tag.getUUID("instance_id");
        // A missing key, or a string that tryParse rejects, clears the definition to null.
        this.definitionId = tag.contains("definition") ? ResourceLocation.tryParse(tag.getString("definition")) : null;
    }

    /**
     * These are test-only entry points to the protected save and load methods.
     */
    public void saveAdditionalForTest(final CompoundTag tag, final HolderLookup.Provider registries) { this.saveAdditional(tag, registries); }
    public void loadAdditionalForTest(final CompoundTag tag, final HolderLookup.Provider registries) { this.loadAdditional(tag, registries); }
}
