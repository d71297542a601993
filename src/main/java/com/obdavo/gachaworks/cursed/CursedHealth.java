/*
 * Charges a player a share of their maximum health as damage of the custom blood price type and,
 * if they survive, lowers their maximum health with a transient attribute modifier under one fixed
 * id. pay drives this. It computes the damage from the current maximum, hurts the player, checks
 * they are still alive, and only then applies the modifier with the same fraction. The removal and
 * lookup helpers use that same id, so applying the modifier again updates the existing one rather
 * than adding a second.
 */
package com.obdavo.gachaworks.cursed;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public final class CursedHealth {
    public static final ResourceLocation MAX_HEALTH_MODIFIER =
        ResourceLocation.fromNamespaceAndPath("gachaworks", "cursed_slot_health");
    public static final ResourceKey<DamageType> BLOOD_PRICE = ResourceKey.create(
        Registries.DAMAGE_TYPE,
        ResourceLocation.fromNamespaceAndPath("gachaworks", "blood_price")
    );

    private CursedHealth() {
    }

    /**
     * A negative fraction is clamped to zero damage; for example, maximum health 20 with fraction
     * 0.25 gives 5 damage.
     */
    public static float paymentDamage(float maxHealth, double fraction) {
        return Math.max(0.0F, (float) (maxHealth * fraction));
    }

    /**
     * ADD_MULTIPLIED_TOTAL multiplies the total by (1 + amount), so the fraction is negated; 0.25
     * gives -0.25 and turns 20 maximum into 15. Fractions of 1 or more are capped just below 1,
     * which leaves a tiny positive maximum instead of zero.
     */
    public static double modifierAmount(double fraction) {
        return -Math.min(fraction, 0.9999999999D);
    }

    public static void applyModifier(AttributeInstance maxHealth, double fraction) {
        maxHealth.addOrUpdateTransientModifier(new AttributeModifier(
            MAX_HEALTH_MODIFIER,
            modifierAmount(fraction),
            AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL
        ));
    }

    public static void removeModifier(AttributeInstance maxHealth) {
        maxHealth.removeModifier(MAX_HEALTH_MODIFIER);
    }

    public static void removeModifier(ServerPlayer player) {
        AttributeInstance maxHealth = player.getAttribute(Attributes.MAX_HEALTH);
        if (maxHealth != null) {
            removeModifier(maxHealth);
        }
    }

    public static boolean hasModifier(ServerPlayer player) {
        AttributeInstance maxHealth = player.getAttribute(Attributes.MAX_HEALTH);
        return maxHealth != null && maxHealth.hasModifier(MAX_HEALTH_MODIFIER);
    }

    public static boolean pay(ServerPlayer player, double fraction) {
        // The damage uses the maximum as it stands before this call's modifier is applied.
        float amount = paymentDamage(player.getMaxHealth(), fraction);
        player.hurt(player.damageSources().source(BLOOD_PRICE), amount);
        // A player killed by the payment gets no modifier, and the caller sees false.
        if (!player.isAlive()) {
            return false;
        }

        AttributeInstance maxHealth = player.getAttribute(Attributes.MAX_HEALTH);
        if (maxHealth != null) {
            applyModifier(maxHealth, fraction);
        }
        return true;
    }
}
