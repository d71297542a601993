// Stand-in for Minecraft's StructureStart: one generated structure and the chunk it starts in.
package net.minecraft.world.level.levelgen.structure;

import javax.annotation.Nullable;

import net.minecraft.world.level.ChunkPos;

public class StructureStart {
    public static final StructureStart INVALID_START = new StructureStart(null, new ChunkPos(0, 0));

    @Nullable
    private final Structure structure;
    private final ChunkPos chunkPos;

    public StructureStart(@Nullable Structure structure, ChunkPos chunkPos) {
        this.structure = structure;
        this.chunkPos = chunkPos;
    }

    public ChunkPos getChunkPos() {
        return chunkPos;
    }

    /**
     * Valid here whenever a structure is set; Minecraft checks for pieces instead.
     */
    public boolean isValid() {
        return structure != null;
    }
}
