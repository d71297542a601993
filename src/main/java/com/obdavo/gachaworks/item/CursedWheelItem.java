package com.obdavo.gachaworks.item;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Block;

/** Places the block; the block entity takes its definition from this stack. */
public class CursedWheelItem extends BlockItem {

    public CursedWheelItem(Block block, Properties properties) {
        super(block, properties);
    }
}
