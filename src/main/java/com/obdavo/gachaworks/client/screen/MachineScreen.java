/*
 * Shows one gacha machine's state from a server-sent view (name, level, extra-spin chance, level
 * progress, price and purchases made while the screen is open) and lets the player buy by turning
 * a crank. A left click inside the crank circle that the repeater accepts starts a crank animation
 * and sets the lock. Each frame, render checks whether the turn is done and then sends a
 * PurchaseMachine request. The server's reply goes to applyResult, which swaps in the new view,
 * clears the lock and may start another turn through the repeater. The view's tier picks the panel
 * and crank textures.
 */
package com.obdavo.gachaworks.client.screen;

import com.obdavo.gachaworks.client.animation.CrankAnimation;
import com.obdavo.gachaworks.machine.MachineTier;
import com.obdavo.gachaworks.network.GachaPayloads;
import com.obdavo.gachaworks.registry.GachaSounds;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

public final class MachineScreen extends Screen {
    /**
     * Each texture array is indexed by tierIndex(), so its entries must follow the same tier
     * order.
     */
    private static final ResourceLocation[] PANEL_TEXTURES = {
            ResourceLocation.fromNamespaceAndPath("gachaworks", "textures/gui/machine.png"),
            ResourceLocation.fromNamespaceAndPath("gachaworks", "textures/gui/machine_iron.png"),
            ResourceLocation.fromNamespaceAndPath("gachaworks", "textures/gui/machine_gold.png"),
            ResourceLocation.fromNamespaceAndPath("gachaworks", "textures/gui/machine_diamond.png")};
    private static final ResourceLocation[] CRANK_BAR_TEXTURES = {
            ResourceLocation.fromNamespaceAndPath("gachaworks", "textures/gui/machine_crank_bar.png"),
            ResourceLocation.fromNamespaceAndPath("gachaworks", "textures/gui/machine_crank_bar_iron.png"),
            ResourceLocation.fromNamespaceAndPath("gachaworks", "textures/gui/machine_crank_bar_gold.png"),
            ResourceLocation.fromNamespaceAndPath("gachaworks", "textures/gui/machine_crank_bar_diamond.png")};
    private static final ResourceLocation[] CRANK_CAP_TEXTURES = {
            ResourceLocation.fromNamespaceAndPath("gachaworks", "textures/gui/machine_crank_cap.png"),
            ResourceLocation.fromNamespaceAndPath("gachaworks", "textures/gui/machine_crank_cap_iron.png"),
            ResourceLocation.fromNamespaceAndPath("gachaworks", "textures/gui/machine_crank_cap_gold.png"),
            ResourceLocation.fromNamespaceAndPath("gachaworks", "textures/gui/machine_crank_cap_diamond.png")};
    /**
     * Layout offsets are measured from the panel's top-left corner, whose top is height / 2 - 100;
     * init, render and overCrank each compute that top separately and must agree.
     */
    private static final int PANEL_WIDTH = 146, PANEL_HEIGHT = 201, PANEL_MARGIN = 12;
    private static final int TITLE_Y = 10, DETAILS_Y = 25;
    private static final int PROGRESS_X = 30, PROGRESS_Y = 44, PROGRESS_WIDTH = 98, PROGRESS_HEIGHT = 9;
    private static final int CRANK_CENTER_Y = 97, CRANK_HIT_RADIUS = 46;
    private static final int CRANK_BAR_WIDTH = 76, CRANK_BAR_HEIGHT = 24, CRANK_CAP_SIZE = 26;
    /**
     * ARGB colours with full alpha; the top byte must stay 0xFF or the text is drawn transparent.
     */
    private static final int PANEL_TEXT = 0xFF303741, DETAIL_TEXT = 0xFF515B68, CHANCE_TEXT = 0xFF137D87, DISABLED_TEXT = 0xFF737D89;

    /**
     * Not final: applyResult replaces it whenever a result carries an updated view.
     */
    private GachaPayloads.MachineViewWire view;
    private CrankAnimation animation;
    /**
     * Resting angle of the crank; the running animation's added degrees are drawn on top of it.
     */
    private float baseAngle;
    /**
     * Set from the start of a crank until the next matching result, so canCrank() is false and the
     * preview button is disabled during that time.
     */
    private boolean locked;
    /**
     * Counts successful results received by this screen instance.
     */
    private int boughtThisVisit;
    private Button previewButton;
    private final MachinePurchaseRepeater repeater = new MachinePurchaseRepeater();

