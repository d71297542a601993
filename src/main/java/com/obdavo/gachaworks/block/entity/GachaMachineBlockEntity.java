/*
 * Block entity for a placed gacha machine that keeps a definition id, purchase progress and an
 * instance UUID. It saves them to NBT and carries the definition and progress on the item as data
 * components. Setting the definition or progress, onLoad, and applying components all call
 * syncVisualState. On the server, syncVisualState looks up the MachineDefinition in the MACHINE
 * registry and rewrites TIER and SKIN on this block, and on the block above when that is also a
 * GachaMachineBlock. On the client, or when the definition is unknown, the sync is skipped and the
 * blockstate keeps its previous look.
 */
package com.obdavo.gachaworks.block.entity;

import com.obdavo.gachaworks.block.GachaMachineBlock;
import com.obdavo.gachaworks.data.GachaRegistries;
import com.obdavo.gachaworks.data.MachineDefinition;
import com.obdavo.gachaworks.machine.MachineProgress;
import com.obdavo.gachaworks.machine.MachineSkin;
import com.obdavo.gachaworks.machine.MachineTier;
import com.obdavo.gachaworks.registry.GachaBlockEntities;
import com.obdavo.gachaworks.registry.GachaComponents;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Runtime data for one placed gacha_machine. The current rank is derived
 * from `progress.currentRank()`.
 */
public class GachaMachineBlockEntity extends BlockEntity {

    @Nullable
    private ResourceLocation definitionId;
    /**
     * New blocks start from EMPTY; loadAdditional or applied components replace it.
     */
    private MachineProgress progress = MachineProgress.EMPTY;

    // Identificador estable de la instància col·locada al món.
    private UUID instanceId = UUID.randomUUID();

    public GachaMachineBlockEntity(BlockPos pos, BlockState state) {
        super(GachaBlockEntities.GACHA_MACHINE.get(), pos, state);
    }

    @Nullable
    public ResourceLocation definitionId() {
        return this.definitionId;
    }

    public void setDefinitionId(@Nullable ResourceLocation definitionId) {
        this.definitionId = definitionId;
        this.setChanged();
        // Both setters resync after marking dirty, so the tier shown always follows the latest
        // definition and progress.
        this.syncVisualState();
    }

    public MachineProgress progress() {
        return this.progress;
    }

    public void setProgress(MachineProgress progress) {
        this.progress = progress;
        this.setChanged();
        this.syncVisualState();
    }

    /** Re-derives blockstate properties from {@link #progress} versus the machine's rank count. */
    public void syncVisualState() {
        Level level = this.getLevel();
        // Returns early with no level, on the client (server block updates reach clients anyway),
        // or when no definition is set.
        if (level == null || level.isClientSide() || this.definitionId == null) return;

        MachineDefinition definition = level.registryAccess()
            .registryOrThrow(GachaRegistries.MACHINE)
            .get(this.definitionId);
        // An id missing from the registry, for example after a datapack change, leaves the
        // blockstate untouched.
        if (definition == null) return;

        // The tier depends both on the current rank and on how many ranks the definition declares,
        // so changing the definition can change the tier at the same rank.
        MachineTier newTier = MachineTier.forRank(this.progress.currentRank(), definition.ranks().size());
        // A skin id that matches no MachineSkin falls back to RED.
        MachineSkin newSkin = MachineSkin.fromDefinitionId(definition.skin()).orElse(MachineSkin.RED);

        // Apply to the BE's own block position (the lower half).
        BlockState lowerState = this.getBlockState();
        BlockState desiredLower = lowerState.setValue(GachaMachineBlock.TIER, newTier).setValue(GachaMachineBlock.SKIN, newSkin);
        // setValue returns the same state instance when nothing changes, so this identity check
        // avoids a redundant setBlock and its block updates.
        if (desiredLower != lowerState) {
            level.setBlock(this.getBlockPos(), desiredLower, Block.UPDATE_ALL);
        }

        // Mirror onto the upper half if it exists.
        BlockPos upperPos = this.getBlockPos().above();
        BlockState upperState = level.getBlockState(upperPos);
        // The type check matters because setValue would throw on a block without TIER and SKIN; a
        // missing upper half is simply skipped.
        if (upperState.getBlock() instanceof GachaMachineBlock) {
            BlockState desiredUpper = upperState.setValue(GachaMachineBlock.TIER, newTier).setValue(GachaMachineBlock.SKIN, newSkin);
            if (desiredUpper != upperState) {
                level.setBlock(upperPos, desiredUpper, Block.UPDATE_ALL);
            }
        }
    }

    public UUID instanceId() {
        return this.instanceId;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (this.definitionId != null) {
            tag.putString("definition", this.definitionId.toString());
        }
        // Progress is split into two keys, and loadAdditional rebuilds it from them.
        tag.putLong("capsules_purchased", this.progress.capsulesPurchased());
        tag.putInt("current_rank", this.progress.currentRank());
        tag.putUUID("instance_id", this.instanceId);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // tryParse turns a malformed string into null, the same as an absent key.
        this.definitionId = tag.contains("definition") ? ResourceLocation.tryParse(tag.getString("definition")) : null;
        // getLong and getInt return 0 for absent keys, so a tag without progress loads as zero
        // purchases at rank 0.
        this.progress = new MachineProgress(tag.getLong("capsules_purchased"), tag.getInt("current_rank"));
        if (tag.hasUUID("instance_id")) {
            this.instanceId = tag.getUUID("instance_id");
        }
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Resyncing on chunk load corrects the blockstate when the definition's rank count or skin
        // has changed since the block was saved.
        syncVisualState();
    }

    @Override
    protected void applyImplicitComponents(BlockEntity.DataComponentInput input) {
        super.applyImplicitComponents(input);
        ResourceLocation incoming = input.get(GachaComponents.MACHINE_DEFINITION.get());
        // Fields are assigned directly and synced once at the end; components that are absent keep
        // the current values.
        if (incoming != null) this.definitionId = incoming;
        MachineProgress incomingProgress = input.get(GachaComponents.MACHINE_PROGRESS.get());
        if (incomingProgress != null) this.progress = incomingProgress;
        syncVisualState();
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder builder) {
        super.collectImplicitComponents(builder);
        if (this.definitionId != null) {
            builder.set(GachaComponents.MACHINE_DEFINITION.get(), this.definitionId);
        }
        // Progress is always exported, while the definition is only exported when set.
        builder.set(GachaComponents.MACHINE_PROGRESS.get(), this.progress);
    }

    @Override
    public void removeComponentsFromTag(CompoundTag tag) {
        // These keys are carried as data components instead.
        tag.remove("definition");
        // Dropping these keys avoids storing the same data twice in the item's block entity tag;
        // instance_id is not removed.
        tag.remove("capsules_purchased");
        tag.remove("current_rank");
    }
}
