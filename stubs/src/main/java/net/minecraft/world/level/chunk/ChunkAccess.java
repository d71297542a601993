// Stand-in for Minecraft's ChunkAccess: a chunk's position, blocks and structure starts.
package net.minecraft.world.level.chunk;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public abstract class ChunkAccess implements BlockGetter {
    protected final ChunkPos chunkPos;
    /**
     * Insertion-ordered in this stub, so getAllStarts iterates in the order starts were set;
     * Minecraft uses a hash map with no such order.
     */
    private final Map<Structure, StructureStart> structureStarts = new LinkedHashMap<>();
    private boolean unsaved;

    protected ChunkAccess(ChunkPos chunkPos) {
        this.chunkPos = chunkPos;
    }

    public ChunkPos getPos() {
        return chunkPos;
    }

    @Nullable
    public abstract BlockState setBlockState(BlockPos pos, BlockState state, boolean movedByPiston);

    public Map<Structure, StructureStart> getAllStarts() {
        return Collections.unmodifiableMap(structureStarts);
    }

    public void setStartForStructure(Structure structure, StructureStart start) {
        structureStarts.put(structure, start);
        unsaved = true;
    }

    public void setUnsaved(boolean unsaved) {
        this.unsaved = unsaved;
    }
}
