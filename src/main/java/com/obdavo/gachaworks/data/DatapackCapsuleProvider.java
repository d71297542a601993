/*
 * Serves capsule data to the rest of the mod from the server's capsule and reward pool registries.
 * capsuleId reads the definition id stored on a capsule item. buildPreview builds previews through
 * CapsuleResolver and caches them per capsule id, clearing the cache whenever GachaData reports a
 * new data revision. roll looks both registries up again on every call and hands the draw to
 * CapsuleResolver.
 */
package com.obdavo.gachaworks.data;

import com.obdavo.gachaworks.core.CapsulePreview;
import com.obdavo.gachaworks.core.CapsuleProvider;
import com.obdavo.gachaworks.core.GachaData;
import com.obdavo.gachaworks.core.ResolvedRoll;
import com.obdavo.gachaworks.registry.GachaComponents;
import com.obdavo.gachaworks.registry.GachaItems;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

/** Capsule provider backed by synchronised datapack registries. */
public final class DatapackCapsuleProvider implements CapsuleProvider {
    /**
     * Concurrent map, so previews can be read and stored from more than one thread; entries stay
     * valid only for the revision in cacheRevision.
     */
    private final Map<ResourceLocation, CapsulePreview> previewCache =
            new ConcurrentHashMap<>();
    /**
     * -1 marks that no revision has been recorded yet; volatile makes a new value visible to other
     * threads at once.
     */
    private volatile long cacheRevision = -1;

    @Override
    public Optional<ResourceLocation> capsuleId(ItemStack stack) {
        // Null, empty and non-capsule stacks give no id; a capsule with no definition component
        // also gives empty, through ofNullable.
        if (stack == null || stack.isEmpty() || !stack.is(GachaItems.CAPSULE.get())) {
            return Optional.empty();
        }
        return Optional.ofNullable(stack.get(GachaComponents.CAPSULE_DEFINITION.get()));
    }

    @Override
    public Optional<CapsulePreview> buildPreview(ServerPlayer player, ResourceLocation capsuleId) {
        // Refreshing first keeps previews built from an earlier data load from being returned
        // after a reload.
        refreshCache();
        var cached = previewCache.get(capsuleId);
        if (cached != null) return Optional.of(cached);
        RegistryAccess access = player.server.registryAccess();
        CapsuleDefinition capsule =
                access.registryOrThrow(GachaRegistries.CAPSULE).get(capsuleId);
        // An unknown capsule id gives empty and caches nothing, so the registry lookup repeats on
        // the next request.
        if (capsule == null) return Optional.empty();
        Registry<RewardPoolDefinition> pools =
                access.registryOrThrow(GachaRegistries.REWARD_POOL);
        // pools::get lets the resolver look up reward pools by id as it needs them; Registry.get
        // returns null for an unknown id.
        CapsulePreview preview =
                CapsuleResolver.preview(capsuleId, capsule, pools::get);
        // Two threads that miss at once may each build a preview; the later put replaces the
        // earlier one.
        previewCache.put(capsuleId, preview);
        return Optional.of(preview);
    }

    @Override
    public Optional<ResolvedRoll> roll(ServerPlayer player, ResourceLocation capsuleId,
            RandomSource random) {
        // Rolls are never cached; each one reads the live registries.
        RegistryAccess access = player.server.registryAccess();
        CapsuleDefinition capsule =
                access.registryOrThrow(GachaRegistries.CAPSULE).get(capsuleId);
        if (capsule == null) return Optional.empty();
        Registry<RewardPoolDefinition> pools =
                access.registryOrThrow(GachaRegistries.REWARD_POOL);
        return CapsuleResolver.roll(player, capsuleId, capsule, pools::get, random);
    }

    /**
     * Compares the stored revision with GachaData's current one and clears the cache before
     * recording the new revision.
     */
    private void refreshCache() {
        long revision = GachaData.dataRevision();
        if (revision != cacheRevision) {
            previewCache.clear();
            cacheRevision = revision;
        }
    }
}
