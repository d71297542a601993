/*
 * Runs the client side of a spin-the-wheel round. It draws a two-layer wheel with the pot and bust
 * chance from the current Decision, and takes spins from the SPIN button, Space or Enter, or a
 * drag fling. A spin request starts a placeholder animation that locks input until startSpin
 * supplies the server's spin, after which wheel angle and pot are driven by elapsed time. When
 * CursedWheelAnimation reports the terminal presentation complete, the screen sends Close and
 * leaves. A spin that is neither a bust nor an automatic payout instead becomes a locally built
 * Decision for the next spin, and the buttons return.
 */
package com.obdavo.gachaworks.client.screen;

import com.obdavo.gachaworks.client.animation.CursedWheelAnimation;
import com.obdavo.gachaworks.client.animation.CursedWheelFling;
import com.obdavo.gachaworks.client.animation.CursedWheelPotAnimation;
import com.obdavo.gachaworks.data.CursedWheelDefinition;
import com.obdavo.gachaworks.network.CursedWheelPayloads;
import com.mojang.math.Axis;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

public final class CursedWheelScreen extends Screen {
    private static final ResourceLocation WHEEL_BACKGROUND_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("gachaworks", "textures/gui/cursed_wheel_background.png");
    /**
     * Seven spin layers chosen by spin number; spinWheelTexture clamps the number, so spin 9 still
     * uses the seventh.
     */
    private static final ResourceLocation[] SPIN_WHEEL_TEXTURES = {
            ResourceLocation.fromNamespaceAndPath("gachaworks", "textures/gui/blood_wheel_spin_1.png"),
            ResourceLocation.fromNamespaceAndPath("gachaworks", "textures/gui/blood_wheel_spin_2.png"),
            ResourceLocation.fromNamespaceAndPath("gachaworks", "textures/gui/blood_wheel_spin_3.png"),
            ResourceLocation.fromNamespaceAndPath("gachaworks", "textures/gui/blood_wheel_spin_4.png"),
            ResourceLocation.fromNamespaceAndPath("gachaworks", "textures/gui/blood_wheel_spin_5.png"),
            ResourceLocation.fromNamespaceAndPath("gachaworks", "textures/gui/blood_wheel_spin_6.png"),
            ResourceLocation.fromNamespaceAndPath("gachaworks", "textures/gui/blood_wheel_spin_7.png")
    };
    /**
     * Source texture size in pixels; blit samples the full 256×256 image and scales it to the draw
     * size.
     */
    private static final int WHEEL_TEXTURE_SIZE = 256;
    /**
     * wheelDrawSize never goes below this, so on a small screen the wheel can be larger than the
     * room the margins leave.
     */
    private static final int MIN_WHEEL_DRAW_SIZE = 168;
    private static final int SIDE_MARGIN = 40;
    private static final int VERTICAL_MARGIN = 40;
    private static final int SPIN_LAYER_OFFSET_X = 0;
    /**
     * Offset of the spinning layer in source pixels, scaled by scaleOffset; at a 200 px draw size
     * it stays round(-2*200/256) = -2.
     */
    private static final int SPIN_LAYER_OFFSET_Y = -2;
    /**
     * Milliseconds the pot count runs after the wheel stops, passed to the pot animation and to
     * both presentation-complete checks.
     */
    private static final int POT_COUNT_DURATION = 1250;

    /**
     * State shown while idle; its key identifies the session in every message this screen sends.
     */
    private CursedWheelPayloads.Decision decision;
    private CursedWheelPayloads.StartSpin spin;
    /**
     * Non-null whenever a spin runs or has been requested; while set, clicks are swallowed, the
     * buttons are hidden and onClose does nothing.
     */
    private CursedWheelAnimation animation;
    private CursedWheelPotAnimation potAnimation;
    private final CursedWheelFling fling = new CursedWheelFling();
    /**
     * Wall-clock start of the animation, which startSpin may backdate.
     */
    private long animationStart;
    /**
     * Start value that no ordinary tick matches, so the first animated frame after a reset plays a
     * click.
     */
    private int lastTick = Integer.MIN_VALUE;
    /**
     * Guards requestTerminalResolution so Close is sent once per spin.
     */
    private boolean terminalResolutionRequested;

