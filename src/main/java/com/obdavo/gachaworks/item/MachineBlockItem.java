/*
 * Block item for the gacha machine whose name and tooltip depend on the machine-definition id
 * stored on the stack. A stack without that id gets a fixed "unknown" name. A stack with it shows
 * the id, plus a level line derived from its stored progress when the tooltip's registries contain
 * that definition.
 */
package com.obdavo.gachaworks.item;

import com.obdavo.gachaworks.data.GachaRegistries;
import com.obdavo.gachaworks.data.MachineDefinition;
import com.obdavo.gachaworks.machine.MachineItemPresentation;
import com.obdavo.gachaworks.machine.MachineProgress;
import com.obdavo.gachaworks.registry.GachaComponents;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Block;

/** Hides the generic block identity and shows the selected machine definition. */
public class MachineBlockItem extends BlockItem {

    public MachineBlockItem(Block block, Properties properties) {
        super(block, properties);
    }

    @Override
    public Component getName(ItemStack stack) {
        // Only the component's presence is checked; a stack whose id is not registered still gets
        // the normal block item name.
        if (!stack.has(GachaComponents.MACHINE_DEFINITION.get())) {
            return Component.translatable("block.gachaworks.gacha_machine.unknown");
        }
        return super.getName(stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
            List<Component> tooltip, TooltipFlag flag) {
        ResourceLocation definition = stack.get(GachaComponents.MACHINE_DEFINITION.get());
        if (definition != null) {
            // The raw id goes first in dark gray, above any level line and the base class's lines.
            tooltip.add(Component.literal(definition.toString()).withStyle(ChatFormatting.DARK_GRAY));
            MachineDefinition machine = resolveDefinition(context, definition);
            if (machine != null) {
                MachineItemPresentation presentation =
                        MachineItemPresentation.from(machine, stack.getOrDefault(
                                GachaComponents.MACHINE_PROGRESS.get(), MachineProgress.EMPTY));
                // Maximum level uses its own translation key; both keys receive the level as their
                // argument.
                String levelKey = presentation.maximumLevel()
                        ? "screen.gachaworks.machine.level_max"
                        : "screen.gachaworks.machine.level";
                tooltip.add(Component.translatable(levelKey, presentation.level())
                        .withStyle(ChatFormatting.GRAY));
            }
        }
        super.appendHoverText(stack, context, tooltip, flag);
    }

    /**
     * Returns null when the tooltip has no registry access or the id is not in the machine
     * registry, which makes appendHoverText skip the level line. lookupOrThrow throws if the
     * machine registry itself is absent.
     */
    private static MachineDefinition resolveDefinition(TooltipContext context,
            ResourceLocation definitionId) {
        if (context.registries() == null) {
            return null;
        }
        return context.registries().lookupOrThrow(GachaRegistries.MACHINE)
                .get(ResourceKey.create(GachaRegistries.MACHINE, definitionId))
                .map(holder -> holder.value())
                .orElse(null);
    }
}
