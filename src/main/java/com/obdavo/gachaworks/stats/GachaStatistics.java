/*
 * Records gacha purchases and pulls against a player's UUID and reads the totals back, all through
 * one GachaStatisticsSavedData instance kept in the overworld's data storage. Each entry point
 * resolves that instance through saved, so callers never hold it themselves.
 */
package com.obdavo.gachaworks.stats;

import com.obdavo.gachaworks.data.payment.PaymentPresentation;
import com.obdavo.gachaworks.loot.RarityTier;
import com.obdavo.gachaworks.machine.SourceMachine;
import com.obdavo.gachaworks.registry.GachaComponents;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public final class GachaStatistics {
    private GachaStatistics() {
    }

    public static void recordPurchase(ServerPlayer player, ResourceLocation machineId, PaymentPresentation payment) {
        saved(player).recordPurchase(player.getUUID(), machineId, payment.itemId(), payment.count());
    }

    /**
     * A pull is credited to the machine definition stored in the capsule's SOURCE_MACHINE
     * component, or to capsuleId when the capsule has none.
     */
    public static void recordPull(ServerPlayer player, ItemStack capsule, ResourceLocation capsuleId, RarityTier tier) {
        saved(player).recordPull(player.getUUID(), sourceId(capsule, capsuleId), tier);
    }

    /**
     * Resolves the saved data and the source id once, then records one pull per tier in list
     * order; an empty list records nothing.
     */
    public static void recordPulls(ServerPlayer player, ItemStack capsule, ResourceLocation capsuleId, List<RarityTier> tiers) {
        GachaStatisticsSavedData data = saved(player);
        ResourceLocation sourceId = sourceId(capsule, capsuleId);
        for (RarityTier tier : tiers) {
            data.recordPull(player.getUUID(), sourceId, tier);
        }
    }

    public static PlayerGachaStatistics statistics(ServerPlayer player) {
        return saved(player.server).statistics(player.getUUID());
    }

    public static PlayerGachaStatistics serverStatistics(MinecraftServer server) {
        return saved(server).serverStatistics();
    }

    public static Map<UUID, PlayerGachaStatistics> playerStatistics(MinecraftServer server) {
        return saved(server).playerStatistics();
    }

    private static ResourceLocation sourceId(ItemStack capsule, ResourceLocation fallback) {
        SourceMachine source = capsule.get(GachaComponents.SOURCE_MACHINE.get());
        return source == null ? fallback : source.definitionId();
    }

    private static GachaStatisticsSavedData saved(ServerPlayer player) {
        return saved(player.server);
    }

    /**
     * computeIfAbsent returns the already loaded instance, or loads it from FILE_NAME, or creates
     * an empty one through FACTORY, so every caller shares the same object.
     */
    private static GachaStatisticsSavedData saved(MinecraftServer server) {
        return server.overworld().getDataStorage()
                .computeIfAbsent(GachaStatisticsSavedData.FACTORY, GachaStatisticsSavedData.FILE_NAME);
    }
}