    public CursedWheelScreen(CursedWheelPayloads.Decision payload) {
        super(Component.translatable("screen.gachaworks.cursed_wheel"));
        this.decision = payload;
    }

    /**
     * Opens straight into a running spin, using a Decision built from the spin so the idle fields
     * are set before startSpin.
     */
    public CursedWheelScreen(CursedWheelPayloads.StartSpin payload) {
        this(asDecision(payload));
        startSpin(payload);
    }

    /**
     * Compares against the session id in the current decision's key.
     */
    public boolean matches(UUID sessionId) {
        return decision.key().sessionId().equals(sessionId);
    }

    /**
     * Replaces the state with a fresh decision and drops any spin, so the screen returns to its
     * idle buttons.
     */
    public void applyDecision(CursedWheelPayloads.Decision payload) {
        this.decision = payload;
        this.spin = null;
        this.animation = null;
        this.potAnimation = null;
        this.lastTick = Integer.MIN_VALUE;
    }

    public void startSpin(CursedWheelPayloads.StartSpin payload) {
        this.spin = payload;
        // Backdates the start by the time the server says has passed since the spin began, so the
        // two clocks are never compared; clamped at 0 so it can't delay it. A spin started 300 ms
        // ago begins 300 ms into its animation.
        this.animationStart = System.currentTimeMillis() - Math.max(0, payload.elapsedMillis());
        // Starts at angle 0 and lands on the server's target segment over the server's duration.
        this.animation = new CursedWheelAnimation(
                0.0D,
                payload.targetIndex(),
                CursedWheelDefinition.SEGMENT_COUNT,
                payload.durationMillis(),
                payload.flingIntensity()
        );
        this.potAnimation = new CursedWheelPotAnimation(
                payload.oldPot(),
                payload.newPot(),
                payload.durationMillis(),
                POT_COUNT_DURATION
        );
        this.lastTick = Integer.MIN_VALUE;
        this.terminalResolutionRequested = false;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        int cx = width / 2;
        int cy = height / 2 - 12;
        // Time into the spin, or 0 while idle.
        long elapsed = animation == null ? 0 : System.currentTimeMillis() - animationStart;
        // Runs before the rotation is read because it may clear animation or close the screen; a
        // cleared animation makes this frame draw angle 0 and the buttons.
        updateResultState(elapsed);
        double rotation = animation == null ? 0.0D : animation.angleAt(elapsed);
        int drawSize = wheelDrawSize(width, height);
        int radius = drawSize / 2 - 20;
        // The texture follows the running spin's number, while the text line below uses the
        // decision's.
        int spinNumber = spin == null ? decision.spinNumber() : spin.spinNumber();
        renderWheel(graphics, cx, cy, drawSize, spinNumber, rotation);

        if (drawsLegacyPointer()) {
            graphics.fill(cx - 4, cy - radius - 15, cx + 5, cy - radius + 3, 0xFFFFD34E);
        }
        // During a spin the pot counts from old to new over time; while idle the decision's pot is
        // shown.
        int shownPot = potAnimation == null ? decision.pot() : potAnimation.valueAt(elapsed);
        graphics.drawCenteredString(font, "POT: " + shownPot, cx, 14, 0xFFFFE2A8);
        // bustChance is a fraction, so 0.125 shows as 12.50%.
        graphics.drawCenteredString(
                font,
                "SPIN " + decision.spinNumber() + "   BUST "
                        + String.format("%.2f%%", decision.bustChance() * 100.0D),
                cx,
                28,
                0xFFFFAAAA
        );
        // The result text appears as soon as the wheel stops, before the pot count and the
        // presentation checks finish.
        if (spin != null && elapsed >= spin.durationMillis()) {
            int color = spin.bust() ? 0xFFFF4040 : 0xFF75FF72;
            graphics.drawCenteredString(font, spin.bust() ? "BUST" : "RESULT: " + spin.newPot(), cx, cy + radius + 10, color);
        }
        if (animation == null) {
            drawButton(graphics, cx - 110, height - 34, 96, "CASH OUT", mouseX, mouseY);
            drawButton(graphics, cx + 14, height - 34, 96, "SPIN", mouseX, mouseY);
        } else {
            // One click per step of π/14 radians, 28 per full turn; a rotation of 0.5 gives
            // floor(0.5/0.2244) = 2.
            int tick = (int) Math.floor(rotation / (Math.PI / 14.0D));
            if (tick != lastTick && minecraft != null) {
                lastTick = tick;
                minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 0.7F));
            }
        }
    }

    private void renderWheel(GuiGraphics graphics, int cx, int cy, int drawSize, int spinNumber, double rotation) {
        var layers = wheelLayerTextures(spinNumber);
        // Static background layer, drawn unrotated at the full draw size.
        graphics.blit(layers.get(0), cx - drawSize / 2, cy - drawSize / 2, 0.0F, 0.0F, drawSize, drawSize, WHEEL_TEXTURE_SIZE, WHEEL_TEXTURE_SIZE);
        renderRotatedTexture(
                graphics,
                layers.get(1),
                cx + scaleOffset(spinLayerOffsetX(), drawSize),
                cy + scaleOffset(spinLayerOffsetY(), drawSize),
                drawSize,
                rotation
        );
    }

    /**
     * Translates to the centre, then rotates about Z by rotation radians and blits centred on the
     * origin, so the texture turns about its own middle; push and pop keep the transform out of
     * later draws.
     */
    private static void renderRotatedTexture(GuiGraphics graphics, ResourceLocation texture, int cx, int cy, int drawSize, double rotation) {
        graphics.pose().pushPose();
        graphics.pose().translate(cx, cy, 0.0F);
        graphics.pose().mulPose(Axis.ZP.rotation((float) rotation));
        graphics.blit(texture, -drawSize / 2, -drawSize / 2, 0.0F, 0.0F, drawSize, drawSize, WHEEL_TEXTURE_SIZE, WHEEL_TEXTURE_SIZE);
        graphics.pose().popPose();
    }

    private void updateResultState(long elapsed) {
        if (spin == null || animation == null) {
            return;
        }
        if (CursedWheelAnimation.terminalPresentationComplete(
                elapsed,
                spin.durationMillis(),
                POT_COUNT_DURATION,
                spin.bust(),
                spin.automaticPayout()
        )) {
            requestTerminalResolution();
            return;
        }
        // Bust and automatic-payout spins wait for the terminal check above and never become a
        // next decision.
        if (spin.bust() || spin.automaticPayout()) {
            return;
        }
        if (!CursedWheelAnimation.resultPresentationComplete(elapsed, spin.durationMillis(), POT_COUNT_DURATION)) {
            return;
        }
        // Next decision: spin number + 1 and the new pot, with bust chance 0.0 and the same key
        // and layout.
        this.decision = new CursedWheelPayloads.Decision(spin.key(), spin.spinNumber() + 1, spin.newPot(), 0.0D, spin.layout());
        this.spin = null;
        this.animation = null;
        this.potAnimation = null;
        this.lastTick = Integer.MIN_VALUE;
        this.terminalResolutionRequested = false;
    }

    private void requestTerminalResolution() {
        if (terminalResolutionRequested || spin == null) {
            return;
        }
        terminalResolutionRequested = true;
        PacketDistributor.sendToServer(new CursedWheelPayloads.Close(spin.key()));
        if (minecraft != null) {
            // Uses setScreen(null) rather than onClose, which would do nothing while animation is
            // still set.
            minecraft.setScreen(null);
        }
    }

    static boolean shouldDrawWheelLabel(String label) {
        return "BUST".equalsIgnoreCase(label) || "x5".equalsIgnoreCase(label) || "x10".equalsIgnoreCase(label);
    }

    static ResourceLocation spinWheelTexture(int spinNumber) {
        // Clamps the spin number to 1..7, then makes it zero-based: spin 0 uses index 0 and spin 9
        // uses index 6.
        int index = Math.max(1, Math.min(SPIN_WHEEL_TEXTURES.length, spinNumber)) - 1;
        return SPIN_WHEEL_TEXTURES[index];
    }

    static List<ResourceLocation> wheelLayerTextures(int spinNumber) {
        // Background first, spinning layer second; renderWheel relies on this order.
        return List.of(WHEEL_BACKGROUND_TEXTURE, spinWheelTexture(spinNumber));
    }

    static boolean drawsLegacyPointer() {
        return false;
    }

    /**
     * Fits the wheel inside the screen less 40 px on each axis, kept within 168..256; a 427×240
     * screen gives min(387, 200) = 200.
     */
    static int wheelDrawSize(int screenWidth, int screenHeight) {
        int available = Math.min(screenWidth - SIDE_MARGIN, screenHeight - VERTICAL_MARGIN);
        return Math.max(MIN_WHEEL_DRAW_SIZE, Math.min(WHEEL_TEXTURE_SIZE, available));
    }

    static int spinLayerOffsetX() {
        return SPIN_LAYER_OFFSET_X;
    }

    static int spinLayerOffsetY() {
        return SPIN_LAYER_OFFSET_Y;
    }

    private static int scaleOffset(int sourceOffset, int drawSize) {
        // Scales a source-pixel offset to the draw size, rounding to the nearest pixel.
        return Math.round(sourceOffset * drawSize / (float) WHEEL_TEXTURE_SIZE);
    }

    private void drawButton(GuiGraphics graphics, int x, int y, int width, String label, int mouseX, int mouseY) {
        // 22 px tall hit box, matching the click row in mouseClicked.
        boolean hovered = mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + 22;
        graphics.fill(x, y, x + width, y + 22, hovered ? 0xFF8B3030 : 0xFF531B1B);
        graphics.drawCenteredString(font, label, x + width / 2, y + 7, 0xFFFFFFFF);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // While a spin runs, and for any button but the left, the click is consumed and nothing
        // happens.
        if (animation != null || button != 0) {
            return true;
        }
        int cx = width / 2;
        int cy = height / 2 - 12;
        // A press within 88 px of the wheel centre starts a fling instead of reaching the buttons.
        if (Math.hypot(mouseX - cx, mouseY - cy) <= 88.0D) {
            fling.press(Math.atan2(mouseY - cy, mouseX - cx), System.currentTimeMillis());
            return true;
        }
        // Same boxes that drawButton draws: CASH OUT at cx-110..cx-14 and SPIN at cx+14..cx+110. A
        // click in the row between them is consumed with no effect.
        if (mouseY >= height - 34 && mouseY < height - 12) {
            if (mouseX >= cx - 110 && mouseX < cx - 14) {
                PacketDistributor.sendToServer(new CursedWheelPayloads.CashOut(decision.key()));
            } else if (mouseX >= cx + 14 && mouseX < cx + 110) {
                requestSpin(50);
            }
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        int cx = width / 2;
        int cy = height / 2 - 12;
        // Feeds every drag to the fling as an angle about the wheel centre.
        fling.drag(Math.atan2(mouseY - cy, mouseX - cx), System.currentTimeMillis());
        return true;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        int cx = width / 2;
        int cy = height / 2 - 12;
        CursedWheelFling.FlingResult result = fling.release(Math.atan2(mouseY - cy, mouseX - cx), System.currentTimeMillis());
        // Only a fling that the tracker commits requests a spin, at the intensity it measured.
        if (result.committed()) {
            requestSpin(result.intensity());
        }
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Space, Enter and keypad Enter spin at the same intensity 50 as the SPIN button; other
        // keys get the default handling.
        if (animation == null && (keyCode == GLFW.GLFW_KEY_SPACE || keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER)) {
            requestSpin(50);
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    private void requestSpin(int intensity) {
        PacketDistributor.sendToServer(new CursedWheelPayloads.Spin(decision.key(), intensity));
        // A placeholder with target 0 and a 60 s duration keeps input locked until startSpin
        // replaces it with the server's spin.
        animation = new CursedWheelAnimation(0.0D, 0, CursedWheelDefinition.SEGMENT_COUNT, 60_000, intensity);
        animationStart = System.currentTimeMillis();
        terminalResolutionRequested = false;
    }

    @Override
    public void onClose() {
        // While a spin is animating, closing is ignored, including by Escape.
        if (animation == null) {
            PacketDistributor.sendToServer(new CursedWheelPayloads.Close(decision.key()));
            super.onClose();
        }
    }

    private static CursedWheelPayloads.Decision asDecision(CursedWheelPayloads.StartSpin spin) {
        // Builds idle state from the spin alone, using its old pot as the pot and 0.0 as the bust
        // chance.
        return new CursedWheelPayloads.Decision(spin.key(), spin.spinNumber(), spin.oldPot(), 0.0D, spin.layout());
    }
}
