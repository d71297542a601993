/*
 * Shows three health-for-pot bargains from the server as buttons. Choosing one sends the chosen
 * index with the session key and removes the buttons, while closing without choosing sends a close
 * message instead.
 */
package com.obdavo.gachaworks.client.screen;

import com.obdavo.gachaworks.network.CursedWheelPayloads;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

public final class CursedWheelBargainScreen extends Screen {
    private final CursedWheelPayloads.OpenBargains payload;
    private boolean submitted;

    public CursedWheelBargainScreen(CursedWheelPayloads.OpenBargains payload) {
        super(Component.literal(payload.displayName()));
        this.payload = payload;
    }

    @Override
    protected void init() {
        // A resize runs init again; once a bargain is sent no buttons come back.
        if (submitted) {
            return;
        }
        int panelWidth = 100;
        int gap = 8;
        // Centres a row of three 100 px buttons with 8 px gaps, 316 px in all. On a 400 px wide
        // screen start is 42, so the buttons begin at 42, 150 and 258.
        int start = (width - panelWidth * 3 - gap * 2) / 2;
        for (int index = 0; index < 3; index++) {
            // Assumes the payload holds at least three bargains, because get throws on a shorter
            // list.
            var bargain = payload.bargains().get(index);
            // Copied into an effectively final local so each button's lambda captures its own
            // index.
            int selected = index;
            // A sacrifice of 0.25 rounds to 25, giving "25% HEALTH → " followed by the starting
            // pot.
            String label = Math.round(bargain.healthSacrifice() * 100.0D) + "% HEALTH  →  " + bargain.startingPot();
            addRenderableWidget(Button.builder(Component.literal(label), button -> {
                submitted = true;
                PacketDistributor.sendToServer(new CursedWheelPayloads.ChooseBargain(payload.key(), selected));
                clearWidgets();
            }).bounds(start + index * (panelWidth + gap), height / 2, panelWidth, 24).build());
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // super.render draws the background first, then the buttons.
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(font, title, width / 2, height / 2 - 65, 0xFFD7B65B);
        graphics.drawCenteredString(font, Component.translatable("cursed.gachaworks.wheel.warning"), width / 2, height / 2 - 42, 0xFFFF7777);
        graphics.drawCenteredString(font, Component.translatable("cursed.gachaworks.wheel.warning_detail"), width / 2, height / 2 - 28, 0xFFCCCCCC);
    }

    @Override
    public void onClose() {
        // submitted stops a close message from being sent after a bargain was already chosen.
        if (!submitted) {
            PacketDistributor.sendToServer(new CursedWheelPayloads.Close(payload.key()));
        }
        super.onClose();
    }
}
