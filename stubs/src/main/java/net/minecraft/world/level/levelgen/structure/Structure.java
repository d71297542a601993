// Stand-in for Minecraft's Structure: a kind of generated structure (e.g. minecraft:village_plains).
// Its id is its key in the Registries.STRUCTURE registry the host provides.
package net.minecraft.world.level.levelgen.structure;

public class Structure {
    public Structure() {
    }
}
