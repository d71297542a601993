// Stand-in for Minecraft's SoundManager: a played sound is printed as "[sound] <id>", not heard.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    public void play(SoundInstance sound) {
        if (sound.getVolume() > 0.0F) {
            System.out.println("[sound] " + sound.getLocation());
        }
    }
}
