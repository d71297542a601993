// Stand-in for Minecraft's Fireworks: a rocket's flight duration and explosions.
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

public record Fireworks(int flightDuration, List<FireworkExplosion> explosions) {
    /**
     * The explosions list has no length limit here, unlike Minecraft's codec, which rejects more
     * than 256 explosions.
     */
    public static final Codec<Fireworks> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.intRange(0, 255).optionalFieldOf("flight_duration", 0).forGetter(Fireworks::flightDuration),
            FireworkExplosion.CODEC.listOf().optionalFieldOf("explosions", List.of()).forGetter(Fireworks::explosions)
    ).apply(instance, Fireworks::new));

    public Fireworks {
        explosions = List.copyOf(explosions);
    }
}
