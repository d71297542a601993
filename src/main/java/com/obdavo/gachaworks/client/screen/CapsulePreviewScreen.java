/*
 * Shows the contents of a capsule before it is opened: a title with the capsule icon, optional
 * machine tier lines, and scrollable sections listing each reward tier's chance and entries. In
 * openable mode the screen holds a server session from the payload and ends it exactly one way:
 * the Open or Open-multi button sends a commit, or closing sends a cancel. The submitted flag ties
 * those paths together. Rendering draws rows inside a scissor area, records the hovered row, and
 * draws its tooltip after the clip is removed.
 */
package com.obdavo.gachaworks.client.screen;

import com.obdavo.gachaworks.config.GachaFeatures;
import com.obdavo.gachaworks.loot.ChanceFormatting;
import com.obdavo.gachaworks.machine.CapsuleTierPresentation;
import com.obdavo.gachaworks.machine.MachineTier;
import com.obdavo.gachaworks.network.GachaPayloads;
import com.obdavo.gachaworks.registry.GachaComponents;
import com.obdavo.gachaworks.registry.GachaItems;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

public final class CapsulePreviewScreen extends Screen {
    private final GachaPayloads.OpenPreview payload;
    @Nullable
    private final Screen parent;
    /**
     * When false, the screen is view-only and sends no session packets.
     */
    private final boolean openable;
    /**
     * Pixel offset into the tier list, kept between 0 and the overflow computed in mouseScrolled.
     */
    private int scroll;
    /** The row under the mouse this frame, whose tooltip is drawn once the list's clip is lifted. */
    private ItemStack hovered;
    /**
     * Set by the first commit click; it blocks further commits and stops onClose from cancelling a
     * session that has already been committed.
     */
    private boolean submitted;

    /**
     * Opens as a top-level, openable preview; with no parent, closing clears the screen.
     */
    public CapsulePreviewScreen(GachaPayloads.OpenPreview payload) {
        this(payload, null, true);
    }

    public CapsulePreviewScreen(GachaPayloads.OpenPreview payload, @Nullable Screen parent, boolean openable) {
        super(Component.translatable("screen.gachaworks.preview.title", Component.literal(payload.capsuleName())));
        this.payload = payload;
        this.parent = parent;
        this.openable = openable;
    }

    @Override
    protected void init() {
        int y = this.height - 34;
        // A view-only preview gets only a centred Back button.
        if (!openable) {
            this.addRenderableWidget(Button.builder(Component.translatable("screen.gachaworks.back"), b -> onClose())
                    .bounds(this.width / 2 - 48, y, 95, 20).build());
            playOpenSound();
            return;
        }

        // With multi-open, three buttons of widths 95, 115 and 95 sit at width/2-158, width/2-58
        // and width/2+62, leaving 5-pixel gaps; without it, two 95-wide buttons sit 14 pixels
        // apart around the centre.
        int openX = GachaFeatures.multiOpenEnabled() ? this.width / 2 - 158 : this.width / 2 - 102;
        int cancelX = GachaFeatures.multiOpenEnabled() ? this.width / 2 + 62 : this.width / 2 + 7;
        this.addRenderableWidget(Button.builder(Component.translatable("screen.gachaworks.open"), b -> {
            if (!submitted) {
                submitted = true;
                // Disabling the button stops further visual clicks, while the submitted check
                // stops a duplicate packet if another button is used.
                b.active = false;
                PacketDistributor.sendToServer(new GachaPayloads.CommitOpen(payload.sessionId()));
            }
        }).bounds(openX, y, 95, 20).build());
        if (GachaFeatures.multiOpenEnabled()) {
            this.addRenderableWidget(Button.builder(Component.translatable("screen.gachaworks.open_multi"), b -> {
                if (!submitted) {
                    submitted = true;
                    b.active = false;
                    PacketDistributor.sendToServer(new GachaPayloads.CommitOpenMulti(payload.sessionId()));
                }
            }).bounds(this.width / 2 - 58, y, 115, 20).build());
        }
        this.addRenderableWidget(Button.builder(Component.translatable("screen.gachaworks.cancel"), b -> onClose())
                .bounds(cancelX, y, 95, 20).build());
        playOpenSound();
    }

    @Override
    public void onClose() {
        // A cancel is sent only for an openable session that was never committed.
        if (openable && !submitted) {
            PacketDistributor.sendToServer(new GachaPayloads.CancelPreview(payload.sessionId()));
        }
        // Returns to the parent screen, or closes the screen when parent is null.
        if (this.minecraft != null) {
            this.minecraft.setScreen(parent);
        } else {
            super.onClose();
        }
    }

    private void playOpenSound() {
        if (minecraft != null && minecraft.player != null) {
            minecraft.player.playSound(SoundEvents.CHEST_OPEN, 1.0F, 1.0F);
        }
    }

