// Stand-in for Minecraft's PoiRecord: one point of interest at a position, with its free tickets.
package net.minecraft.world.entity.ai.village.poi;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;

public class PoiRecord {
    private final BlockPos pos;
    private final Holder<PoiType> poiType;
    private int freeTickets;

    public PoiRecord(BlockPos pos, Holder<PoiType> poiType) {
        this.pos = pos.immutable();
        this.poiType = poiType;
        this.freeTickets = poiType.value().maxTickets();
    }

    public BlockPos getPos() {
        return pos;
    }

    public Holder<PoiType> getPoiType() {
        return poiType;
    }

    public boolean hasSpace() {
        return freeTickets > 0;
    }

    /**
     * No ticket is ever taken in this stub, so this stays false, while Minecraft counts acquired
     * tickets.
     */
    public boolean isOccupied() {
        return freeTickets != poiType.value().maxTickets();
    }

}
