/*
 * Registers a client item model property for the capsule item, so model overrides can pick a
 * texture by the capsule's skin. The property function reads the capsule definition id stored on
 * the stack, looks it up in the client level's capsule registry, and returns the ordinal of the
 * matching CapsuleSkin. It is registered through MachineItemModelProperties.Unclamped, so ordinals
 * above 1 reach the model overrides unchanged.
 */
package com.obdavo.gachaworks.client.item;

import com.obdavo.gachaworks.data.CapsuleDefinition;
import com.obdavo.gachaworks.data.GachaRegistries;
import com.obdavo.gachaworks.machine.CapsuleSkin;
import com.obdavo.gachaworks.registry.GachaComponents;
import com.obdavo.gachaworks.registry.GachaItems;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public final class CapsuleItemModelProperties {
    public static final ResourceLocation SKIN = ResourceLocation.fromNamespaceAndPath("gachaworks", "capsule_skin");

    private CapsuleItemModelProperties() {
    }

    public static void register() {
        // The cast turns the method reference into an Unclamped, whose only abstract method is
        // unclampedCall, so skinIndex becomes that method's body.
        ItemProperties.register(GachaItems.CAPSULE.get(), SKIN, (MachineItemModelProperties.Unclamped) CapsuleItemModelProperties::skinIndex);
    }

    /**
     * Returns 0 when the stack has no definition id, when no level is given and none is loaded, or
     * when the id is not in the registry; a null level falls back to the client's current level.
     */
    private static float skinIndex(ItemStack stack,
                                   @Nullable ClientLevel level,
                                   @Nullable LivingEntity entity,
                                   int seed) {
        ResourceLocation definitionId = stack.get(GachaComponents.CAPSULE_DEFINITION.get());
        ClientLevel clientLevel = level != null ? level : Minecraft.getInstance().level;
        if (definitionId == null || clientLevel == null) {
            return 0.0F;
        }

        var definitions = clientLevel.registryAccess().registryOrThrow(GachaRegistries.CAPSULE);
        CapsuleDefinition definition = definitions.get(definitionId);
        if (definition == null) {
            return 0.0F;
        }

        // A skin id that CapsuleSkin does not recognise falls back to RED's ordinal rather than 0.
        return CapsuleSkin.fromDefinitionId(definition.skin()).orElse(CapsuleSkin.RED).ordinal();
    }
}
