// Stand-in for Minecraft's Attributes: the vanilla attributes entities here use, registered when
// the class loads.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class Attributes {
    /**
     * Only these four are registered here, far fewer than in Minecraft, so saved attribute ids
     * beyond them are skipped on load.
     */
    public static final Holder<Attribute> ARMOR = register("generic.armor", 0.0D, 0.0D, 30.0D);
    public static final Holder<Attribute> ATTACK_DAMAGE = register("generic.attack_damage", 2.0D, 0.0D, 2048.0D);
    public static final Holder<Attribute> MAX_HEALTH = register("generic.max_health", 20.0D, 1.0D, 1024.0D);
    public static final Holder<Attribute> MOVEMENT_SPEED = register("generic.movement_speed", 0.7D, 0.0D, 1024.0D);

    private Attributes() {
    }

    private static Holder<Attribute> register(String id, double defaultValue, double min, double max) {
        Attribute attribute = new Attribute("attribute.name." + id, defaultValue, min, max);
        return ((MappedRegistry<Attribute>) BuiltInRegistries.ATTRIBUTE).register(
                ResourceKey.create(Registries.ATTRIBUTE, ResourceLocation.withDefaultNamespace(id)), attribute);
    }
}