    public MachineScreen(GachaPayloads.MachineViewWire view) {
        super(Component.literal(view.displayName())); this.view = view;
    }
    /**
     * Results are routed by both block position and instance id, so a reply for another machine
     * instance at the same position is ignored.
     */
    public boolean matches(BlockPos pos, UUID instance) { return view.pos().equals(pos) && view.instanceId().equals(instance); }

    @Override protected void init() {
        // Uses the same panel top as render, so the button sits 146 px down inside the panel.
        int panelY = height / 2 - 100;
        previewButton = addRenderableWidget(Button.builder(Component.translatable("screen.gachaworks.machine.preview"),
                button -> PacketDistributor.sendToServer(new GachaPayloads.PreviewMachine(view.pos(), view.instanceId())))
                .bounds(width / 2 - 35, panelY + 146, 70, 18).build());
    }

    /**
     * The view is replaced before anything else, so the error message, the close check and the
     * affordability test all use the server's newest state. A closeScreen result returns before
     * the lock is cleared.
     */
    public void applyResult(GachaPayloads.MachinePurchaseResult result) {
        if (!matches(result.pos(),result.instanceId())) return;
        result.view().ifPresent(updated -> view = updated);
        if (!result.errorKey().isEmpty() && minecraft != null && minecraft.player != null)
            minecraft.player.displayClientMessage(Component.translatable(result.errorKey()),true);
        if (result.closeScreen()) { onClose(); return; }
        if (result.success()) boughtThisVisit++;
        locked = false;
        // A repeat needs a fresh view; without one, view.affordable() would describe the state
        // from before this purchase.
        boolean canRepeat = result.success() && result.view().isPresent() && view.affordable();
        if (repeater.afterResult(result.success(), canRepeat)) startCrank();
    }

    @Override public boolean mouseClicked(double mouseX,double mouseY,int button) {
        // The repeater is given canCrank() and decides whether this press starts a turn; when it
        // does, the click is consumed and does not reach the widgets.
        if (button == 0 && overCrank(mouseX,mouseY) && repeater.press(canCrank())) { startCrank(); return true; }
        return super.mouseClicked(mouseX,mouseY,button);
    }
    @Override public boolean mouseReleased(double mouseX,double mouseY,int button) { if (button == 0) repeater.release(); return super.mouseReleased(mouseX,mouseY,button); }
    /**
     * The repeater is stopped first so that a late result cannot start another turn once the
     * screen is gone.
     */
    @Override public void onClose() { repeater.stop(); super.onClose(); }
    /**
     * The animation is timed from the current clock, and the lock is set at once so a second click
     * cannot begin an overlapping turn.
     */
    private void startCrank() { animation = new CrankAnimation(Util.getMillis()); locked = true; if (minecraft != null && minecraft.player != null) minecraft.player.playSound(GachaSounds.CRANK.get(),1.0F,1.0F); }
    /**
     * Left empty so super.render does not draw the default background over the panel; render draws
     * its own transparent background first.
     */
    @Override public void renderBackground(GuiGraphics graphics,int mouseX,int mouseY,float partialTick) { }
    @Override public void render(GuiGraphics graphics,int mouseX,int mouseY,float partialTick) {
        renderTransparentBackground(graphics);
        resetGuiTint(graphics);
        long now = Util.getMillis();
        // Once the crank has finished its turn, the purchase is sent to the server
        if (animation != null && animation.takeCompletion(now)) {
            // Wraps the resting angle into 0..360; the finished turn's added degrees are dropped
            // together with the animation.
            baseAngle = (baseAngle + 360.0F) % 360.0F;
            animation = null;
            // Clearing the animation first means each finished turn sends exactly one purchase
            // request.
            PacketDistributor.sendToServer(new GachaPayloads.PurchaseMachine(view.pos(), view.instanceId()));
        }
        int left = width / 2 - PANEL_WIDTH / 2; int top = height / 2 - 100;
        renderPanel(graphics,left,top);
        drawCenteredWithoutShadow(graphics,ellipsize(view.displayName(),PANEL_WIDTH - PANEL_MARGIN * 2),width / 2,top + TITLE_Y,PANEL_TEXT);

        String level = view.maximumLevel()
                ? Component.translatable("screen.gachaworks.machine.level_max", view.level()).getString()
                : Component.translatable("screen.gachaworks.machine.level", view.level()).getString();
        // Locale.ROOT keeps a '.' decimal point; a chance of 0.125 is shown as "12.5%".
        String chance = Component.translatable("screen.gachaworks.machine.extra_spin", String.format(Locale.ROOT,"%.1f%%", view.extraSpinChance() * 100.0)).getString();
        // The chance text is right-aligned to the right margin, and the level text gets what is
        // left minus a 4 px gap. With a chance 40 px wide: chanceX = left + 94 and levelWidth = 94
        // - 12 - 4 = 78.
        int chanceX = left + PANEL_WIDTH - PANEL_MARGIN - font.width(chance);
        int levelWidth = Math.max(0,chanceX - (left + PANEL_MARGIN) - 4);
        graphics.drawString(font,ellipsize(level,levelWidth),left + PANEL_MARGIN,top + DETAILS_Y,DETAIL_TEXT,false);
        graphics.drawString(font,chance,chanceX,top + DETAILS_Y,CHANCE_TEXT,false);

        renderProgress(graphics,left + PROGRESS_X,top + PROGRESS_Y,PROGRESS_WIDTH);
        String progressLabel = view.maximumLevel()
                ? Component.translatable("screen.gachaworks.machine.progress_max").getString()
                : view.progressInLevel() + "/" + view.progressRequired();
        // Drawn over the bar at the bar's own y, with a shadow so it stays readable on both fill
        // colours.
        graphics.drawCenteredString(font,progressLabel,width / 2,top + PROGRESS_Y,0xFFF1F5F8);

        float angle = baseAngle + (animation == null ? 0.0F : animation.addedDegrees(now));
        renderCrank(graphics,width / 2,top+CRANK_CENTER_Y,angle,canCrank(),overCrank(mouseX,mouseY));

        renderPrice(graphics,left,top,mouseX,mouseY);
        String count = Component.translatable("screen.gachaworks.machine.bought_this_visit", boughtThisVisit).getString();
        drawCenteredWithoutShadow(graphics,count,width / 2,top+189,DETAIL_TEXT);
        // Refreshed every frame so the button follows the lock without any other bookkeeping.
        previewButton.active = !locked;
        super.render(graphics,mouseX,mouseY,partialTick);
    }

