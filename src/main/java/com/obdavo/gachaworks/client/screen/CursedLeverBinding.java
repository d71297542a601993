/*
 * Maps lever input to actions: only a committed drag sends a continue request, and Enter, keypad
 * Enter and Space count as pull keys.
 */
package com.obdavo.gachaworks.client.screen;

import com.obdavo.gachaworks.client.animation.CursedLeverDrag;

import org.lwjgl.glfw.GLFW;

public final class CursedLeverBinding {
    private CursedLeverBinding() { }

    public static CursedLeverAction forResult(CursedLeverDrag.Result result) {
        return result == CursedLeverDrag.Result.COMMIT
                ? CursedLeverAction.SEND_CONTINUE : CursedLeverAction.NOTHING;
    }

    public static boolean isPullKey(int keyCode) {
        return keyCode == GLFW.GLFW_KEY_ENTER
                || keyCode == GLFW.GLFW_KEY_KP_ENTER
                || keyCode == GLFW.GLFW_KEY_SPACE;
    }
}
