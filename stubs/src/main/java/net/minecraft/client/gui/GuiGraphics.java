// Stand-in for Minecraft's GuiGraphics: records what a frame draws (texts, fills, items, textures, tooltips)
// at their on-screen positions, after the pose transform and the scissor clip, so the console can print it.
package net.minecraft.client.gui;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public class GuiGraphics {
    private final int guiWidth;
    private final int guiHeight;
    private final PoseStack pose = new PoseStack();
    private final Deque<int[]> scissors = new ArrayDeque<>();
    private final List<Drawn> drawn = new ArrayList<>();

    /** Stand-in constructor: a frame of the given GUI size. */
    public GuiGraphics(int guiWidth, int guiHeight) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
    }

    public int guiWidth() {
        return guiWidth;
    }

    public int guiHeight() {
        return guiHeight;
    }

    public PoseStack pose() {
        return pose;
    }

    /** Stand-in: everything this frame drew and the player can see, in drawing order. */
    public List<Drawn> drawn() {
        return Collections.unmodifiableList(drawn);
    }

    public void setColor(float red, float green, float blue, float alpha) {
        RenderSystem.setShaderColor(red, green, blue, alpha);
    }

    public int drawString(Font font, String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        if (text == null) {
            return 0;
        }
        int width = font.width(text);
        Placed placed = place(x, y, width, font.lineHeight);
        // A colour given without alpha is drawn opaque, as the game's font does.
        int argb = (color & 0xFC000000) == 0 ? color | 0xFF000000 : color;
        if (placed != null) {
            drawn.add(new Text(text, placed.x, placed.y, argb, dropShadow, placed.scale));
        }
        return x + width + (dropShadow ? 1 : 0);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text.getString(), x, y, color, true);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.getString(), x, y, color, dropShadow);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawCenteredString(font, text.getString(), x, y, color);
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        if ((color >>> 24) == 0) {
            return;
        }
        int left = Math.min(x1, x2);
        int top = Math.min(y1, y2);
        Placed placed = place(left, top, Math.abs(x2 - x1), Math.abs(y2 - y1));
        if (placed != null) {
            drawn.add(new Fill(placed.x, placed.y, placed.x + placed.width, placed.y + placed.height, color));
        }
    }

    public void renderOutline(int x, int y, int width, int height, int color) {
        fill(x, y, x + width, y + 1, color);
        fill(x, y + height - 1, x + width, y + height, color);
        fill(x, y + 1, x + 1, y + height - 1, color);
        fill(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    public void renderItem(ItemStack stack, int x, int y) {
        if (stack.isEmpty()) {
            return;
        }
        Placed placed = place(x, y, 16, 16);
        if (placed != null) {
            drawn.add(new Item(stack, placed.x, placed.y, placed.scale));
        }
    }

    /**
     * The tooltip is recorded at the raw mouse point, past the pose, the scissor and the screen
     * edge, while the game shifts the box away from the cursor and keeps it on screen.
     */
    public void renderTooltip(Font font, ItemStack stack, int mouseX, int mouseY) {
        List<String> lines = new ArrayList<>();
        for (Component line : Screen.getTooltipFromItem(Minecraft.getInstance(), stack)) {
            lines.add(line.getString());
        }
        drawn.add(new Tooltip(List.copyOf(lines), mouseX, mouseY));
    }

    public void blit(ResourceLocation texture, int x, int y, float uOffset, float vOffset, int width, int height,
            int textureWidth, int textureHeight) {
        // The UV offsets and texture size are ignored, so only the texture and the box it covers
        // are recorded, while the game draws just that region of the texture.
        texture(texture, x, y, width, height);
    }

    public void blitSprite(ResourceLocation sprite, int x, int y, int width, int height) {
        texture(sprite, x, y, width, height);
    }

    private void texture(ResourceLocation texture, int x, int y, int width, int height) {
        Placed placed = place(x, y, width, height);
        if (placed == null) {
            return;
        }
        float[] tint = RenderSystem.getShaderColor();
        int argb = Math.round(tint[3] * 255) << 24 | Math.round(tint[0] * 255) << 16
                | Math.round(tint[1] * 255) << 8 | Math.round(tint[2] * 255);
        drawn.add(new Texture(texture, placed.x, placed.y, placed.width, placed.height, placed.rotation, argb));
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
        Matrix4f matrix = pose.last().pose();
        Vector3f a = matrix.transformPosition(x1, y1, 0, new Vector3f());
        Vector3f b = matrix.transformPosition(x2, y2, 0, new Vector3f());
        int[] area = {Math.round(Math.min(a.x, b.x)), Math.round(Math.min(a.y, b.y)),
                Math.round(Math.max(a.x, b.x)), Math.round(Math.max(a.y, b.y))};
        int[] outer = scissors.peek();
        if (outer != null) {
            area = new int[] {Math.max(area[0], outer[0]), Math.max(area[1], outer[1]),
                    Math.min(area[2], outer[2]), Math.min(area[3], outer[3])};
        }
        scissors.push(area);
    }

    public void disableScissor() {
        if (scissors.isEmpty()) {
            throw new IllegalStateException("Scissor stack underflow");
        }
        scissors.pop();
    }

    /** Where a box drawn now lands on screen, or null when the screen edge or the scissor hides all of it. */
    private Placed place(int x, int y, int width, int height) {
        Matrix4f matrix = pose.last().pose();
        Vector3f origin = matrix.transformPosition(x, y, 0, new Vector3f());
        // Kept to three decimals, so 0.5 is not recorded as 0.49999997.
        float scale = Math.round(Math.hypot(matrix.m00(), matrix.m01()) * 1000.0D) / 1000.0F;
        float rotation = Math.round(Math.toDegrees(Math.atan2(matrix.m01(), matrix.m00())) * 1000.0D) / 1000.0F;
        int left = Math.round(origin.x);
        int top = Math.round(origin.y);
        int w = Math.round(width * scale);
        int h = Math.round(height * scale);
        int[] clip = scissors.isEmpty() ? new int[] {0, 0, guiWidth, guiHeight} : scissors.peek();
        // Rotated boxes are tested by a square around their corner that holds them at any angle.
        int reach = rotation == 0.0F ? 0 : Math.max(w, h);
        // The game issues every draw and clips it per pixel, while here a box is recorded whole
        // when any part of it may show and dropped otherwise.
        if (left + Math.max(w, reach) <= clip[0] || top + Math.max(h, reach) <= clip[1]
                || left - reach >= clip[2] || top - reach >= clip[3]) {
            return null;
        }
        return new Placed(left, top, w, h, scale, rotation);
    }

    private record Placed(int x, int y, int width, int height, float scale, float rotation) {
    }

    /** Stand-in: one thing a frame drew. */
    public sealed interface Drawn permits Text, Fill, Item, Texture, Tooltip {
    }

    public record Text(String text, int x, int y, int color, boolean shadow, float scale) implements Drawn {
    }

    public record Fill(int x1, int y1, int x2, int y2, int color) implements Drawn {
    }

    public record Item(ItemStack stack, int x, int y, float scale) implements Drawn {
    }

    public record Texture(ResourceLocation texture, int x, int y, int width, int height, float rotation, int tint)
            implements Drawn {
    }

    public record Tooltip(List<String> lines, int x, int y) implements Drawn {
    }
}
