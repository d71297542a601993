// Stand-in for Minecraft's Bootstrap: registers the vanilla content (blocks, items, attributes,
// effects, entity types, points of interest) before anything else runs.
package net.minecraft.server;

import java.util.List;

import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

public final class Bootstrap {
    private static volatile boolean isBootstrapped;

    private Bootstrap() {
    }

    public static synchronized void bootStrap() {
        if (isBootstrapped) {
            return;
        }
        isBootstrapped = true;
        // Reading one field of each class runs its static registration.
        List.of(Blocks.AIR, Items.AIR, Attributes.MAX_HEALTH, MobEffects.POISON, EntityType.PLAYER,
                PoiTypes.MEETING);
    }
}
