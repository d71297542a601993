/*
 * Animates a horizontal strip of item cards that slides left until the winning card stops under a
 * red centre marker, then opens CapsuleResultScreen. Card faces come from the pool 0 preview
 * entries, picked by the reel's indices, and the winning card shows the first reward itself.
 * render works from System.nanoTime on every frame. When the first spin ends it shows the result,
 * or, if the payload grants an extra spin, it shows a popup for 1.1 seconds and then replays the
 * strip with the extra-spin data. The three start-time fields use zero to mean "not started", and
 * activeSpin switches to the extra data once extraStartedAt is set.
 */
package com.obdavo.gachaworks.client.screen;

import com.obdavo.gachaworks.client.animation.EasingFunctions;
import com.obdavo.gachaworks.loot.RarityTier;
import com.obdavo.gachaworks.network.GachaPayloads;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ItemStack;

/**
 * Scrolls a reel of cards taken from the pool 0 preview entries, plays the
 * extra spin when one was granted, then opens the result screen.
 */
public final class CapsuleRollScreen extends Screen {
    /**
     * CARD is the side of a square card in pixels, and STEP is the distance between the left edges
     * of neighbouring cards, which leaves a 6 px gap.
     */
    private static final int CARD = 72;
    private static final int STEP = 78;

    private final GachaPayloads.StartRoll payload;
    private final List<GachaPayloads.PreviewWire> preview;
    private long startedAt;
    private long bonusStartedAt;
    private long extraStartedAt;
    /**
     * -1 means no card has been centred yet, so the first frame of a spin sets the value without a
     * click.
     */
    private int lastCentre = -1;
    /**
     * Keeps the bonus sound to one play, since render runs every frame during the popup.
     */
    private boolean bonusSoundPlayed;

    public CapsuleRollScreen(GachaPayloads.StartRoll payload,
                             List<GachaPayloads.PreviewWire> preview) {
        super(Component.translatable("screen.gachaworks.opening"));
        this.payload = payload;
        // Reel values index this filtered list modulo its size.
        this.preview = preview.stream()
                .filter(entry -> entry.poolIndex() == 0)
                .toList();
    }

