/*
 * Drives every saved cursed event once per server tick, reading them from the overworld's saved
 * data. For each event it first spawns the waves whose delay has passed, applying the player
 * effects and sound on the opening pass. It then re-reads the stored event, so the boss bar and
 * the end check see the waves just marked. Finished events are removed together with their bars.
 * Spawned mobs are tagged with the event and player ids, armed by equipment tier, given effects
 * and aimed at the player. Boss bars live in an in-memory map keyed by event id, apart from the
 * saved events.
 */
package com.obdavo.gachaworks.cursed;

import com.obdavo.gachaworks.data.CursedMobEffect;
import com.obdavo.gachaworks.data.CursedMobWave;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class CursedEventRunner {
    /**
     * Keys under which each spawned mob's persistent data stores the event id and the owning
     * player id.
     */
    public static final String EVENT_TAG_KEY = "cursed_event_id";
    public static final String PLAYER_TAG_KEY = "cursed_event_player";

    /**
     * Each mob gets up to 64 position tries, each at 6 to 14 blocks from the origin. A mob with no
     * valid spot after 64 tries is not spawned.
     */
    private static final int MAX_SPAWN_ATTEMPTS = 64;
    private static final double MIN_SPAWN_DISTANCE = 6.0D;
    private static final double MAX_SPAWN_DISTANCE = 14.0D;
    /**
     * Ticks an event keeps running past its latest wave delay, used by `computeEndsAt`.
     */
    private static final int TAIL_TICKS = 600;
    /**
     * Boss bars keyed by event id. The map is not saved, so it starts empty after a restart and
     * bars are rebuilt lazily by `updateBossBar`.
     */
    private static final Map<UUID, ServerBossEvent> BOSS_BARS = new HashMap<>();

    private CursedEventRunner() {
    }

    public static void tick(MinecraftServer server) {
        CursedEventSavedData data = data(server);
        // The loop runs over a snapshot, so `put` and `remove` calls made during the loop do not
        // disturb iteration.
        for (CursedEvent event : List.copyOf(data.events())) {
            spawnDueWaves(server, data, event);

            // End time and bar progress use the overworld clock, while the elapsed ticks in
            // `spawnDueWaves` use the event's own level clock.
            long now = server.overworld().getGameTime();
            // The loop variable predates the spawn step. Looking the event up again picks up the
            // wave indexes just stored. The lookup is by player and is accepted only if the event
            // id matches; otherwise, for example when an earlier event of the same player comes
            // first, the snapshot is used.
            CursedEvent current = data.forPlayer(event.playerId())
                .filter(candidate -> candidate.eventId().equals(event.eventId()))
                .orElse(event);
            updateBossBar(server, current, now);
            if (hasFinished(current, now)) {
                finish(server, data, current);
            }
        }
    }

    /**
     * An index is due when it has not spawned yet and the elapsed ticks have reached its delay.
     * Example: delays 0, 100 and 100, with index 0 spawned and 100 ticks elapsed, give {1, 2}, so
     * several waves can come due together.
     */
    public static Set<Integer> dueWaveIndexes(long elapsedTicks, List<CursedMobWave> waves, Set<Integer> spawnedWaveIndexes) {
        Set<Integer> due = new HashSet<>();
        for (int index = 0; index < waves.size(); index++) {
            if (!spawnedWaveIndexes.contains(index) && elapsedTicks >= waves.get(index).delayTicks()) {
                due.add(index);
            }
        }
        return due;
    }

    /**
     * The comparison is inclusive, so an event ending at 1000 finishes on the tick where the time
     * reads 1000.
     */
    public static boolean hasFinished(CursedEvent event, long currentGameTime) {
        return currentGameTime >= event.endsAt();
    }

    /**
     * True only on the first pass over an active event, which is the moment
     * a cursed player-effect list should be applied to the player. Events begin in payload
     * handlers or the sweep and the runner runs after game time has advanced, so that pass sees
     * one elapsed tick.
     */
    public static boolean isEventStart(long elapsedTicks) {
        return elapsedTicks <= 1L;
    }

    /**
     * Returns the first candidate the validator accepts, or empty after 64 rejected tries. The
     * validator is passed in, so the sampling itself needs no level.
     */
    public static Optional<BlockPos> findSpawnPosition(BlockPos origin, RandomSource random, PositionValidator validator) {
        for (int attempt = 0; attempt < MAX_SPAWN_ATTEMPTS; attempt++) {
            // The distance d is uniform in [6, 14). A vertical fraction v in [-1, 1) splits it
            // into height v*d and horizontal reach d*sqrt(1-v*v). Example: d = 10 and v = 0.6 give
            // dy = 6 and a horizontal length of 8. Rounding to whole blocks puts the point near d
            // rather than exactly at it.
            double distance = MIN_SPAWN_DISTANCE + random.nextDouble() * (MAX_SPAWN_DISTANCE - MIN_SPAWN_DISTANCE);
            double angle = random.nextDouble() * Math.PI * 2.0D;
            double verticalFraction = random.nextDouble() * 2.0D - 1.0D;
            double horizontalDistance = distance * Math.sqrt(Math.max(0.0D, 1.0D - verticalFraction * verticalFraction));
            int dx = (int) Math.round(Math.cos(angle) * horizontalDistance);
            int dz = (int) Math.round(Math.sin(angle) * horizontalDistance);
            int dy = (int) Math.round(verticalFraction * distance);
            BlockPos candidate = origin.offset(dx, dy, dz);
            if (validator.isValidSpawn(candidate)) {
                return Optional.of(candidate);
            }
        }
        return Optional.empty();
    }

    /**
     * The event length is the larger of the boss bar time and the latest wave delay plus 600.
     * Example: start 1000, bar 400 and delays 0 and 200 give a tail of 800 and an end of 1800; a
     * bar of 2000 would give 3000 instead. With no waves the tail is 600. The tail sum is done in
     * long.
     */
    public static long computeEndsAt(long startedAt, int bossBarTicks, List<CursedMobWave> waves) {
        int lastWaveDelayTicks = 0;
        for (CursedMobWave wave : waves) {
            lastWaveDelayTicks = Math.max(lastWaveDelayTicks, wave.delayTicks());
        }
        long waveTail = lastWaveDelayTicks + (long) TAIL_TICKS;
        return startedAt + Math.max(bossBarTicks, waveTail);
    }

    private static void spawnDueWaves(MinecraftServer server, CursedEventSavedData data, CursedEvent event) {
        // When the server has no level for this dimension, no waves or start effects happen this
        // tick. The boss bar and end check in `tick` still run.
        ServerLevel level = server.getLevel(event.dimension());
        if (level == null) {
            return;
        }

        // This is null when the player is offline. Waves still spawn; only the effects, the sound
        // and the targeting need the player.
        ServerPlayer player = server.getPlayerList().getPlayer(event.playerId());

        // On the event's very first tick, apply the cursed player-effect list and play its sound.
        long elapsedTicks = level.getGameTime() - event.startedAt();
        // The opening pass counts only while at most one tick has elapsed. A start first seen two
        // or more ticks late never applies the player effects or plays the sound.
        if (isEventStart(elapsedTicks)) {
            applyPlayerEffects(player, event.definition().playerEffects());
            if (player != null) {
                // The sound id from the definition is wrapped as a variable-range sound event and
                // played to this player.
                player.playNotifySound(SoundEvent.createVariableRangeEvent(event.definition().sound()), SoundSource.HOSTILE, 1.0F, 1.0F);
            }
        }

        List<CursedMobWave> waves = event.definition().waves();
        Set<Integer> due = dueWaveIndexes(elapsedTicks, waves, event.spawnedWaveIndexes());
        // With nothing due, the method returns before `put`, so quiet ticks never mark the saved
        // data dirty.
        if (due.isEmpty()) {
            return;
        }

        CursedEvent updated = event;
        // Every due wave spawns around the event's origin, and each index is marked on an
        // accumulating copy that is stored once at the end. A wave counts as spawned even if none
        // of its mobs found a position, so it is never retried.
        for (int waveIndex : due) {
            spawnWave(level, player, event, waves.get(waveIndex));
            updated = updated.withWaveSpawned(waveIndex);
        }
        data.put(updated);
    }

    private static void applyPlayerEffects(ServerPlayer player, List<CursedMobEffect> effects) {
        // Dead or offline players receive nothing. Because this runs only on the opening pass, the
        // effects are not applied later.
        if (player == null || !player.isAlive()) {
            return;
        }
        for (CursedMobEffect effect : effects) {
            toMobEffectInstance(effect).ifPresent(player::addEffect);
        }
    }

    private static void spawnWave(ServerLevel level, ServerPlayer player, CursedEvent event, CursedMobWave wave) {
        // The entity registry answers an unknown id with its default type, so the lookup is made
        // by getOptional, which leaves an unknown id empty and the wave skipped.
        EntityType<?> entityType = BuiltInRegistries.ENTITY_TYPE.getOptional(wave.entity()).orElse(null);
        if (entityType == null) {
            return;
        }

        // Each mob searches for its own position. A mob with no valid position is dropped, so a
        // wave can spawn fewer than `count` mobs.
        for (int i = 0; i < wave.count(); i++) {
            Optional<BlockPos> position = findSpawnPosition(event.origin(), level.getRandom(),
                candidate -> isValidSpawn(level, candidate));
            if (position.isEmpty()) {
                continue;
            }

            // A null result or an entity that is not a Mob fails the pattern match, so that entity
            // is neither tagged, equipped, given effects nor aimed.
            if (entityType.spawn(level, position.get(), MobSpawnType.EVENT) instanceof Mob mob) {
                tagEntity(mob, event);
                applyEquipment(mob, wave.equipmentTier());
                applyEffects(mob, wave.effects());
                // A mob gets the player as its target only if the player is alive at spawn time.
                if (player != null && player.isAlive()) {
                    mob.setTarget(player);
                }
            }
        }
    }

    /**
     * A position needs a loaded chunk, air at the position and above it, and a non-air block
     * below, which leaves standing room two blocks tall. The loaded check comes first, so block
     * states are only read in loaded chunks.
     */
    private static boolean isValidSpawn(ServerLevel level, BlockPos candidate) {
        if (!level.hasChunkAt(candidate) || !level.isLoaded(candidate)) {
            return false;
        }
        return level.getBlockState(candidate).isAir()
            && level.getBlockState(candidate.above()).isAir()
            && !level.getBlockState(candidate.below()).isAir();
    }

    private static void tagEntity(Mob mob, CursedEvent event) {
        // The ids are kept in the mob's own persistent data, so they stay with the mob apart from
        // the saved event record.
        mob.getPersistentData().putUUID(EVENT_TAG_KEY, event.eventId());
        mob.getPersistentData().putUUID(PLAYER_TAG_KEY, event.playerId());
    }

    /**
     * equipment-tier is a coarse advisory knob; tier >= 1 grants a sword scaled
     * by tier (wooden for 1, stone 2, iron 3, diamond 4+), tier 0 grants nothing.
     */
    private static void applyEquipment(Mob mob, int equipmentTier) {
        if (equipmentTier <= 0) {
            return;
        }
        // `Math.min` caps tiers above 4, so for example tier 7 also gets a diamond sword.
        ItemStack weapon = switch (Math.min(equipmentTier, 4)) {
            case 1 -> new ItemStack(Items.WOODEN_SWORD);
            case 2 -> new ItemStack(Items.STONE_SWORD);
            case 3 -> new ItemStack(Items.IRON_SWORD);
            default -> new ItemStack(Items.DIAMOND_SWORD);
        };
        // This replaces whatever the mob spawned holding in its main hand.
        mob.setItemSlot(EquipmentSlot.MAINHAND, weapon);
    }

    private static void applyEffects(Mob mob, List<CursedMobEffect> effects) {
        for (CursedMobEffect effect : effects) {
            toMobEffectInstance(effect).ifPresent(mob::addEffect);
        }
    }

    /**
     * Resolves a data-driven effect id against the live registry and builds the
     * instance. Unknown effect ids are skipped.
     */
    private static Optional<MobEffectInstance> toMobEffectInstance(CursedMobEffect effect) {
        MobEffect resolved = BuiltInRegistries.MOB_EFFECT.get(effect.effect());
        if (resolved == null) {
            return Optional.empty();
        }
        // The instance constructor takes a holder, so the resolved effect is wrapped as one.
        Holder<MobEffect> holder = BuiltInRegistries.MOB_EFFECT.wrapAsHolder(resolved);
        return Optional.of(new MobEffectInstance(holder, effect.duration(), effect.amplifier(),
            effect.ambient(), effect.showParticles(), effect.showIcon()));
    }

    private static void updateBossBar(MinecraftServer server, CursedEvent event, long now) {
        int bossBarTicks = event.definition().bossBarTicks();
        // A bar time of zero or less means no bar. Any existing bar for this event is removed on
        // each tick.
        if (bossBarTicks <= 0) {
            removeBossBar(event.eventId());
            return;
        }

        ServerPlayer player = server.getPlayerList().getPlayer(event.playerId());
        // An offline or dead player has the bar dropped; `computeIfAbsent` recreates it on a later
        // tick once the player is back and alive.
        if (player == null || !player.isAlive()) {
            removeBossBar(event.eventId());
            return;
        }

        // The bar is created lazily. The player is added on every tick (adding is idempotent), so a
        // player who logged in again, a new player object, sees the bar too. The map lives only in
        // memory, so after a restart the bars are rebuilt from the saved events.
        ServerBossEvent bossEvent = BOSS_BARS.computeIfAbsent(event.eventId(), id ->
            new ServerBossEvent(event.definition().title(), BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.NOTCHED_10));
        bossEvent.addPlayer(player);

        // Progress is the remaining ticks divided by `bossBarTicks`, clamped to [0, 1]. Example: a
        // bar of 400 with 200 ticks left shows 0.5. When `endsAt` lies further out than the bar
        // length, the bar stays full until the last `bossBarTicks` ticks.
        long remaining = Math.max(0L, event.endsAt() - now);
        float progress = (float) Math.min(1.0D, Math.max(0.0D, remaining / (double) bossBarTicks));
        bossEvent.setProgress(progress);
    }

    private static void finish(MinecraftServer server, CursedEventSavedData data, CursedEvent event) {
        // The bar goes first, so its players are detached before the saved record disappears.
        removeBossBar(event.eventId());
        data.remove(event.eventId());
    }

    private static void removeBossBar(UUID eventId) {
        ServerBossEvent bossEvent = BOSS_BARS.remove(eventId);
        if (bossEvent != null) {
            bossEvent.removeAllPlayers();
        }
    }

    private static CursedEventSavedData data(MinecraftServer server) {
        // The data lives in the overworld's storage whatever the event's dimension, and it is
        // created empty when no file exists yet.
        return server.overworld().getDataStorage().computeIfAbsent(CursedEventSavedData.FACTORY,
            CursedEventSavedData.FILE_NAME);
    }

    /**
     * Separates the sampling in `findSpawnPosition` from any level. The runner supplies
     * `isValidSpawn` as the validator.
     */
    public interface PositionValidator {
        boolean isValidSpawn(BlockPos candidate);
    }
}
