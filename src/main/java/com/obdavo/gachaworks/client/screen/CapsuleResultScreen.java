/*
 * Reveals the rewards of a capsule roll and lets the player claim them with a single Okay press
 * that sends the roll id to the server. Rewards arrive as one list; when an extra spin happened,
 * the first normalRewardCount entries are the main rewards and the rest are bonus-spin rewards,
 * shown under their own heading. The frame colour follows the presentation tier, and a legendary
 * tier plays a level-up sound instead of the orb pickup sound.
 */
package com.obdavo.gachaworks.client.screen;

import com.obdavo.gachaworks.loot.RarityTier;
import com.obdavo.gachaworks.network.GachaPayloads;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

public final class CapsuleResultScreen extends Screen {
    private final UUID rollId;
    private final List<GachaPayloads.RewardWire> rewards;
    private final boolean extraSpin;
    private final int normalRewardCount;
    private final RarityTier presentationTier;
    private boolean submitted;
    private boolean revealSoundPlayed;

    public CapsuleResultScreen(UUID rollId,
                               List<GachaPayloads.RewardWire> rewards,
                               boolean extraSpin,
                               int normalRewardCount,
                               RarityTier presentationTier) {
        super(Component.translatable("screen.gachaworks.result"));
        this.rollId = rollId;
        // The rewards are held in an unmodifiable copy, so later subList views stay within a fixed
        // list.
        this.rewards = List.copyOf(rewards);
        this.extraSpin = extraSpin;
        // Clamped to 0..rewards.size(), so both subList calls stay in range; for example, a count
        // of 5 with 3 rewards becomes 3, and -1 becomes 0.
        this.normalRewardCount = Math.max(0, Math.min(normalRewardCount, rewards.size()));
        this.presentationTier = presentationTier;
    }

    @Override
    protected void init() {
        this.addRenderableWidget(Button.builder(Component.translatable("screen.gachaworks.okay"), b -> {
            // Only the first press sends ClaimRoll; the button is also disabled afterwards.
            if (!submitted) {
                submitted = true;
                b.active = false;
                PacketDistributor.sendToServer(new GachaPayloads.ClaimRoll(rollId));
            }
        }).bounds(this.width / 2 - 50, this.height - 38, 100, 20).build());

        // init runs again when the window is resized, so this flag keeps the reveal sound from
        // replaying.
        if (!revealSoundPlayed && this.minecraft != null && this.minecraft.player != null) {
            this.minecraft.player.playSound(
                    presentationTier == RarityTier.LEGENDARY ? SoundEvents.PLAYER_LEVELUP : SoundEvents.EXPERIENCE_ORB_PICKUP,
                    1.0F,
                    1.0F);
            revealSoundPlayed = true;
        }
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Keep the world visible behind the reveal.
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        RarityTier tier = primaryTier();
        // A 2-pixel border in the tier colour is drawn first, and a translucent dark overlay
        // covers all but its edge.
        graphics.fill(this.width / 2 - 152, 22, this.width / 2 + 152, this.height - 46, tier.argb());
        graphics.fill(this.width / 2 - 150, 24, this.width / 2 + 150, this.height - 48, 0x40101010);
        graphics.drawCenteredString(font, this.title, this.width / 2, 36, 0xFFFFFF);

        if (rewards.isEmpty()) {
            graphics.drawCenteredString(font, Component.translatable("screen.gachaworks.no_reward"), this.width / 2, 70, 0xAAAAAA);
        } else {
            // Without an extra spin every reward counts as main and the bonus list is empty; with
            // one, the lists split at normalRewardCount.
            List<GachaPayloads.RewardWire> main = extraSpin ? rewards.subList(0, normalRewardCount) : rewards;
            List<GachaPayloads.RewardWire> bonus = extraSpin ? rewards.subList(normalRewardCount, rewards.size()) : List.of();
            int y = 62;
            graphics.drawString(font, Component.translatable("screen.gachaworks.main_reward"), this.width / 2 - 120, y, 0xFFFFFF);
            y += 18;
            if (main.isEmpty()) {
                graphics.drawString(font, Component.translatable("screen.gachaworks.no_reward"), this.width / 2 - 120, y + 5, 0xAAAAAA);
                y += 24;
            } else {
                y = renderRewards(graphics, main, y);
            }

            if (!bonus.isEmpty()) {
                y += 6;
                graphics.drawString(font, Component.translatable("screen.gachaworks.extra_spin_reward"), this.width / 2 - 120, y, 0xFFFFCC5C);
                // The returned y is not needed because nothing is drawn below the bonus list.
                renderRewards(graphics, bonus, y + 18);
            }
        }
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Draws one 24-pixel row per reward (icon, count and label) starting at y, and returns the y
     * just below the last row.
     */
    private int renderRewards(GuiGraphics graphics, List<GachaPayloads.RewardWire> entries, int y) {
        for (GachaPayloads.RewardWire reward : entries) {
            ItemStack stack = RewardStackDisplay.resolve(minecraft, reward);
            graphics.renderItem(stack, this.width / 2 - 120, y);
            graphics.drawString(font, Component.literal(reward.count() + " \u00d7 ").append(RewardStackDisplay.cardLabel(minecraft, stack)), this.width / 2 - 96, y + 5, 0xFFFFFF);
            y += 24;
        }
        return y;
    }

    private RarityTier primaryTier() {
        // An empty roll uses the VARIABLE tier's colour whatever tier the server sent.
        return rewards.isEmpty() ? RarityTier.VARIABLE : presentationTier;
    }

}
