// Stand-in for Minecraft's NbtAccounter: the size budget for reading NBT (here never exceeded).
package net.minecraft.nbt;

public final class NbtAccounter {
    private NbtAccounter() {
    }

}
