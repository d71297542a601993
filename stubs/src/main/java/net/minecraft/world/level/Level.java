// Stand-in for Minecraft's Level: one dimension's blocks (in chunks), block entities, entities,
// game time and random. Chunks not yet loaded are generated as a superflat floor (bedrock at
// y=-64, dirt at -63 and -62, grass at -61) when first read or written.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_end"));
    private static final int MAX_UPDATE_DEPTH = 512;

    public final RandomSource random = RandomSource.create();
    public final boolean isClientSide;
    private final ResourceKey<Level> dimension;
    @Nullable
    private final RegistryAccess registryAccess;
    private final Map<Long, LevelChunk> chunks = new LinkedHashMap<>();
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final List<BlockEntity> freshBlockEntities = new ArrayList<>();
    protected long gameTime;
    protected long dayTime;
    @Nullable
    private DamageSources damageSources;
    @Nullable
    private RegistryAccess damageSourcesFor;

    protected Level(ResourceKey<Level> dimension, @Nullable RegistryAccess registryAccess, boolean isClientSide) {
        this.dimension = dimension;
        this.registryAccess = registryAccess;
        this.isClientSide = isClientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    @Override
    public boolean isClientSide() {
        return isClientSide;
    }

    @Override
    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    @Nullable
    @Override
    public MinecraftServer getServer() {
        // Always null here, even on a server-side level, unlike Minecraft, where a server level
        // returns its server.
        return null;
    }

    @Override
    public RandomSource getRandom() {
        return random;
    }

    @Override
    public long getGameTime() {
        return gameTime;
    }

    public long getDayTime() {
        return dayTime;
    }

    /** Stand-in: restores the game time when a saved world is loaded. */
    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }

    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    /**
     * Both clocks move on every call here, unlike Minecraft, where day time stays put while the
     * doDaylightCycle game rule is off.
     */
    protected void advanceTime() {
        gameTime++;
        dayTime++;
    }

    public DamageSources damageSources() {
        RegistryAccess access = registryAccess();
        if (damageSources == null || damageSourcesFor != access) {
            damageSources = new DamageSources(access);
            damageSourcesFor = access;
        }
        return damageSources;
    }

    @Override
    public int getMinBuildHeight() {
        // Fixed at -64, with a height of 384, for every dimension here, unlike Minecraft, which
        // reads both from the dimension type.
        return -64;
    }

    public int getHeight() {
        return 384;
    }

    @Override
    public int getMaxBuildHeight() {
        return getMinBuildHeight() + getHeight();
    }

    public boolean isOutsideBuildHeight(BlockPos pos) {
        return pos.getY() < getMinBuildHeight() || pos.getY() >= getMaxBuildHeight();
    }

    // ---- chunks ----

    /** Returns the chunk, generating and loading it first when it is not loaded. */
    public LevelChunk getChunk(int chunkX, int chunkZ) {
        return chunks.computeIfAbsent(ChunkPos.asLong(chunkX, chunkZ), key -> new LevelChunk(this, new ChunkPos(chunkX, chunkZ)));
    }

    public LevelChunk getChunkAt(BlockPos pos) {
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    @Override
    public boolean hasChunk(int chunkX, int chunkZ) {
        return chunks.containsKey(ChunkPos.asLong(chunkX, chunkZ));
    }

    @Override
    public boolean hasChunkAt(BlockPos pos) {
        return hasChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    public boolean isLoaded(BlockPos pos) {
        return !isOutsideBuildHeight(pos) && hasChunkAt(pos);
    }

    /** Stand-in: every loaded chunk, for saving. */
    public Collection<LevelChunk> getLoadedChunks() {
        return Collections.unmodifiableCollection(chunks.values());
    }

    /** Stand-in: the terrain of a block nobody has changed (a superflat floor). */
    public BlockState generatedBlockState(BlockPos pos) {
        int y = pos.getY() - getMinBuildHeight();
        return switch (y) {
            case 0 -> Blocks.BEDROCK.defaultBlockState();
            case 1, 2 -> Blocks.DIRT.defaultBlockState();
            case 3 -> Blocks.GRASS_BLOCK.defaultBlockState();
            default -> Blocks.AIR.defaultBlockState();
        };
    }

    // ---- blocks ----

    @Override
    public BlockState getBlockState(BlockPos pos) {
        if (isOutsideBuildHeight(pos)) {
            // Plain air here, unlike Minecraft, which returns void air for positions above or
            // below the build limits.
            return Blocks.AIR.defaultBlockState();
        }
        return getChunkAt(pos).getBlockState(pos);
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        return setBlock(pos, state, flags, MAX_UPDATE_DEPTH);
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (isOutsideBuildHeight(pos)) {
            return false;
        }
        BlockPos at = pos.immutable();
        LevelChunk chunk = getChunkAt(at);
        boolean moved = (flags & Block.UPDATE_MOVE_BY_PISTON) != 0;
        BlockState old = chunk.setBlockState(at, state, moved);
        if (old == null) {
            return false;
        }
        if (!isClientSide) {
            old.onRemove(this, at, state, moved);
        } else if (!old.is(state.getBlock()) && old.hasBlockEntity()) {
            removeBlockEntity(at);
        }
        if (!chunk.getBlockState(at).is(state.getBlock())) {
            return false;
        }
        if (!isClientSide) {
            state.onPlace(this, at, old, moved);
        }
        if (state.hasBlockEntity()) {
            BlockEntity blockEntity = chunk.getBlockEntity(at);
            if (blockEntity == null || !blockEntity.getType().isValid(state)) {
                blockEntity = ((EntityBlock) state.getBlock()).newBlockEntity(at, state);
                if (blockEntity != null) {
                    setBlockEntity(blockEntity);
                }
            } else {
                blockEntity.setBlockState(state);
            }
        }
        onBlockStateChange(at, old, state);
        // Only shape updates run here: neighbours get no neighbour-changed call even when
        // UPDATE_NEIGHBORS is set, and no client is told of the change, unlike Minecraft.
        if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0 && recursionLeft > 0) {
            updateNeighbourShapes(at, state, flags & ~(Block.UPDATE_NEIGHBORS | Block.UPDATE_SUPPRESS_DROPS), recursionLeft - 1);
        }
        return true;
    }

    /** Lets each loaded neighbour react to the change; a neighbour that turns into air is destroyed. */
    private void updateNeighbourShapes(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        // The neighbours are visited in Direction.values() order (down, up, north, south, west,
        // east), unlike Minecraft, which uses west, east, north, south, down, up; with chained
        // updates the order can change the outcome.
        for (Direction direction : Direction.values()) {
            BlockPos neighbourPos = pos.relative(direction);
            if (isOutsideBuildHeight(neighbourPos) || !hasChunkAt(neighbourPos)) {
                continue;
            }
            BlockState neighbour = getBlockState(neighbourPos);
            BlockState updated = neighbour.updateShape(direction.getOpposite(), state, this, neighbourPos, pos);
            if (updated == neighbour) {
                continue;
            }
            if (updated.isAir()) {
                if (!isClientSide) {
                    destroyBlock(neighbourPos, (flags & Block.UPDATE_SUPPRESS_DROPS) == 0, null, recursionLeft);
                }
            } else {
                setBlock(neighbourPos, updated, flags, recursionLeft);
            }
        }
    }

    /** Called after a block changed; the server level keeps its points of interest in step. */
    protected void onBlockStateChange(BlockPos pos, BlockState oldState, BlockState newState) {
    }

    @Override
    public boolean removeBlock(BlockPos pos, boolean movedByPiston) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL | (movedByPiston ? Block.UPDATE_MOVE_BY_PISTON : 0));
    }

    @Override
    public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        return destroyBlock(pos, dropBlock, null, MAX_UPDATE_DEPTH);
    }

    public boolean destroyBlock(BlockPos pos, boolean dropBlock, @Nullable Entity breaker) {
        return destroyBlock(pos, dropBlock, breaker, MAX_UPDATE_DEPTH);
    }

    public boolean destroyBlock(BlockPos pos, boolean dropBlock, @Nullable Entity breaker, int recursionLeft) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        playSound(null, pos, state.getSoundType().getBreakSound(), SoundSource.BLOCKS,
                (state.getSoundType().getVolume() + 1.0F) / 2.0F, state.getSoundType().getPitch() * 0.8F);
        if (dropBlock) {
            Block.dropResources(state, this, pos, getBlockEntity(pos), breaker, ItemStack.EMPTY);
        }
        // The block always becomes air here, unlike Minecraft, which leaves the block's fluid in
        // its place, so a waterlogged block turns into water.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL, recursionLeft);
    }

    // ---- block entities ----

    @Nullable
    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        if (isOutsideBuildHeight(pos)) {
            return null;
        }
        return getChunkAt(pos).getBlockEntity(pos);
    }

    /** Adds a block entity where its block accepts one; NeoForge's onLoad runs at the next tick. */
    public void setBlockEntity(BlockEntity blockEntity) {
        BlockPos pos = blockEntity.getBlockPos();
        if (isOutsideBuildHeight(pos) || !getBlockState(pos).hasBlockEntity()) {
            return;
        }
        getChunkAt(pos).setBlockEntity(blockEntity);
        freshBlockEntities.add(blockEntity);
    }

    public void removeBlockEntity(BlockPos pos) {
        if (!isOutsideBuildHeight(pos) && hasChunkAt(pos)) {
            getChunkAt(pos).removeBlockEntity(pos);
        }
    }

    public void blockEntityChanged(BlockPos pos) {
        if (hasChunkAt(pos)) {
            getChunkAt(pos).setUnsaved(true);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    protected void tickBlockEntities() {
        List<BlockEntity> fresh = List.copyOf(freshBlockEntities);
        freshBlockEntities.clear();
        for (BlockEntity blockEntity : fresh) {
            if (!blockEntity.isRemoved()) {
                blockEntity.onLoad();
            }
        }
        for (LevelChunk chunk : List.copyOf(chunks.values())) {
            for (BlockEntity blockEntity : List.copyOf(chunk.getBlockEntities().values())) {
                BlockState state = blockEntity.getBlockState();
                if (!blockEntity.isRemoved() && state.getBlock() instanceof EntityBlock entityBlock) {
                    BlockEntityTicker ticker = entityBlock.getTicker(this, state, (BlockEntityType) blockEntity.getType());
                    if (ticker != null) {
                        ticker.tick(this, blockEntity.getBlockPos(), state, blockEntity);
                    }
                }
            }
        }
    }

    // ---- entities ----

    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved()) {
            return false;
        }
        entity.setLevel(this);
        // An entity whose id is already present replaces the earlier one, and UUIDs are not
        // checked, unlike Minecraft, where a server level refuses an entity whose UUID is already
        // in use.
        entities.put(entity.getId(), entity);
        return true;
    }

    @Nullable
    public Entity getEntity(int id) {
        Entity entity = entities.get(id);
        return entity == null || entity.isRemoved() ? null : entity;
    }

    public Iterable<Entity> getAllEntities() {
        return entities.values().stream().filter(entity -> !entity.isRemoved()).toList();
    }

    public List<? extends Player> players() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (entity instanceof Player player && !player.isRemoved()) {
                players.add(player);
            }
        }
        return players;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) {
        return getEntitiesOfClass(type, area, entity -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (!entity.isRemoved() && type.isInstance(entity) && entity.getBoundingBox().intersects(area)) {
                T cast = type.cast(entity);
                if (filter.test(cast)) {
                    found.add(cast);
                }
            }
        }
        return found;
    }

    /** Ticks every entity once, then forgets the removed ones. */
    protected void tickEntities() {
        for (Entity entity : List.copyOf(entities.values())) {
            if (!entity.isRemoved() && entity.level() == this) {
                entity.tick();
            }
        }
        purgeRemovedEntities();
    }

    protected void purgeRemovedEntities() {
        entities.values().removeIf(entity -> entity.isRemoved() || entity.level() != this);
    }

    // ---- sounds ----

    public void playSound(@Nullable Player except, BlockPos pos, SoundEvent sound, SoundSource source) {
        playSound(except, pos, sound, source, 1.0F, 1.0F);
    }

    public void playSound(@Nullable Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D, sound, source, volume, pitch);
    }

    public void playSound(@Nullable Player except, Entity entity, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, entity.getX(), entity.getY(), entity.getZ(), sound, source, volume, pitch);
    }

    public void playSound(@Nullable Player except, double x, double y, double z, Holder<SoundEvent> sound,
            SoundSource source, float volume, float pitch) {
        playSound(except, x, y, z, sound.value(), source, volume, pitch);
    }

    public void playSound(@Nullable Player except, double x, double y, double z, SoundEvent sound,
            SoundSource source, float volume, float pitch) {
        playSeededSound(except, x, y, z, sound, source, volume, pitch, random.nextLong());
    }

    /** On a client-side level the sound is heard locally: it is printed. */
    public void playSeededSound(@Nullable Player except, double x, double y, double z, SoundEvent sound,
            SoundSource source, float volume, float pitch, long seed) {
        // Only the sound's id is printed, on either side, and the listener, position, volume,
        // pitch and seed are ignored, unlike Minecraft, which plays the sound on the client and
        // sends it to nearby players from the server.
        System.out.println("[sound] " + sound.getLocation());
    }
}
