// Stand-in for Minecraft's MobEffects: every vanilla status effect, registered when the class
// loads. Speed, slowness, strength, weakness and health boost change attributes; poison, wither
// and regeneration act periodically; instant health and damage act once.
package net.minecraft.world.effect;

import java.util.function.IntUnaryOperator;

import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public final class MobEffects {
    public static final Holder<MobEffect> MOVEMENT_SPEED = register("speed", new MobEffect(MobEffectCategory.BENEFICIAL, 3402751)
            .addAttributeModifier(Attributes.MOVEMENT_SPEED, id("effect.speed"), 0.2D, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    public static final Holder<MobEffect> MOVEMENT_SLOWDOWN = register("slowness", new MobEffect(MobEffectCategory.HARMFUL, 9154528)
            .addAttributeModifier(Attributes.MOVEMENT_SPEED, id("effect.slowness"), -0.15D, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    public static final Holder<MobEffect> DIG_SPEED = plain("haste", MobEffectCategory.BENEFICIAL, 14270531);
    public static final Holder<MobEffect> DIG_SLOWDOWN = plain("mining_fatigue", MobEffectCategory.HARMFUL, 4866583);
    public static final Holder<MobEffect> DAMAGE_BOOST = register("strength", new MobEffect(MobEffectCategory.BENEFICIAL, 16762624)
            .addAttributeModifier(Attributes.ATTACK_DAMAGE, id("effect.strength"), 3.0D, AttributeModifier.Operation.ADD_VALUE));
    /**
     * Heals every entity, while in Minecraft instant health damages undead and instant damage
     * heals them; neither action here does that.
     */
    public static final Holder<MobEffect> HEAL = register("instant_health", new Acting(MobEffectCategory.BENEFICIAL, 16262179, amplifier -> 0,
            (entity, amplifier) -> entity.heal(Math.max(4 << amplifier, 0))));
    public static final Holder<MobEffect> HARM = register("instant_damage", new Acting(MobEffectCategory.HARMFUL, 11101546, amplifier -> 0,
            (entity, amplifier) -> entity.hurt(entity.damageSources().magic(), 6 << amplifier)));
    public static final Holder<MobEffect> JUMP = plain("jump_boost", MobEffectCategory.BENEFICIAL, 16646020);
    public static final Holder<MobEffect> CONFUSION = plain("nausea", MobEffectCategory.HARMFUL, 5578058);
    public static final Holder<MobEffect> REGENERATION = register("regeneration", new Acting(MobEffectCategory.BENEFICIAL, 13458603,
            amplifier -> Math.max(1, 50 >> amplifier), (entity, amplifier) -> {
                if (entity.getHealth() < entity.getMaxHealth()) {
                    entity.heal(1.0F);
                }
            }));
    public static final Holder<MobEffect> DAMAGE_RESISTANCE = plain("resistance", MobEffectCategory.BENEFICIAL, 9520880);
    public static final Holder<MobEffect> FIRE_RESISTANCE = plain("fire_resistance", MobEffectCategory.BENEFICIAL, 16750848);
    public static final Holder<MobEffect> WATER_BREATHING = plain("water_breathing", MobEffectCategory.BENEFICIAL, 10017472);
    public static final Holder<MobEffect> INVISIBILITY = plain("invisibility", MobEffectCategory.BENEFICIAL, 16185078);
    public static final Holder<MobEffect> BLINDNESS = plain("blindness", MobEffectCategory.HARMFUL, 2039587);
    public static final Holder<MobEffect> NIGHT_VISION = plain("night_vision", MobEffectCategory.BENEFICIAL, 12779366);
    public static final Holder<MobEffect> HUNGER = plain("hunger", MobEffectCategory.HARMFUL, 5797459);
    public static final Holder<MobEffect> WEAKNESS = register("weakness", new MobEffect(MobEffectCategory.HARMFUL, 4738376)
            .addAttributeModifier(Attributes.ATTACK_DAMAGE, id("effect.weakness"), -4.0D, AttributeModifier.Operation.ADD_VALUE));
    public static final Holder<MobEffect> POISON = register("poison", new Acting(MobEffectCategory.HARMFUL, 8889187,
            amplifier -> Math.max(1, 25 >> amplifier), (entity, amplifier) -> {
                if (entity.getHealth() > 1.0F) {
                    entity.hurt(entity.damageSources().magic(), 1.0F);
                }
            }));
    public static final Holder<MobEffect> WITHER = register("wither", new Acting(MobEffectCategory.HARMFUL, 7561558,
            amplifier -> Math.max(1, 40 >> amplifier), (entity, amplifier) -> entity.hurt(entity.damageSources().wither(), 1.0F)));
    public static final Holder<MobEffect> HEALTH_BOOST = register("health_boost", new MobEffect(MobEffectCategory.BENEFICIAL, 16284963)
            .addAttributeModifier(Attributes.MAX_HEALTH, id("effect.health_boost"), 4.0D, AttributeModifier.Operation.ADD_VALUE));
    public static final Holder<MobEffect> ABSORPTION = plain("absorption", MobEffectCategory.BENEFICIAL, 2445989);
    public static final Holder<MobEffect> SATURATION = plain("saturation", MobEffectCategory.BENEFICIAL, 16262179);
    public static final Holder<MobEffect> GLOWING = plain("glowing", MobEffectCategory.NEUTRAL, 9740385);
    public static final Holder<MobEffect> LEVITATION = plain("levitation", MobEffectCategory.HARMFUL, 13565951);
    public static final Holder<MobEffect> LUCK = plain("luck", MobEffectCategory.BENEFICIAL, 5882118);
    public static final Holder<MobEffect> UNLUCK = plain("unluck", MobEffectCategory.HARMFUL, 12624973);
    public static final Holder<MobEffect> SLOW_FALLING = plain("slow_falling", MobEffectCategory.BENEFICIAL, 15978425);
    public static final Holder<MobEffect> CONDUIT_POWER = plain("conduit_power", MobEffectCategory.BENEFICIAL, 1950417);
    public static final Holder<MobEffect> DOLPHINS_GRACE = plain("dolphins_grace", MobEffectCategory.BENEFICIAL, 8954814);
    public static final Holder<MobEffect> BAD_OMEN = plain("bad_omen", MobEffectCategory.NEUTRAL, 745784);
    public static final Holder<MobEffect> HERO_OF_THE_VILLAGE = plain("hero_of_the_village", MobEffectCategory.BENEFICIAL, 4521796);
    public static final Holder<MobEffect> DARKNESS = plain("darkness", MobEffectCategory.HARMFUL, 2696993);
    public static final Holder<MobEffect> TRIAL_OMEN = plain("trial_omen", MobEffectCategory.NEUTRAL, 1484454);
    public static final Holder<MobEffect> RAID_OMEN = plain("raid_omen", MobEffectCategory.NEUTRAL, 14565464);
    public static final Holder<MobEffect> WIND_CHARGED = plain("wind_charged", MobEffectCategory.HARMFUL, 12438015);
    public static final Holder<MobEffect> WEAVING = plain("weaving", MobEffectCategory.HARMFUL, 7891290);
    public static final Holder<MobEffect> OOZING = plain("oozing", MobEffectCategory.HARMFUL, 10092451);
    public static final Holder<MobEffect> INFESTED = plain("infested", MobEffectCategory.HARMFUL, 9214860);

    private MobEffects() {
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.withDefaultNamespace(path);
    }

    /**
     * Effects built here have no attribute modifiers and no tick action, though in Minecraft
     * several do: haste and mining fatigue change attack speed, luck and unluck change luck,
     * absorption raises max absorption, and hunger and saturation act on food.
     */
    private static Holder<MobEffect> plain(String id, MobEffectCategory category, int color) {
        return register(id, new MobEffect(category, color));
    }

    private static Holder<MobEffect> register(String id, MobEffect effect) {
        return ((MappedRegistry<MobEffect>) BuiltInRegistries.MOB_EFFECT).register(
                ResourceKey.create(Registries.MOB_EFFECT, ResourceLocation.withDefaultNamespace(id)), effect);
    }

    /** An effect that acts on the entity every interval ticks (0: once, instantly). */
    private static final class Acting extends MobEffect {
        private final IntUnaryOperator interval;
        private final Action action;

        Acting(MobEffectCategory category, int color, IntUnaryOperator interval, Action action) {
            super(category, color);
            this.interval = interval;
            this.action = action;
        }

        @Override
        public boolean isInstantenous() {
            return interval.applyAsInt(0) == 0;
        }

        @Override
        public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
            return duration % interval.applyAsInt(amplifier) == 0;
        }

        @Override
        public boolean applyEffectTick(LivingEntity entity, int amplifier) {
            action.apply(entity, amplifier);
            return true;
        }
    }

    @FunctionalInterface
    private interface Action {
        void apply(LivingEntity entity, int amplifier);
    }
}
