/*
 * Animates one horizontal reel per roll slot, stacked down the screen, with each strip starting
 * one second after the one above. When every strip has finished, it replaces itself with
 * MultiCapsuleResultScreen, passing on the slot outcomes. Each frame, updateDoneStates first moves
 * each slot through its phases using stored timestamps, and renderStrip then draws from those same
 * arrays, so both must agree on which phase a slot is in. The per-slot arrays are indexed by slot
 * position, and a zero timestamp means that phase has not begun. Escape and close are ignored, so
 * the screen stays up until the animation ends.
 */
package com.obdavo.gachaworks.client.screen;

import com.obdavo.gachaworks.client.animation.EasingFunctions;
import com.obdavo.gachaworks.loot.RarityTier;
import com.obdavo.gachaworks.network.GachaPayloads;

import java.util.Arrays;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ItemStack;

public final class MultiCapsuleRollScreen extends Screen {
    private static final int CARD_W = 72;
    private static final int CARD_H = 48;
    /**
     * Card width 72 plus a 6-pixel gap; before scrolling, card i's left edge sits at i * STEP.
     */
    private static final int STEP = 78;
    private static final int STRIP_H = 56;
    private static final int STRIP_GAP = 6;
    /**
     * One second in nanoseconds, so with four slots the last strip starts three seconds after
     * globalStart.
     */
    private static final long STRIP_DELAY_NS = 1_000_000_000L;

    private final GachaPayloads.StartMultiRoll payload;
    private final List<GachaPayloads.PreviewWire> preview;
    private long globalStart;
    /**
     * Timestamps use System.nanoTime units; in bonusStart and extraStart a value of 0 means that
     * phase has not been entered.
     */
    private final long[] stripStart;
    private final long[] bonusStart;
    private final long[] extraStart;
    private final boolean[] bonusSoundPlayed;
    private final boolean[] done;
    /**
     * Reel index under the centre marker on the previous frame; -1 stops the first frame of a spin
     * from clicking.
     */
    private final int[] lastCentre;

    public MultiCapsuleRollScreen(GachaPayloads.StartMultiRoll payload, List<GachaPayloads.PreviewWire> preview) {
        super(Component.translatable("screen.gachaworks.opening_multi"));
        this.payload = payload;
        // Only pool-0 preview entries are kept, and reel values are later used as indices into
        // this filtered list.
        this.preview = preview.stream().filter(p -> p.poolIndex() == 0).toList();
        int n = payload.slots().size();
        this.stripStart = new long[n];
        this.bonusStart = new long[n];
        this.extraStart = new long[n];
        this.bonusSoundPlayed = new boolean[n];
        this.done = new boolean[n];
        this.lastCentre = new int[n];
        Arrays.fill(this.lastCentre, -1);
    }

    @Override
    protected void init() {
        // init can run again, for example on resize, and the zero check keeps the timestamps from
        // resetting mid-animation.
        if (this.globalStart == 0L) {
            this.globalStart = System.nanoTime();
            // Each strip starts one delay step after the previous one.
            for (int i = 0; i < this.payload.slots().size(); i++) {
                // STRIP_DELAY_NS is a long, so the product is computed in long arithmetic and
                // cannot overflow int.
                this.stripStart[i] = this.globalStart + i * STRIP_DELAY_NS;
            }
        }
    }

    @Override
    public boolean shouldCloseOnEsc() {
        // Together with the empty onClose, this keeps the player on the screen until render
        // switches to the result screen itself.
        return false;
    }

