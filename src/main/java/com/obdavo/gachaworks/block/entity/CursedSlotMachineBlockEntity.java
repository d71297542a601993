/*
 * Block entity that stores which cursed slot definition a placed block uses, plus a per-instance
 * UUID, and persists both in NBT. The definition is set directly or copied from the placing
 * stack's CURSED_SLOT_DEFINITION component. The UUID is random on construction and is replaced on
 * load when the tag holds one. The ForTest methods expose the protected save/load pair.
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

/**
 * Dades de runtime del cursed_slot_machine. El mateix patró instance_id que
 * el gacha_machine (vegeu GachaMachineBlockEntity): l'instance_id i la
 * definició es desen a NBT.
 */
public class CursedSlotMachineBlockEntity extends BlockEntity {

    /**
     * Null means no definition is assigned; a tag without a definition key loads back as null.
     */
    @Nullable
    private ResourceLocation definitionId;
    /**
     * A fresh block gets a new random id, and loadAdditional swaps in the saved one, so the id
     * stays the same across reloads.
     */
    private UUID instanceId = UUID.randomUUID();

    public CursedSlotMachineBlockEntity(BlockPos pos, BlockState state) {
        super(GachaBlockEntities.CURSED_SLOT_MACHINE.get(), pos, state);
    }

    public UUID instanceId() { return this.instanceId; }

    @Nullable
    public ResourceLocation definitionId() { return this.definitionId; }

    public void setDefinitionId(@Nullable ResourceLocation definitionId) {
        this.definitionId = definitionId;
        // setChanged marks the block entity dirty so the new definition gets saved with the chunk.
        this.setChanged();
    }

    /** Aplica la definició del component de l'item, si n'hi ha. */
    public void applyDefinitionFromStack(ItemStack stack) {
        ResourceLocation fromStack = stack.get(GachaComponents.CURSED_SLOT_DEFINITION.get());
        // A stack without the component leaves any existing definition in place instead of
        // clearing it.
        if (fromStack != null) {
            this.setDefinitionId(fromStack);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putUUID("instance_id", this.instanceId);
        // No key is written when unset, which is exactly what loadAdditional reads back as null.
        if (this.definitionId != null) {
            tag.putString("definition", this.definitionId.toString());
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A tag without instance_id keeps the random UUID made at construction.
        if (tag.hasUUID("instance_id")) {
            this.instanceId = tag.getUUID("instance_id");
        }
        // tryParse yields null for a malformed id, so a bad stored string also ends up as no
        // definition.
        this.definitionId = tag.contains("definition")
            ? ResourceLocation.tryParse(tag.getString("definition"))
            : null;
    }

    /**
     * These public wrappers let tests drive the protected NBT methods without a world.
     */
    public void saveAdditionalForTest(CompoundTag tag, HolderLookup.Provider registries) {
        this.saveAdditional(tag, registries);
    }

    public void loadAdditionalForTest(CompoundTag tag, HolderLookup.Provider registries) {
        this.loadAdditional(tag, registries);
    }
}
