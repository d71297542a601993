// Stand-in for Minecraft's FireworkRocketEntity: launched with its firework stack, it flies for
// its lifetime (from the stack's flight duration) and then explodes; both are heard as sounds.
package net.minecraft.world.entity.projectile;

import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.FireworkExplosion;
import net.minecraft.world.item.component.Fireworks;
import net.minecraft.world.level.Level;

public class FireworkRocketEntity extends Entity {
    private ItemStack stack = ItemStack.EMPTY;
    private int life;
    private int lifetime;

    public FireworkRocketEntity(EntityType<? extends FireworkRocketEntity> type, Level level) {
        super(type, level);
    }

    public FireworkRocketEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.FIREWORK_ROCKET, level);
        setPos(x, y, z);
        this.stack = stack.copy();
        Fireworks fireworks = stack.get(DataComponents.FIREWORKS);
        int flight = 1 + (fireworks == null ? 0 : fireworks.flightDuration());
        this.lifetime = 10 * flight + random.nextInt(6) + random.nextInt(7);
    }

    public ItemStack getItem() {
        return stack;
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) {
            return;
        }
        if (life == 0) {
            playSound(sound("entity.firework_rocket.launch"), 3.0F, 1.0F);
        }
        life++;
        // The rocket rises a fixed 0.5 blocks a tick, with no velocity and no collision checks,
        // unlike the game's accelerating flight.
        setPos(getX(), getY() + 0.5D, getZ());
        if (life > lifetime) {
            explode();
        }
    }

    private void explode() {
        Fireworks fireworks = stack.get(DataComponents.FIREWORKS);
        if (fireworks != null && !fireworks.explosions().isEmpty()) {
            boolean large = false;
            boolean twinkle = false;
            for (FireworkExplosion explosion : fireworks.explosions()) {
                large |= explosion.shape() == FireworkExplosion.Shape.LARGE_BALL;
                twinkle |= explosion.hasTwinkle();
            }
            playSound(sound(large ? "entity.firework_rocket.large_blast" : "entity.firework_rocket.blast"), 20.0F, 1.0F);
            if (twinkle) {
                playSound(sound("entity.firework_rocket.twinkle"), 20.0F, 1.0F);
            }
        }
        // No damage is dealt here, while the game's rocket with explosions hurts nearby living
        // entities.
        discard();
    }

    private static SoundEvent sound(String path) {
        return SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace(path));
    }

    @Override
    public SoundSource getSoundSource() {
        return SoundSource.AMBIENT;
    }
}