    /**
     * Set only once, so a repeated init, as on a resize, does not restart the animation.
     */
    @Override protected void init() { if (startedAt == 0L) startedAt = System.nanoTime(); }
    /**
     * Escape is ignored and onClose does nothing, so the screen is left only through showResult.
     */
    @Override public boolean shouldCloseOnEsc() { return false; }
    @Override public void onClose() { }
    @Override public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) { }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        long now = System.nanoTime();
        SpinData activeSpin = activeSpin();
        // The extra spin's timeline is measured from its own start instead of the first spin's
        // start.
        long activeStartedAt = extraStartedAt == 0L ? startedAt : extraStartedAt;
        double elapsed = (now - activeStartedAt) / 1_000_000.0D;
        double raw = Math.min(1.0D, elapsed / activeSpin.durationMillis());
        // Scroll distance that puts the point stopFraction of the way across the winning card at
        // the screen centre; with winnerIndex 40, stopFraction 0.5 and width 480 it is 40*78 + 36
        // - 240 = 2916, and the card then sits at x 204, so 204 + 36 = 240.
        double distance = activeSpin.winnerIndex() * STEP
                + activeSpin.stopFraction() * CARD - width / 2.0D;
        double offset = distance * EasingFunctions.easeOutQuart(raw);
        int stripTop = height / 2 - 48;
        // Clips the cards to a 96 px band between 12 px side margins.
        graphics.enableScissor(12, stripTop, width - 12, stripTop + 96);
        for (int i = 0; i < activeSpin.reel().size(); i++) {
            int x = (int) Math.round(i * STEP - offset);
            // The barrier fallback avoids floorMod by zero when pool 0 has no entries, and
            // floorMod keeps negative reel values in range.
            GachaPayloads.PreviewWire card = preview.isEmpty()
                    ? new GachaPayloads.PreviewWire("minecraft:barrier", 0.0D, false, 1, 1, 0)
                    : preview.get(Math.floorMod(activeSpin.reel().get(i), preview.size()));
            // The winning card shows the real reward stack rather than the preview entry, but only
            // when rewards exist.
            if (i == activeSpin.winnerIndex() && !activeSpin.rewards().isEmpty()) {
                // Cards wholly outside the clipped band are skipped.
                if (x + CARD < 12 || x > width - 12) continue;
                renderCard(graphics,
                        RewardStackDisplay.resolve(minecraft, primaryReward(activeSpin)),
                        RarityTier.parse(activeSpin.presentationTier()), x, stripTop + 12);
            } else {
                // A winning card with no rewards still takes the spin's presentation tier.
                RarityTier tier = i == activeSpin.winnerIndex()
                        ? RarityTier.parse(activeSpin.presentationTier())
                        : RarityTier.parse(card.presentationTier());
                if (x + CARD < 12 || x > width - 12) continue;
                renderCard(graphics, card, tier, x, stripTop + 12);
            }
        }
        graphics.disableScissor();
        graphics.fill(width / 2 - 1, stripTop - 5, width / 2 + 1,
                stripTop + CARD + 29, 0xFFFF5555);
        // Index of the card whose left edge is nearest the marker, clamped to the reel.
        int centred = Math.max(0, Math.min(activeSpin.reel().size() - 1,
                (int) Math.round((offset + width / 2.0D) / STEP)));
        // Clicks once each time a new card reaches the marker.
        if (centred != lastCentre) {
            if (lastCentre >= 0 && minecraft != null && minecraft.player != null) {
                minecraft.player.playSound(SoundEvents.UI_BUTTON_CLICK.value(), 0.35F, 1.2F);
            }
            lastCentre = centred;
        }
        graphics.drawCenteredString(font,
                extraStartedAt == 0L
                        ? Component.literal(payload.capsuleName())
                        : Component.translatable("screen.gachaworks.extra_spin"),
                width / 2, stripTop - 22, 0xFF_FF_FF);
        // Until the spin finishes, only the widgets are drawn on top and nothing advances.
        if (raw < 1.0D) {
            super.render(graphics, mouseX, mouseY, partialTick);
            return;
        }
        if (extraStartedAt != 0L) {
            showResult();
            return;
        }
        if (hasBonus()) {
            if (bonusStartedAt == 0L) bonusStartedAt = now;
            if (!bonusSoundPlayed && minecraft != null && minecraft.player != null) {
                minecraft.player.playSound(SoundEvents.EXPERIENCE_ORB_PICKUP, 0.90F, 1.35F);
                bonusSoundPlayed = true;
            }
            // The popup shows for 1100 ms. The next frame then starts the extra spin, and
            // lastCentre is reset so that its first frame does not click.
            if ((now - bonusStartedAt) / 1_000_000.0D < 1100.0D) {
                super.render(graphics, mouseX, mouseY, partialTick);
                renderBonusPopup(graphics);
            } else {
                extraStartedAt = now;
                lastCentre = -1;
            }
            return;
        }
        showResult();
    }

    private SpinData activeSpin() {
        if (extraStartedAt != 0L) {
            GachaPayloads.ExtraSpinWire extra = payload.extraSpinRoll().orElseThrow();
            return new SpinData(extra.rewards(), extra.presentationTier(),
                    extra.reel(), extra.winnerIndex(), extra.stopFraction(), extra.durationMillis());
        }
        // The first spin uses only the first normalRewardCount rewards, so that count must not
        // exceed the list size.
        return new SpinData(payload.rewards().subList(0, payload.normalRewardCount()),
                payload.presentationTier(), payload.reel(), payload.winnerIndex(),
                payload.stopFraction(), payload.durationMillis());
    }

    private void showResult() {
        // The result screen receives the full reward list, not the first-spin sublist.
        minecraft.setScreen(new CapsuleResultScreen(
                payload.rollId(),
                payload.rewards(),
                payload.extraSpin(),
                payload.normalRewardCount(),
                RarityTier.parse(payload.presentationTier())));
    }

    private boolean hasBonus() {
        return payload.extraSpin();
    }

    private void renderBonusPopup(GuiGraphics graphics) {
        int left = width / 2 - 70;
        int top = height / 2 - 24;
        graphics.pose().pushPose();
        // Raises the popup in z so it draws over the item icons rendered earlier.
        graphics.pose().translate(0.0F, 0.0F, 400.0F);
        // Three nested fills give a dark border, a gold frame and a dark inner panel.
        graphics.fill(left, top, left + 140, top + 48, 0xF0202020);
        graphics.fill(left + 2, top + 2, left + 138, top + 46, 0xFFFFCC5C);
        graphics.fill(left + 4, top + 4, left + 136, top + 44, 0xF0282818);
        graphics.drawCenteredString(font, Component.translatable("screen.gachaworks.extra_spin"),
                width / 2, top + 19, 0xFFFF_CC5C);
        graphics.pose().popPose();
    }

    private GachaPayloads.RewardWire primaryReward(SpinData activeSpin) {
        return activeSpin.rewards().isEmpty()
                ? new GachaPayloads.RewardWire("minecraft:barrier", 1, "", 0)
                : activeSpin.rewards().get(0);
    }

    private void renderCard(GuiGraphics graphics, GachaPayloads.PreviewWire card,
                            RarityTier tier, int x, int y) {
        renderCard(graphics, RewardStackDisplay.resolve(minecraft, card), tier, x, y);
    }

    private void renderCard(GuiGraphics graphics, ItemStack stack,
                            RarityTier tier, int x, int y) {
        graphics.fill(x, y, x + CARD, y + CARD, tier.argb());
        graphics.fill(x + 2, y + 2, x + CARD - 2, y + CARD - 2, 0x40181818);
        // Offset 28 centres a 16 px item horizontally on the 72 px card (28 + 16 + 28).
        graphics.renderItem(stack, x + 28, y + 20);
        drawCardLabel(graphics, RewardStackDisplay.cardLabel(minecraft, stack), x + 36, y + 48, 64);
    }

    private void drawCardLabel(GuiGraphics graphics, Component label, int centreX, int y,
                               int maximumWidth) {
        String text = label.getString();
        // Shrinks long labels to the maximum width and never enlarges them; a 96 px label gets
        // 64/96 ≈ 0.67, and Math.max avoids dividing by zero for empty text.
        float scale = Math.min(1.0F, maximumWidth / (float) Math.max(1, font.width(text)));
        graphics.pose().pushPose();
        graphics.pose().translate(centreX, y, 0.0F);
        graphics.pose().scale(scale, scale, 1.0F);
        graphics.drawCenteredString(font, text, 0, 0, 0xFF_FF_FF);
        graphics.pose().popPose();
    }

    /**
     * Holds either spin's data so render treats both spins the same way.
     */
    private record SpinData(List<GachaPayloads.RewardWire> rewards,
                            String presentationTier, List<Integer> reel, int winnerIndex,
                            double stopFraction, int durationMillis) { }
}
