package com.obdavo.gachaworks.client.screen;

import com.obdavo.gachaworks.client.CursedSlotClientState;
import com.obdavo.gachaworks.network.GachaPayloads;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Warning modal shown before a cursed slot is used. Accepting sends one accept request with the
 * payload's position and machine instance id. Declining only closes the screen and sends nothing.
 */
public final class CursedSlotWarningScreen extends Screen {
    private final GachaPayloads.OpenCursedSlot payload;
    private boolean accepted;

    public CursedSlotWarningScreen(GachaPayloads.OpenCursedSlot payload) {
        super(Component.translatable("screen.gachaworks.cursed.warning.title"));
        this.payload = payload;
    }

    @Override
    protected void init() {
        // The two 100 px buttons sit 4 px either side of centre, at -104..-4 and +4..+104. This
        // row falls inside the panel drawn behind it in renderBackground.
        int y = height / 2 + 44;
        addRenderableWidget(Button.builder(Component.translatable("screen.gachaworks.cursed.warning.accept"), button -> accept())
                .bounds(width / 2 - 104, y, 100, 20)
                .build());
        addRenderableWidget(Button.builder(Component.translatable("screen.gachaworks.cursed.warning.decline"), button -> onClose())
                .bounds(width / 2 + 4, y, 100, 20)
                .build());
    }

    private void accept() {
        // The flag is never reset, so a double click sends at most one accept from this screen.
        if (accepted) {
            return;
        }
        accepted = true;
        CursedSlotClientState.sendAccept(UUID.randomUUID(), payload.pos(), payload.machineInstanceId());
    }

    @Override
    public void onClose() {
        super.onClose();
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Draws the translucent overlay in place of the default background, then the panel, so the
        // buttons drawn after it stay on top.
        renderTransparentBackground(graphics);
        graphics.fill(width / 2 - 150, height / 2 - 74, width / 2 + 150, height / 2 + 74, 0xE0140406);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        int cx = width / 2;
        int top = height / 2 - 66;
        // The panel filled in renderBackground runs from height/2 - 74 to height/2 + 74, so it is
        // 300 px wide and 148 px tall. The outline below uses the same height.
        graphics.renderOutline(cx - 150, top - 8, 300, height / 2 + 74 - (top - 8), 0xFF8B1E1E);
        graphics.drawCenteredString(font, Component.translatable("screen.gachaworks.cursed.warning.title"), cx, top, 0xFFE23B3B);
        // Locale.ROOT always uses a '.' decimal separator, so 2.5 shows as "2.5" in every client
        // locale.
        String payment = String.format(Locale.ROOT, "%.1f", payload.healthSacrifice());
        drawLine(graphics, cx, top + 20, Component.translatable("screen.gachaworks.cursed.warning.payment", payment));
        drawLine(graphics, cx, top + 34, Component.translatable("screen.gachaworks.cursed.warning.lethal"));
        drawLine(graphics, cx, top + 48, Component.translatable("screen.gachaworks.cursed.warning.forfeit"));
        drawLine(graphics, cx, top + 62, Component.translatable("screen.gachaworks.cursed.warning.one_shot"));
    }

    private void drawLine(GuiGraphics graphics, int cx, int y, Component text) {
        graphics.drawCenteredString(font, text, cx, y, 0xFFE0D0D0);
    }
}