    @Override
    public void onClose() {
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        long now = System.nanoTime();
        updateDoneStates(now);
        // The switch happens before any drawing, so the frame that finds every slot done draws
        // nothing here.
        if (allDone()) {
            List<GachaPayloads.SlotOutcomeWire> outcomes = this.payload.slots().stream()
                    .map(GachaPayloads.RollSlotWire::outcome).toList();
            minecraft.setScreen(new MultiCapsuleResultScreen(this.payload.batchId(), this.payload.capsuleName(), outcomes));
            return;
        }

        int n = this.payload.slots().size();
        // For example, three slots give 3*56 + 2*6 = 180; with a height of 240 the first strip
        // starts at y 30 and the title at y 12.
        int totalH = n * STRIP_H + (n - 1) * STRIP_GAP;
        int firstStripY = (this.height - totalH) / 2;
        graphics.drawCenteredString(this.font, this.title, this.width / 2, firstStripY - 18, 0xFFFFFF);
        for (int i = 0; i < n; i++) {
            int top = firstStripY + i * (STRIP_H + STRIP_GAP);
            renderStrip(graphics, i, top, now);
        }
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Phases per slot: waiting, then primary spin, then done, or for extra-spin slots a 1100 ms
     * bonus indicator, then the extra spin, then done.
     */
    private void updateDoneStates(long now) {
        for (int i = 0; i < this.payload.slots().size(); i++) {
            if (this.done[i] || now < this.stripStart[i]) {
                continue;
            }
            GachaPayloads.RollSlotWire slot = this.payload.slots().get(i);
            if (this.extraStart[i] != 0L) {
                // Nanoseconds are divided by 1e6 as a double, so the comparison is in fractional
                // milliseconds.
                if ((now - this.extraStart[i]) / 1_000_000.0 >= extraSpin(slot).durationMillis()) {
                    this.done[i] = true;
                }
                continue;
            }
            if ((now - this.stripStart[i]) / 1_000_000.0 < primarySpin(slot).durationMillis()) {
                continue;
            }
            if (!slot.extraSpin()) {
                this.done[i] = true;
                continue;
            }
            // bonusStart is set only on the first frame after the primary spin ends; the sound
            // flag also keeps the chime from repeating.
            if (this.bonusStart[i] == 0L) {
                this.bonusStart[i] = now;
                if (!this.bonusSoundPlayed[i] && this.minecraft != null && this.minecraft.player != null) {
                    this.minecraft.player.playSound(SoundEvents.EXPERIENCE_ORB_PICKUP, 0.7F, 1.35F);
                    this.bonusSoundPlayed[i] = true;
                }
            }
            // After the bonus indicator has been shown for a while, the extra spin begins.
            if ((now - this.bonusStart[i]) / 1_000_000.0 >= 1_100.0) {
                this.extraStart[i] = now;
                // Resetting the index stops the primary reel's last centred card from making a
                // click at the start of the extra spin.
                this.lastCentre[i] = -1;
            }
        }
    }

    private boolean allDone() {
        for (boolean value : this.done) {
            if (!value) {
                return false;
            }
        }
        return true;
    }

    private void renderStrip(GuiGraphics graphics, int idx, int top, long now) {
        int bottom = top + STRIP_H;
        int left = 12;
        int right = this.width - 12;
        GachaPayloads.RollSlotWire slot = this.payload.slots().get(idx);
        graphics.fill(left, top, right, bottom, 0xC8101010);

        // Until its start time, the strip is dimmed and shows a waiting label.
        if (now < this.stripStart[idx]) {
            graphics.fill(left, top, right, bottom, 0x60000000);
            graphics.drawCenteredString(this.font, Component.translatable("screen.gachaworks.waiting"), this.width / 2, top + 24, 0x888888);
            return;
        }
        if (this.extraStart[idx] != 0L) {
            renderSpin(graphics, extraSpin(slot), idx, this.extraStart[idx], left, right, top, bottom);
            return;
        }

        SpinData primary = primarySpin(slot);
        double elapsed = (now - this.stripStart[idx]) / 1_000_000.0;
        if (elapsed < primary.durationMillis()) {
            renderSpin(graphics, primary, idx, this.stripStart[idx], left, right, top, bottom);
        } else {
            renderDoneStrip(graphics, primary, left, right, top, bottom);
            // The 1100 ms window matches the threshold in updateDoneStates, so the indicator
            // disappears on the frame the extra spin begins.
            if (slot.extraSpin() && this.bonusStart[idx] != 0L && (now - this.bonusStart[idx]) / 1_000_000.0 < 1_100.0) {
                renderBonusIndicator(graphics, left, right, top, bottom);
            }
        }
    }

    private void renderSpin(GuiGraphics graphics, SpinData spin, int idx, long spinStart,
            int left, int right, int top, int bottom) {
        // This reads the clock again instead of using render's now, so at the end boundary it can
        // draw the finished card a frame early.
        double elapsed = (System.nanoTime() - spinStart) / 1_000_000.0;
        double progress = Math.min(1.0, elapsed / spin.durationMillis());
        if (progress < 1.0) {
            renderRollingStrip(graphics, spin, idx, progress, left, right, top, bottom);
        } else {
            renderDoneStrip(graphics, spin, left, right, top, bottom);
        }
    }

    private void renderRollingStrip(GuiGraphics graphics, SpinData spin, int idx, double progress,
            int left, int right, int top, int bottom) {
        // The final scroll places the point stopFraction of the way across the winning card under
        // the screen centre; with winnerIndex 40, stopFraction 0.5 and width 480, that is 3120 +
        // 36 - 240 = 2916, and easing scales it from 0 up to 2916.
        double target = spin.winnerIndex() * STEP + spin.stopFraction() * CARD_W - this.width / 2.0;
        double scroll = target * EasingFunctions.easeOutQuart(progress);
        int clipTop = top + 4;
        int clipBottom = bottom - 4;
        graphics.enableScissor(left, clipTop, right, clipBottom);
        for (int i = 0; i < spin.reel().size(); i++) {
            // Cards wholly outside the strip are skipped, and the scissor clips those that are
            // partly visible.
            int x = (int) Math.round(i * STEP - scroll);
            if (x + CARD_W < left || x > right) {
                continue;
            }
            GachaPayloads.PreviewWire wire = resolvePreviewEntry(spin.reel().get(i));
            // The winning card shows the real reward stack instead of the preview item its reel
            // index points to.
            if (i == spin.winnerIndex() && !spin.rewards().isEmpty()) {
                renderCard(graphics, RewardStackDisplay.resolve(this.minecraft, primaryReward(spin)), RarityTier.parse(spin.presentationTier()), x, clipTop);
            } else {
                RarityTier tier = i == spin.winnerIndex()
                        ? RarityTier.parse(spin.presentationTier()) : RarityTier.parse(wire.presentationTier());
                renderCard(graphics, wire, tier, x, clipTop);
            }
        }
        graphics.disableScissor();
        graphics.fill(this.width / 2 - 1, top, this.width / 2 + 1, bottom, 0xFFFF5555);
        // Click each time a new card passes the centre marker.
        int centred = Math.max(0, Math.min(spin.reel().size() - 1, (int) Math.round((scroll + this.width / 2.0) / STEP)));
        if (centred != this.lastCentre[idx]) {
            if (this.lastCentre[idx] >= 0 && this.minecraft != null && this.minecraft.player != null) {
                this.minecraft.player.playSound(SoundEvents.UI_BUTTON_CLICK.value(), 0.2F, 1.2F);
            }
            this.lastCentre[idx] = centred;
        }
    }

    private void renderDoneStrip(GuiGraphics graphics, SpinData spin, int left, int right, int top, int bottom) {
        RarityTier tier = RarityTier.parse(spin.presentationTier());
        // Keeps the tier colour's RGB and replaces its alpha with 0x40 to give a translucent tint.
        graphics.fill(left, top, right, bottom, 0x40000000 | (tier.argb() & 0xFFFFFF));
        int cardX = this.width / 2 - CARD_W / 2;
        int cardY = top + 4;
        renderCard(graphics, RewardStackDisplay.resolve(this.minecraft, primaryReward(spin)), tier, cardX, cardY);
        graphics.fill(this.width / 2 - 1, top, this.width / 2 + 1, bottom, 0xFF55FF55);
    }

    private void renderBonusIndicator(GuiGraphics graphics, int left, int right, int top, int bottom) {
        int midX = (left + right) / 2;
        int midY = (top + bottom) / 2;
        int boxW = 80;
        int boxH = 20;
        graphics.fill(midX - boxW / 2, midY - boxH / 2, midX + boxW / 2, midY + boxH / 2, 0xF0202020);
        graphics.fill(midX - boxW / 2 + 1, midY - boxH / 2 + 1, midX + boxW / 2 - 1, midY + boxH / 2 - 1, 0xFFFFCC5C);
        graphics.fill(midX - boxW / 2 + 2, midY - boxH / 2 + 2, midX + boxW / 2 - 2, midY + boxH / 2 - 2, 0xF0282818);
        graphics.drawCenteredString(this.font, Component.translatable("screen.gachaworks.extra_spin"), midX, midY - 4, 0xFFFFCC5C);
    }

    private SpinData primarySpin(GachaPayloads.RollSlotWire slot) {
        // Only the first normalRewardCount rewards belong to the primary spin.
        return new SpinData(slot.rewards().subList(0, slot.normalRewardCount()), slot.presentationTier(),
                slot.reel(), slot.winnerIndex(), slot.stopFraction(), slot.durationMillis());
    }

    private SpinData extraSpin(GachaPayloads.RollSlotWire slot) {
        // Reached only after extraStart is set, which needs slot.extraSpin(); if that flag is true
        // but no extra roll is present, this throws.
        GachaPayloads.ExtraSpinWire extraSpin = slot.extraSpinRoll().orElseThrow();
        return new SpinData(extraSpin.rewards(), extraSpin.presentationTier(),
                extraSpin.reel(), extraSpin.winnerIndex(), extraSpin.stopFraction(), extraSpin.durationMillis());
    }

    private GachaPayloads.PreviewWire resolvePreviewEntry(int index) {
        if (this.preview.isEmpty()) {
            // With no preview entries, every reel card shows a barrier placeholder.
            return new GachaPayloads.PreviewWire("minecraft:barrier", 0.0, false, 1, 1, 0);
        }
        // floorMod wraps any index into range, including negative ones: with 5 entries, 7 maps to
        // 2 and -1 maps to 4.
        return this.preview.get(Math.floorMod(index, this.preview.size()));
    }

    private GachaPayloads.RewardWire primaryReward(SpinData spin) {
        // An empty reward list shows a single barrier instead of throwing on get(0).
        return spin.rewards().isEmpty()
                ? new GachaPayloads.RewardWire("minecraft:barrier", 1, "", 0)
                : spin.rewards().get(0);
    }

    private void renderCard(GuiGraphics graphics, GachaPayloads.PreviewWire wire, RarityTier tier, int x, int y) {
        renderCard(graphics, RewardStackDisplay.resolve(this.minecraft, wire), tier, x, y);
    }

    private void renderCard(GuiGraphics graphics, ItemStack stack, RarityTier tier, int x, int y) {
        graphics.fill(x, y, x + CARD_W, y + CARD_H, tier.argb());
        graphics.fill(x + 2, y + 2, x + CARD_W - 2, y + CARD_H - 2, 0x40181818);
        // A 16-pixel item at offset 28 is centred in the 72-pixel card.
        graphics.renderItem(stack, x + 28, y + 8);
        drawCardLabel(graphics, RewardStackDisplay.cardLabel(this.minecraft, stack), x + CARD_W / 2, y + 33, 64);
    }

    // Shrinks the label so it fits within the given width.
    private void drawCardLabel(GuiGraphics graphics, Component label, int centreX, int y, int maximumWidth) {
        String text = label.getString();
        // A 128-pixel label with a 64-pixel limit is drawn at scale 0.5; Math.max(1, ...) avoids
        // dividing by zero for empty text.
        float scale = Math.min(1.0F, maximumWidth / (float) Math.max(1, this.font.width(text)));
        graphics.pose().pushPose();
        graphics.pose().translate(centreX, y, 0.0F);
        graphics.pose().scale(scale, scale, 1.0F);
        graphics.drawCenteredString(this.font, text, 0, 0, 0xFFFFFF);
        graphics.pose().popPose();
    }

    private record SpinData(List<GachaPayloads.RewardWire> rewards, String presentationTier, List<Integer> reel,
            int winnerIndex, double stopFraction, int durationMillis) {
    }
}
