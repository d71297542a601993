// Stand-in for Minecraft's FireworkExplosion: one burst of a firework rocket.
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntList;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;

public record FireworkExplosion(Shape shape, IntList colors, IntList fadeColors, boolean hasTrail, boolean hasTwinkle) {
    private static final Codec<IntList> COLOR_LIST = Codec.INT.listOf().xmap(IntArrayList::new, list -> list);
    public static final Codec<FireworkExplosion> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Shape.CODEC.fieldOf("shape").forGetter(FireworkExplosion::shape),
            COLOR_LIST.optionalFieldOf("colors", IntList.of()).forGetter(FireworkExplosion::colors),
            COLOR_LIST.optionalFieldOf("fade_colors", IntList.of()).forGetter(FireworkExplosion::fadeColors),
            Codec.BOOL.optionalFieldOf("has_trail", false).forGetter(FireworkExplosion::hasTrail),
            Codec.BOOL.optionalFieldOf("has_twinkle", false).forGetter(FireworkExplosion::hasTwinkle)
    ).apply(instance, FireworkExplosion::new));

    public enum Shape implements StringRepresentable {
        SMALL_BALL,
        LARGE_BALL,
        STAR,
        CREEPER,
        BURST;

        public static final Codec<Shape> CODEC = StringRepresentable.fromEnum(Shape::values);

        @Override
        public String getSerializedName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }
}