    private void renderPanel(GuiGraphics graphics,int left,int top) {
        resetGuiTint(graphics);
        graphics.blit(panelTexture(),left,top,0,0,PANEL_WIDTH,PANEL_HEIGHT,PANEL_WIDTH,PANEL_HEIGHT);
        resetGuiTint(graphics);
    }

    /**
     * Both the RenderSystem shader colour and the GuiGraphics colour are set back to white so that
     * a tint from earlier drawing does not carry over to the next blit.
     */
    private static void resetGuiTint(GuiGraphics graphics) {
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        graphics.setColor(1.0F, 1.0F, 1.0F, 1.0F);
    }
    private void renderProgress(GuiGraphics graphics,int x,int y,int width) {
        graphics.fill(x,y,x+width,y+PROGRESS_HEIGHT,0xFF18212A);
        // Math.max(1L, ...) prevents a division by zero when progressRequired is 0, and the
        // fraction is clamped to 1. For 30/120 the fraction is 0.25, giving (98 - 4) * 0.25 = 23
        // px of fill.
        double fraction = view.maximumLevel() ? 1.0 : Math.min(1.0, (double) view.progressInLevel() / Math.max(1L,view.progressRequired()));
        graphics.fill(x+2,y+2,x+2+(int)((width-4)*fraction),y+PROGRESS_HEIGHT-2,0xFF2C9FA8);
    }

