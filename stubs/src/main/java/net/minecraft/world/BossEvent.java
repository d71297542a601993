// Stand-in for Minecraft's BossEvent: a boss bar's id, name, progress, colour and style.
package net.minecraft.world;

import java.util.UUID;

import net.minecraft.network.chat.Component;

/**
 * Lacks the darken-screen, boss-music and world-fog flags the game's boss event carries.
 */
public abstract class BossEvent {
    private final UUID id;
    protected Component name;
    protected float progress = 1.0F;
    protected BossBarColor color;
    protected BossBarOverlay overlay;

    public BossEvent(UUID id, Component name, BossBarColor color, BossBarOverlay overlay) {
        this.id = id;
        this.name = name;
        this.color = color;
        this.overlay = overlay;
    }

    public UUID getId() {
        return id;
    }

    public Component getName() {
        return name;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public BossBarColor getColor() {
        return color;
    }

    public void setColor(BossBarColor color) {
        this.color = color;
    }

    /**
     * Only names here; the game's colours also carry a chat formatting.
     */
    public enum BossBarColor {
        PINK("pink"), BLUE("blue"), RED("red"), GREEN("green"), YELLOW("yellow"), PURPLE("purple"), WHITE("white");

        private final String name;

        BossBarColor(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public enum BossBarOverlay {
        PROGRESS("progress", 100), NOTCHED_6("notched_6", 6), NOTCHED_10("notched_10", 10),
        NOTCHED_12("notched_12", 12), NOTCHED_20("notched_20", 20);

        private final String name;
        private final int steps;

        BossBarOverlay(String name, int steps) {
            this.name = name;
            this.steps = steps;
        }

        public String getName() {
            return name;
        }

        /** Stand-in: how many visible steps the bar has (notches, or whole percents). */
        public int steps() {
            return steps;
        }
    }
}
