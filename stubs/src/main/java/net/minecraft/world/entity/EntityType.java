// Stand-in for Minecraft's EntityType: creates and spawns entities of one kind. The vanilla types
// (player, item, firework and the common mobs with their max health) register when the class loads.
package net.minecraft.world.entity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<Player> PLAYER = register("player", null, 0.6F, 1.8F, 20);
    public static final EntityType<ItemEntity> ITEM = register("item", ItemEntity::new, 0.25F, 0.25F, 0);
    public static final EntityType<FireworkRocketEntity> FIREWORK_ROCKET = register("firework_rocket", FireworkRocketEntity::new, 0.25F, 0.25F, 0);
    public static final EntityType<Mob> ZOMBIE = mob("zombie", 0.6F, 1.95F, 20);
    public static final EntityType<Mob> HUSK = mob("husk", 0.6F, 1.95F, 20);
    public static final EntityType<Mob> DROWNED = mob("drowned", 0.6F, 1.95F, 20);
    public static final EntityType<Mob> ZOMBIE_VILLAGER = mob("zombie_villager", 0.6F, 1.95F, 20);
    public static final EntityType<Mob> SKELETON = mob("skeleton", 0.6F, 1.99F, 20);
    public static final EntityType<Mob> STRAY = mob("stray", 0.6F, 1.99F, 20);
    public static final EntityType<Mob> WITHER_SKELETON = mob("wither_skeleton", 0.7F, 2.4F, 20);
    public static final EntityType<Mob> BOGGED = mob("bogged", 0.6F, 1.99F, 16);
    public static final EntityType<Mob> SPIDER = mob("spider", 1.4F, 0.9F, 16);
    public static final EntityType<Mob> CAVE_SPIDER = mob("cave_spider", 0.7F, 0.5F, 12);
    public static final EntityType<Mob> CREEPER = mob("creeper", 0.6F, 1.7F, 20);
    public static final EntityType<Mob> ENDERMAN = mob("enderman", 0.6F, 2.9F, 40);
    public static final EntityType<Mob> WITCH = mob("witch", 0.6F, 1.95F, 26);
    public static final EntityType<Mob> VINDICATOR = mob("vindicator", 0.6F, 1.95F, 24);
    public static final EntityType<Mob> PILLAGER = mob("pillager", 0.6F, 1.95F, 24);
    public static final EntityType<Mob> EVOKER = mob("evoker", 0.6F, 1.95F, 24);
    public static final EntityType<Mob> VEX = mob("vex", 0.4F, 0.8F, 14);
    public static final EntityType<Mob> RAVAGER = mob("ravager", 1.95F, 2.2F, 100);
    public static final EntityType<Mob> BLAZE = mob("blaze", 0.6F, 1.8F, 20);
    public static final EntityType<Mob> PHANTOM = mob("phantom", 0.9F, 0.5F, 20);
    public static final EntityType<Mob> SILVERFISH = mob("silverfish", 0.4F, 0.3F, 8);
    public static final EntityType<Mob> ENDERMITE = mob("endermite", 0.4F, 0.3F, 8);
    /**
     * Slimes and magma cubes get one fixed size and health here, where Minecraft scales both with
     * each one's size.
     */
    public static final EntityType<Mob> SLIME = mob("slime", 1.04F, 1.04F, 4);
    public static final EntityType<Mob> MAGMA_CUBE = mob("magma_cube", 1.04F, 1.04F, 4);
    public static final EntityType<Mob> PIGLIN = mob("piglin", 0.6F, 1.95F, 16);
    public static final EntityType<Mob> PIGLIN_BRUTE = mob("piglin_brute", 0.6F, 1.95F, 50);
    public static final EntityType<Mob> ZOMBIFIED_PIGLIN = mob("zombified_piglin", 0.6F, 1.95F, 20);
    public static final EntityType<Mob> HOGLIN = mob("hoglin", 1.3965F, 1.4F, 40);
    public static final EntityType<Mob> ZOGLIN = mob("zoglin", 1.3965F, 1.4F, 40);
    public static final EntityType<Mob> GUARDIAN = mob("guardian", 0.85F, 0.85F, 30);
    public static final EntityType<Mob> GHAST = mob("ghast", 4.0F, 4.0F, 10);
    public static final EntityType<Mob> BREEZE = mob("breeze", 0.6F, 1.77F, 30);
    public static final EntityType<Mob> WARDEN = mob("warden", 0.9F, 2.9F, 500);
    public static final EntityType<Mob> VILLAGER = mob("villager", 0.6F, 1.95F, 20);
    public static final EntityType<Mob> IRON_GOLEM = mob("iron_golem", 1.4F, 2.7F, 100);
    public static final EntityType<Mob> PIG = mob("pig", 0.9F, 0.9F, 10);
    public static final EntityType<Mob> COW = mob("cow", 0.9F, 1.4F, 10);
    public static final EntityType<Mob> SHEEP = mob("sheep", 0.9F, 1.3F, 8);
    public static final EntityType<Mob> CHICKEN = mob("chicken", 0.4F, 0.7F, 4);

    @Nullable
    private final EntityFactory<T> factory;
    private final float width;
    private final float height;
    private final float maxHealth;

    public EntityType(@Nullable EntityFactory<T> factory, float width, float height, float maxHealth) {
        this.factory = factory;
        this.width = width;
        this.height = height;
        this.maxHealth = maxHealth;
    }

    private static <T extends Entity> EntityType<T> register(String id, @Nullable EntityFactory<T> factory,
            float width, float height, float maxHealth) {
        EntityType<T> type = new EntityType<>(factory, width, height, maxHealth);
        @SuppressWarnings("unchecked")
        MappedRegistry<EntityType<?>> registry = (MappedRegistry<EntityType<?>>) BuiltInRegistries.ENTITY_TYPE;
        registry.register(ResourceKey.create(Registries.ENTITY_TYPE, ResourceLocation.withDefaultNamespace(id)), type);
        return type;
    }

    /**
     * Every mob kind builds a plain Mob, so kinds differ here only in size and health, while
     * Minecraft gives each its own class and behaviour.
     */
    private static EntityType<Mob> mob(String id, float width, float height, float maxHealth) {
        return register(id, Mob::new, width, height, maxHealth);
    }

    public static ResourceLocation getKey(EntityType<?> type) {
        return BuiltInRegistries.ENTITY_TYPE.getKey(type);
    }

    @Nullable
    public T create(Level level) {
        return factory == null ? null : factory.create(this, level);
    }

    /** Creates the entity at the bottom centre of the position, facing a random way, and adds it. */
    @Nullable
    public T spawn(ServerLevel level, BlockPos pos, MobSpawnType reason) {
        T entity = create(level);
        if (entity == null) {
            return null;
        }
        // Only places and adds the entity: mobs get no finalizeSpawn call, unlike Minecraft, so no
        // spawn equipment or spawn-time setup runs, and no passengers are added with it.
        entity.moveTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, level.getRandom().nextFloat() * 360.0F, 0.0F);
        level.addFreshEntity(entity);
        return entity;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    /** Stand-in: the max health attribute base of this kind of living entity. */
    public float getDefaultMaxHealth() {
        return maxHealth;
    }

    public String getDescriptionId() {
        ResourceLocation id = getKey(this);
        return id == null ? "entity.unregistered" : "entity." + id.getNamespace() + "." + id.getPath();
    }

    public Component getDescription() {
        return Component.translatable(getDescriptionId());
    }

    @Override
    public String toString() {
        return getDescriptionId();
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }
}