    @Override
    public boolean mouseScrolled(double x, double y, double horizontal, double vertical) {
        // The overflow is the total section height minus the visible band of height-100; for
        // example, a height of 300 with 350 pixels of sections allows scrolling up to 150.
        int maximum = Math.max(0, sectionsHeight() - (this.height - 100));
        // Each wheel step moves 20 pixels, and a positive vertical delta scrolls toward the top;
        // the int cast truncates, so deltas under 0.05 do not move the list.
        scroll = Math.max(0, Math.min(maximum, scroll - (int) (vertical * 20.0)));
        return true;
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Keep the world visible behind the contents preview.
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The panel is at most 360 pixels wide and centred, and it keeps a 16-pixel margin on
        // narrow screens.
        int panelLeft = Math.max(16, this.width / 2 - 180);
        int panelRight = Math.min(this.width - 16, this.width / 2 + 180);
        graphics.fill(panelLeft, 18, panelRight, this.height - 42, 0xE0101010);

        ItemStack capsule = stack(payload.capsuleId(), 1);
        int titleWidth = font.width(this.title);
        int titleLeft = this.width / 2 - titleWidth / 2;
        graphics.renderItem(capsule, titleLeft - 20, 23);
        graphics.drawString(font, this.title, titleLeft, 28, 0xFFFFFF);

        int contentTop = 40;
        // A negative machine tier means the payload carries no tier information; otherwise the
        // value is used as a MachineTier ordinal, and the first two presentation lines are drawn
        // left and right of centre.
        if (payload.machineTier() >= 0) {
            List<Component> lines = CapsuleTierPresentation.lines(
                    MachineTier.values()[payload.machineTier()],
                    payload.bonusSpinChance());
            graphics.drawCenteredString(font, lines.get(0), this.width / 2 - 60, contentTop, 0xFFFFFF);
            graphics.drawCenteredString(font, lines.get(1), this.width / 2 + 60, contentTop, 0xFFFFFF);
            contentTop += 12;
        }
        // Rows and headings are clipped to the panel's inner area below the header, so scrolled
        // content cannot cover the title or buttons.
        graphics.enableScissor(panelLeft + 8, contentTop + 8, panelRight - 8, this.height - 48);

        int sectionY = contentTop + 4 - scroll;
        for (GachaPayloads.TierWire tier : payload.tiers()) {
            sectionY = renderTier(graphics, tier, panelLeft, panelRight, sectionY, mouseX, mouseY);
        }
        graphics.disableScissor();
        // The tooltip is drawn after the scissor is disabled, so it can extend past the list area.
        // Clearing hovered afterwards ensures that a row that has scrolled away or lost the mouse
        // shows no stale tooltip next frame.
        if (hovered != null) graphics.renderTooltip(font, hovered, mouseX, mouseY);
        hovered = null;
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    private int renderTier(GuiGraphics graphics,
                           GachaPayloads.TierWire tier,
                           int panelLeft,
                           int panelRight,
                           int sectionY,
                           int mouseX,
                           int mouseY) {
        // The tier colour is treated as RGB, and the high byte forces it fully opaque.
        int headingColour = 0xFF000000 | tier.colour();
        graphics.fill(panelLeft + 8, sectionY, panelRight - 8, sectionY + 20, headingColour);
        String heading = tier.displayName() + " \u2014 " + ChanceFormatting.formatChance(tier.chance());
        graphics.drawString(font, heading, panelLeft + 16, sectionY + 6, 0xFFFFFF);

        int rowY = sectionY + 24;
        for (GachaPayloads.RewardEntryWire entry : tier.entries()) {
            // Only rows that overlap the band between y=48 and height-48 are drawn, but every row
            // still advances rowY, so the layout stays the same as what tierHeight and
            // sectionsHeight assume.
            if (rowY + 22 >= 48 && rowY < this.height - 48) {
                graphics.fill(panelLeft + 10, rowY, panelRight - 10, rowY + 22, 0xD0282828);
                ItemStack stack = RewardStackDisplay.resolve(minecraft, entry);
                graphics.renderItem(stack, panelLeft + 15, rowY + 3);
                // Shows a single count such as " x3" when min equals max, and a range such as "
                // x2-5" otherwise.
                String quantity = entry.minCount() == entry.maxCount()
                        ? " x" + entry.minCount()
                        : " x" + entry.minCount() + "-" + entry.maxCount();
                Component itemLine = RewardStackDisplay.cardLabel(minecraft, stack).copy().append(quantity);
                graphics.drawString(font, itemLine, panelLeft + 36, rowY + 7, 0xFFFFFF);
                if (mouseX >= panelLeft + 12
                        && mouseX <= panelRight - 12
                        && mouseY >= rowY
                        && mouseY <= rowY + 22) {
                    hovered = stack;
                }
            }
            rowY += 26;
        }
        // The next section starts after this tier's height plus an 8-pixel gap, matching
        // sectionsHeight.
        return sectionY + tierHeight(tier) + 8;
    }

    private int sectionsHeight() {
        int total = 0;
        for (GachaPayloads.TierWire tier : payload.tiers()) {
            total += tierHeight(tier) + 8;
        }
        return total;
    }

    private static int tierHeight(GachaPayloads.TierWire tier) {
        // Allows 24 pixels for the heading and gap and 26 per entry (a 22-pixel row plus 4
        // spacing); for example, 3 entries give 102.
        return 24 + tier.entries().size() * 26;
    }

    /**
     * Builds a capsule stack tagged with the given definition id, which the capsule model property
     * uses to pick its skin.
     */
    private static ItemStack stack(String id, int count) {
        ItemStack stack = new ItemStack(GachaItems.CAPSULE.get(), count);
        stack.set(GachaComponents.CAPSULE_DEFINITION.get(), ResourceLocation.parse(id));
        return stack;
    }
}
