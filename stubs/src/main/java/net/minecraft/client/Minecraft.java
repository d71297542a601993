// Stand-in for Minecraft's client: the one instance with its player, level, connection, font, open screen and
// sounds; the host drives it (tasks, frames, mouse and keys) through the stand-in members marked below.
package net.minecraft.client;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.annotation.Nullable;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.sounds.SoundManager;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    @Nullable
    public LocalPlayer player;
    @Nullable
    public ClientLevel level;
    @Nullable
    public Screen screen;
    public final Font font = new Font();
    private final SoundManager soundManager = new SoundManager();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    @Nullable
    private ClientPacketListener connection;
    /** Stand-in: the GUI-scaled window size screens are laid out in (1280x720 at GUI scale 3). */
    private int guiWidth = 427;
    private int guiHeight = 240;
    /** Stand-in: where the mouse is, in GUI coordinates, and whether its left button is down. */
    private double mouseX = -1.0D;
    private double mouseY = -1.0D;
    private boolean mouseDown;
    @Nullable
    private GuiGraphics lastFrame;

    private Minecraft() {
    }

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    @Nullable
    public ClientPacketListener getConnection() {
        return connection;
    }

    /** Stand-in: the host joins (a listener) or leaves (null) a world. */
    public void setConnection(@Nullable ClientPacketListener connection) {
        this.connection = connection;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    /** Closes the open screen (removed) and opens the new one (init with the GUI size); null closes. */
    public void setScreen(@Nullable Screen newScreen) {
        Screen old = screen;
        if (old != null && old != newScreen) {
            old.removed();
        }
        screen = newScreen;
        if (newScreen != null) {
            System.out.println("[screen] opened " + newScreen.getTitle().getString());
            newScreen.init(this, guiWidth, guiHeight);
        } else if (old != null) {
            System.out.println("[screen] closed");
        }
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    // ---- stand-in members the host and console drive the client with ----

    /** Runs the tasks handed to execute, in order, on the calling (client) thread. */
    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
    }

    /** One client tick: queued tasks, then the open screen's tick. */
    public void tick() {
        runTasks();
        if (screen != null) {
            screen.tick();
        }
    }

    /** Renders the open screen into a new frame at the current mouse position and keeps it as the last frame. */
    @Nullable
    public GuiGraphics renderFrame(float partialTick) {
        if (screen == null) {
            lastFrame = null;
            return null;
        }
        GuiGraphics graphics = new GuiGraphics(guiWidth, guiHeight);
        screen.render(graphics, (int) mouseX, (int) mouseY, partialTick);
        lastFrame = graphics;
        return graphics;
    }

    @Nullable
    public GuiGraphics lastFrame() {
        return lastFrame;
    }

    public int guiWidth() {
        return guiWidth;
    }

    public int guiHeight() {
        return guiHeight;
    }

    public double mouseX() {
        return mouseX;
    }

    public double mouseY() {
        return mouseY;
    }

    /** Left button down at a point: the open screen gets mouseClicked. */
    public boolean mousePress(double x, double y) {
        mouseX = x;
        mouseY = y;
        mouseDown = true;
        return screen != null && screen.mouseClicked(x, y, 0);
    }

    /** The mouse moves to another point; with the left button down the open screen gets mouseDragged. */
    public boolean mouseMove(double x, double y) {
        double dragX = x - mouseX;
        double dragY = y - mouseY;
        mouseX = x;
        mouseY = y;
        return mouseDown && (dragX != 0 || dragY != 0) && screen != null && screen.mouseDragged(x, y, 0, dragX, dragY);
    }

    /** Left button up at a point: the open screen gets mouseReleased. */
    public boolean mouseRelease(double x, double y) {
        mouseMove(x, y);
        mouseDown = false;
        return screen != null && screen.mouseReleased(x, y, 0);
    }

    /** A key (a GLFW key code) is pressed while the screen is open. */
    public boolean keyPress(int keyCode) {
        return screen != null && screen.keyPressed(keyCode, 0, 0);
    }
}
