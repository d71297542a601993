/*
 * Capsule item. On the server, a use hands the player and hand to GachaServerController.preview
 * and answers CONSUME when that call returns true. Otherwise it answers SUCCESS, and it always
 * does so on the client, whose player is not a ServerPlayer. The tooltip reads the stack's
 * SOURCE_MACHINE component and looks up that machine in the registry from the tooltip context. It
 * then adds lines for the tier, derived from the stored rank and the machine's rank count, and for
 * the stored extra spin chance.
 */
package com.obdavo.gachaworks.item;

import com.obdavo.gachaworks.data.GachaRegistries;
import com.obdavo.gachaworks.machine.CapsuleTierPresentation;
import com.obdavo.gachaworks.machine.ExtraSpinPolicy;
import com.obdavo.gachaworks.machine.MachineTier;
import com.obdavo.gachaworks.machine.SourceMachine;
import com.obdavo.gachaworks.registry.GachaComponents;
import com.obdavo.gachaworks.server.GachaServerController;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/** Using a capsule asks the server for its preview; the roll itself starts from the preview. */
public class GachaCapsuleItem extends Item {

    public GachaCapsuleItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (player instanceof ServerPlayer serverPlayer && GachaServerController.preview(serverPlayer, hand)) {
            return InteractionResultHolder.consume(stack);
        }
        return InteractionResultHolder.success(stack);
    }

    /** A capsule bought at a machine shows that machine's tier and its bonus spin chance. */
    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        SourceMachine source = stack.get(GachaComponents.SOURCE_MACHINE.get());
        // No lines are added when the stack has no source machine or the context carries no
        // registries.
        if (source != null && context.registries() != null) {
            // lookupOrThrow fails if the machine registry is absent from the lookup; an unknown
            // machine id only skips the lines, through ifPresent.
            context.registries().lookupOrThrow(GachaRegistries.MACHINE)
                    .get(ResourceKey.create(GachaRegistries.MACHINE, source.definitionId()))
                    .ifPresent(machine -> {
                        // A missing chance component counts as 0 before it is sanitised.
                        Double chance = stack.get(GachaComponents.EXTRA_SPIN_CHANCE.get());
                        // The tier comes from the stored rank together with how many ranks the
                        // machine defines, so the same rank can show a different tier on machines
                        // with different rank counts.
                        tooltip.addAll(CapsuleTierPresentation.lines(
                                MachineTier.forRank(source.rank(), machine.value().ranks().size()),
                                ExtraSpinPolicy.sanitizeChance(chance == null ? 0 : chance)));
                    });
        }
        // super runs last, so the capsule lines come before anything the base item adds.
        super.appendHoverText(stack, context, tooltip, flag);
    }
}
