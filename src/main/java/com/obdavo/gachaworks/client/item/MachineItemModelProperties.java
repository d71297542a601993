/*
 * Registers a client item model property for the gacha machine item whose value encodes both the
 * machine's skin and its tier as one index. The function resolves the stack's machine definition
 * through the client level's registry, combines it with the stack's progress via
 * MachineItemPresentation, and flattens the resulting skin and tier into a single number. The
 * nested Unclamped interface lets this file and the capsule properties return indexes above 1
 * while still registering as clamped functions.
 */
package com.obdavo.gachaworks.client.item;

import com.obdavo.gachaworks.data.GachaRegistries;
import com.obdavo.gachaworks.data.MachineDefinition;
import com.obdavo.gachaworks.machine.MachineItemPresentation;
import com.obdavo.gachaworks.machine.MachineProgress;
import com.obdavo.gachaworks.machine.MachineTier;
import com.obdavo.gachaworks.registry.GachaComponents;
import com.obdavo.gachaworks.registry.GachaItems;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.item.ClampedItemPropertyFunction;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public final class MachineItemModelProperties {
    public static final ResourceLocation APPEARANCE = ResourceLocation.fromNamespaceAndPath(
            "gachaworks",
            "machine_appearance");

    private MachineItemModelProperties() {
    }

    public static void register() {
        // Casting to Unclamped makes the method reference implement unclampedCall, and the
        // interface's call default then hands that raw index to the model.
        ItemProperties.register(GachaItems.GACHA_MACHINE.get(), APPEARANCE, (Unclamped) MachineItemModelProperties::appearanceIndex);
    }

    /**
     * The game reads a ClampedItemPropertyFunction through call, which clamps to 0..1; these
     * properties are indexes, so call returns the index as it is.
     */
    interface Unclamped extends ClampedItemPropertyFunction {
        @Override
        default float call(ItemStack stack, @Nullable ClientLevel level, @Nullable LivingEntity entity, int seed) {
            return unclampedCall(stack, level, entity, seed);
        }
    }

    /**
     * Yields 0 for a stack without a definition id, with no available level, or whose id is
     * missing from the registry, so such stacks share the first appearance index.
     */
    private static float appearanceIndex(ItemStack stack,
                                         @Nullable ClientLevel level,
                                         @Nullable LivingEntity entity,
                                         int seed) {
        ResourceLocation definitionId = stack.get(GachaComponents.MACHINE_DEFINITION.get());
        ClientLevel clientLevel = level != null ? level : Minecraft.getInstance().level;
        if (definitionId == null || clientLevel == null) {
            return 0.0F;
        }

        var definitions = clientLevel.registryAccess().registryOrThrow(GachaRegistries.MACHINE);
        MachineDefinition definition = definitions.get(definitionId);
        if (definition == null) {
            return 0.0F;
        }

        // Stacks without a progress component are presented as if they had MachineProgress.EMPTY.
        MachineItemPresentation presentation = MachineItemPresentation.from(
                definition,
                stack.getOrDefault(GachaComponents.MACHINE_PROGRESS.get(), MachineProgress.EMPTY));
        // The index is row-major, with skin as the row and tier as the column: if MachineTier had
        // 3 values, skin ordinal 2 with tier ordinal 1 gives 2 * 3 + 1 = 7, so each skin and tier
        // pair gets a distinct value.
        return presentation.skin().ordinal() * MachineTier.values().length + presentation.tier().ordinal();
    }
}
