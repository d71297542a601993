/*
 * Computes the screen rectangles of the cursed slot cabinet by scaling a fixed 320 by 320 logical
 * design to the GUI size and centring it. of picks one scale, turns each logical rectangle into
 * screen pixels through rect, and returns them with the scale and panel origin. Rect gives hit
 * testing and overlap checks on those results.
 */
package com.obdavo.gachaworks.client.screen;

import java.util.List;

public record CursedSlotLayout(
        float scale,
        int panelLeft,
        int panelTop,
        CursedSlotLayout.Rect cabinet,
        List<CursedSlotLayout.Rect> reelWindows,
        CursedSlotLayout.Rect leverTrack,
        CursedSlotLayout.Rect leverHandle,
        CursedSlotLayout.Rect cashOut,
        CursedSlotLayout.Rect help,
        CursedSlotLayout.Rect pot,
        CursedSlotLayout.Rect round,
        CursedSlotLayout.Rect risk) {

    public static final int LOGICAL_WIDTH = 320;
    public static final int LOGICAL_HEIGHT = 320;
    public static final int REEL_WIDTH = 64;
    public static final int REEL_HEIGHT = 105;

    public static CursedSlotLayout of(int guiWidth, int guiHeight) {
        // Fits the design inside the GUI less a 12 px margin on each side, capped at 1.35; for a
        // 480 by 270 GUI the candidates are 456/320 = 1.425 and 246/320 ≈ 0.769, so the scale is
        // 0.769. At 24 px or less the scale is zero or negative, and rect then keeps every size at
        // least 1.
        float scale = Math.min(1.35f, Math.min((guiWidth - 24f) / LOGICAL_WIDTH,
                (guiHeight - 24f) / LOGICAL_HEIGHT));
        int actualWidth = Math.round(LOGICAL_WIDTH * scale);
        int actualHeight = Math.round(LOGICAL_HEIGHT * scale);
        // With scale 0.769 the panel is 246 px square, so left = (480 - 246) / 2 = 117 and top =
        // (270 - 246) / 2 = 12.
        int left = (guiWidth - actualWidth) / 2;
        int top = (guiHeight - actualHeight) / 2;
        Rect cabinet = rect(left, top, 0, 0, LOGICAL_WIDTH, LOGICAL_HEIGHT, scale);
        // The three reel windows share logical y 89 and are spaced 77 logical px apart.
        List<Rect> reels = List.of(
                rect(left, top, 29, 89, REEL_WIDTH, REEL_HEIGHT, scale),
                rect(left, top, 106, 89, REEL_WIDTH, REEL_HEIGHT, scale),
                rect(left, top, 183, 89, REEL_WIDTH, REEL_HEIGHT, scale));
        Rect leverTrack = rect(left, top, 264, 77, 48, 205, scale);
        Rect leverHandle = rect(left, top, 270, 69, 36, 36, scale);
        Rect cashOut = rect(left, top, 204, 245, 34, 31, scale);
        Rect help = rect(left, top, 241, 245, 20, 31, scale);
        Rect pot = rect(left, top, 55, 245, 133, 31, scale);
        Rect round = rect(left, top, 38, 208, 56, 26, scale);
        Rect risk = rect(left, top, 184, 208, 56, 26, scale);
        return new CursedSlotLayout(scale, left, top, cabinet, reels, leverTrack,
                leverHandle, cashOut, help, pot, round, risk);
    }

    private static Rect rect(int left, int top, int x, int y, int width, int height,
                             float scale) {
        // Position and size are rounded separately, so a scaled right edge can differ by a pixel
        // from a scaled logical edge, and sizes never drop below 1.
        return new Rect(left + Math.round(x * scale), top + Math.round(y * scale),
                Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)));
    }

    public record Rect(int x, int y, int width, int height) {
        public boolean contains(double mouseX, double mouseY) {
            // Half-open: the right and bottom edges lie outside.
            return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
        }
        public boolean intersects(Rect other) {
            // Strict comparisons mean rectangles that only touch at an edge do not intersect.
            return x < other.x + other.width && x + width > other.x
                    && y < other.y + other.height && y + height > other.y;
        }
        /**
         * Integer division rounds an odd width's centre down.
         */
        public int centerX() { return x + width / 2; }
        public int centerY() { return y + height / 2; }
    }
}