    private void renderCrank(GuiGraphics graphics,int cx,int cy,float degrees,boolean enabled,boolean hovered) {
        // Hovered while enabled gives a light cyan; disabled gives grey, whatever the hover state.
        int tint = enabled ? (hovered ? 0xFFE0FBFF : 0xFFFFFFFF) : 0xFF7B8490;
        PoseStack pose = graphics.pose();
        pose.pushPose();
        // Translating before rotating makes the bar, which is drawn centred on the origin, spin
        // about the crank centre.
        pose.translate(cx, cy, 0.0F);
        pose.mulPose(Axis.ZP.rotationDegrees(degrees));
        // Splits the ARGB int into its red, green and blue channels in 0..1; alpha is fixed at 1.
        graphics.setColor((tint >> 16 & 0xFF)/255F,(tint >> 8 & 0xFF)/255F,(tint & 0xFF)/255F,1F);
        graphics.blit(crankBarTexture(), -CRANK_BAR_WIDTH / 2, -CRANK_BAR_HEIGHT / 2, 0, 0,
                CRANK_BAR_WIDTH, CRANK_BAR_HEIGHT, CRANK_BAR_WIDTH, CRANK_BAR_HEIGHT);
        // The cap is drawn after popPose and the colour reset, so it neither rotates nor takes the
        // tint.
        graphics.setColor(1F,1F,1F,1F); pose.popPose();
        graphics.blit(crankCapTexture(), cx - CRANK_CAP_SIZE / 2, cy - CRANK_CAP_SIZE / 2, 0, 0,
                CRANK_CAP_SIZE, CRANK_CAP_SIZE, CRANK_CAP_SIZE, CRANK_CAP_SIZE);
    }

    private int tierIndex() {
        // Clamps the tier into the range of MachineTier values; a negative tier maps to 0.
        return Math.max(0, Math.min(MachineTier.values().length - 1, view.tier()));
    }

    private ResourceLocation panelTexture() {
        return PANEL_TEXTURES[tierIndex()];
    }

    private ResourceLocation crankBarTexture() {
        return CRANK_BAR_TEXTURES[tierIndex()];
    }

    private ResourceLocation crankCapTexture() {
        return CRANK_CAP_TEXTURES[tierIndex()];
    }

    private void renderPrice(GuiGraphics graphics,int left,int top,int mouseX,int mouseY) {
        int color = view.affordable() ? PANEL_TEXT : DISABLED_TEXT;
        if (view.paymentItemId().isPresent()) {
            // If the registry lookup yields null, an empty stack is used so that drawing still
            // proceeds.
            Item item = BuiltInRegistries.ITEM.get(view.paymentItemId().orElseThrow());
            ItemStack stack = item == null ? ItemStack.EMPTY : new ItemStack(item);
            int itemX = width / 2 - 34, itemY = top + 172;
            graphics.renderItem(stack,itemX,itemY);
            // With a known balance, the translated string gets both the cost and the player's
            // balance; otherwise only the cost is shown, such as "x3".
            String amount = view.paymentBalance().isPresent()
                    ? Component.translatable("screen.gachaworks.machine.payment_balance",
                    view.paymentCount(),view.paymentBalance().getAsInt()).getString()
                    : "x" + view.paymentCount();
            graphics.drawString(font,amount,itemX + 20,itemY + 5,color,false);
            // The tooltip area matches the 16x16 item icon.
            if (mouseX >= itemX && mouseX < itemX + 16 && mouseY >= itemY && mouseY < itemY + 16)
                graphics.renderTooltip(font,stack,mouseX,mouseY);
        } else {
            drawCenteredWithoutShadow(graphics,ellipsize(view.paymentText(),PANEL_WIDTH - PANEL_MARGIN * 2),width / 2,top + 176,color);
        }
    }

    private void drawCenteredWithoutShadow(GuiGraphics graphics,String text,int centerX,int y,int color) {
        graphics.drawString(font,text,centerX - font.width(text) / 2,y,color,false);
    }

    private String ellipsize(String text,int maxWidth) {
        // Text that fits is returned unchanged. Otherwise it is cut so that text plus "..." fits
        // within maxWidth.
        if (font.width(text) <= maxWidth) return text;
        String suffix = "...";
        // Math.max(0, ...) covers a maxWidth narrower than the suffix, which leaves only "...".
        return font.plainSubstrByWidth(text,Math.max(0,maxWidth - font.width(suffix))) + suffix;
    }
    private boolean canCrank() { return !locked && view.affordable(); }
    /**
     * Circular hit test that compares squared distances: with a radius of 46, points within 2116
     * squared pixels of the crank centre count.
     */
    private boolean overCrank(double mouseX,double mouseY) { int cy=height/2-100+CRANK_CENTER_Y; double dx=mouseX-width/2.0,dy=mouseY-cy; return dx*dx+dy*dy<=CRANK_HIT_RADIUS*CRANK_HIT_RADIUS; }
}
