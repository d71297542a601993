/*
 * Registers the /gachaworks statistics command and renders the saved gacha totals as chat lines
 * for the command source. The plain form prints server-wide purchases, pulls, spent items and a
 * rarity distribution. The detailed form adds a per-source breakdown and a per-player breakdown
 * sorted by name. Ids stored as strings are turned back into display names through the machine,
 * capsule and item registries, falling back to the raw id text when a lookup fails.
 */
package com.obdavo.gachaworks.stats;

import com.obdavo.gachaworks.data.CapsuleDefinition;
import com.obdavo.gachaworks.data.GachaRegistries;
import com.obdavo.gachaworks.data.MachineDefinition;
import com.obdavo.gachaworks.loot.RarityTier;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.ToLongFunction;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public final class GachaStatisticsCommand {
    private GachaStatisticsCommand() {
    }

    /**
     * Both branches call show; the only difference is the detailed flag, which is passed as true
     * after the extra literal.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("gachaworks")
                .then(Commands.literal("statistics")
                        .executes(context -> show(context, false))
                        .then(Commands.literal("detailed")
                                .executes(context -> show(context, true)))));
    }

    /**
     * Both return paths give 1 as the command result; the server totals are rebuilt from all
     * players on every call.
     */
    private static int show(CommandContext<CommandSourceStack> context, boolean detailed) {
        MinecraftServer server = context.getSource().getServer();
        var statistics = GachaStatistics.serverStatistics(server);
        send(context.getSource(), Component.literal("========== GachaWorks Server Statistics ==========")
                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
        send(context.getSource(), Component.literal("Total capsules bought: " + statistics.purchases()
                + " | Pulls: " + statistics.pulls()));
        send(context.getSource(), Component.literal("Total spent: ").append(formatSpent(statistics.spentItems())));
        send(context.getSource(), Component.literal("Rarity distribution: ")
                .append(formatRarities(statistics, statistics.pulls())));
        if (!detailed) {
            send(context.getSource(), Component.literal("Use /gachaworks statistics detailed for the server-wide machine breakdown.")
                    .withStyle(ChatFormatting.GRAY));
            return 1;
        }
        if (statistics.machines().isEmpty()) {
            send(context.getSource(), Component.literal("No server machine statistics yet.").withStyle(ChatFormatting.GRAY));
        } else {
            send(context.getSource(), Component.literal("---------- Server Machine Breakdown ----------")
                    .withStyle(ChatFormatting.YELLOW));
            // Keys are source ids, either machine definition ids or capsule ids for pulls from
            // capsules without a source machine, so the label is resolved through sourceName and
            // the raw key is shown alongside it.
            for (Map.Entry<String, PlayerGachaStatistics.MachineStatistics> entry : statistics.machines().entrySet()) {
                PlayerGachaStatistics.MachineStatistics machine = entry.getValue();
                send(context.getSource(), Component.literal("- ").append(sourceName(server, entry.getKey()))
                        .append(Component.literal(" (" + entry.getKey() + ")")));
                send(context.getSource(), Component.literal("  Bought: " + machine.purchases()
                        + " | Pulls: " + machine.pulls() + " | Spent: ").append(formatSpent(machine.spentItems())));
                send(context.getSource(), Component.literal("  Rarity: ").append(formatRarities(machine, machine.pulls())));
            }
        }
        sendPlayerBreakdown(context.getSource(), server);
        return 1;
    }

    private static void sendPlayerBreakdown(CommandSourceStack source, MinecraftServer server) {
        Map<UUID, PlayerGachaStatistics> players = GachaStatistics.playerStatistics(server);
        if (players.isEmpty()) {
            send(source, Component.literal("No player statistics yet.").withStyle(ChatFormatting.GRAY));
            return;
        }
        send(source, Component.literal("---------- Per-Player Breakdown ----------")
                .withStyle(ChatFormatting.YELLOW));
        // Sorted by resolved name ignoring case; the name is resolved inside the comparator, so
        // each comparison may query the player list and profile cache again.
        List<Map.Entry<UUID, PlayerGachaStatistics>> orderedPlayers = players.entrySet().stream()
                .sorted(Comparator.comparing((Map.Entry<UUID, PlayerGachaStatistics> entry) ->
                        playerName(server, entry.getKey()), String.CASE_INSENSITIVE_ORDER))
                .toList();
        for (Map.Entry<UUID, PlayerGachaStatistics> entry : orderedPlayers) {
            PlayerGachaStatistics player = entry.getValue();
            send(source, Component.literal("- " + playerName(server, entry.getKey())
                    + " (" + entry.getKey() + ")"));
            send(source, Component.literal("  Bought: " + player.purchases()
                    + " | Pulls: " + player.pulls() + " | Spent: ").append(formatSpent(player.spentItems())));
            send(source, Component.literal("  Rarity: ").append(formatRarities(player, player.pulls())));
        }
    }

    /**
     * Prefers the live profile of an online player, then the server's profile cache, and falls
     * back to "Unknown player" only when neither knows the UUID.
     */
    private static String playerName(MinecraftServer server, UUID playerId) {
        ServerPlayer onlinePlayer = server.getPlayerList().getPlayer(playerId);
        if (onlinePlayer != null) {
            return onlinePlayer.getGameProfile().getName();
        }
        return server.getProfileCache().get(playerId)
                .map(profile -> profile.getName())
                .orElse("Unknown player");
    }

    /**
     * The message is passed as a supplier and broadcastToAdmins is false, so the lines go only to
     * the command source.
     */
    private static void send(CommandSourceStack source, Component message) {
        source.sendSuccess(() -> message, false);
    }

    /**
     * Machine definitions are checked before capsule definitions, so an id present in both
     * registries shows the machine's name; unparsable or unregistered ids are shown as the raw
     * string.
     */
    private static Component sourceName(MinecraftServer server, String sourceId) {
        ResourceLocation id = ResourceLocation.tryParse(sourceId);
        if (id == null) {
            return Component.literal(sourceId);
        }

        MachineDefinition machine = server.registryAccess()
                .registryOrThrow(GachaRegistries.MACHINE)
                .get(id);
        if (machine != null) {
            return machine.displayName().copy();
        }

        CapsuleDefinition capsule = server.registryAccess()
                .registryOrThrow(GachaRegistries.CAPSULE)
                .get(id);
        return capsule == null ? Component.literal(sourceId) : capsule.displayName().copy();
    }

    /**
     * Builds a comma-separated list such as "3x Diamond, 1x Emerald", with the count before each
     * item name; an empty map prints "None".
     */
    private static Component formatSpent(Map<String, Long> spentItems) {
        if (spentItems.isEmpty()) {
            return Component.literal("None");
        }
        MutableComponent result = Component.empty();
        boolean first = true;
        for (Map.Entry<String, Long> entry : spentItems.entrySet()) {
            if (!first) {
                result.append(Component.literal(", "));
            }
            first = false;
            result.append(Component.literal(String.valueOf(entry.getValue()) + "x "));
            result.append(itemName(entry.getKey()));
        }
        return result;
    }

    /**
     * The name comes from the hover name of a fresh one-item stack; ids that do not parse or are
     * not in the item registry are shown verbatim.
     */
    private static Component itemName(String itemId) {
        ResourceLocation id = ResourceLocation.tryParse(itemId);
        if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) {
            return Component.literal(itemId);
        }
        return new ItemStack(BuiltInRegistries.ITEM.get(id)).getHoverName();
    }

    /**
     * Both overloads adapt their rarityCount to a ToLongFunction, so the player and machine views
     * share one formatter.
     */
    private static Component formatRarities(PlayerGachaStatistics statistics, long pulls) {
        return formatRarities(pulls, statistics::rarityCount);
    }

    private static Component formatRarities(PlayerGachaStatistics.MachineStatistics statistics, long pulls) {
        return formatRarities(pulls, statistics::rarityCount);
    }

    /**
     * Lists every RarityTier in declaration order, each name colored by its tier and followed by
     * its count and its share of pulls, so 3 of 8 pulls shows ": 3 (37.5%)".
     */
    private static Component formatRarities(long pulls, ToLongFunction<RarityTier> counts) {
        MutableComponent result = Component.empty();
        for (RarityTier tier : RarityTier.values()) {
            // No siblings exist before the first tier, so the comma separator is added only
            // between tiers.
            if (!result.getSiblings().isEmpty()) {
                result.append(Component.literal(", "));
            }
            long count = counts.applyAsLong(tier);
            // Masking with 0x00FFFFFF drops the alpha byte of the ARGB value, leaving the RGB
            // color that chat styles use.
            result.append(Component.literal(tierName(tier)).withStyle(style -> style.withColor(tier.argb() & 0x00FFFFFF)));
            result.append(Component.literal(": " + count + " (" + percentage(count, pulls) + ")"));
        }
        return result;
    }

    /**
     * Lowercases the enum constant name, turns underscores into spaces and capitalizes the first
     * letter, so a name like ABC_DEF becomes "Abc def".
     */
    private static String tierName(RarityTier tier) {
        String value = tier.name().toLowerCase(Locale.ROOT).replace('_', ' ');
        return Character.toUpperCase(value.charAt(0)) + value.substring(1);
    }

    /**
     * Returns "0.0%" when there were no pulls, which avoids dividing by zero. Otherwise it formats
     * one decimal with Locale.ROOT, so 1 of 3 gives "33.3%" whatever the server locale.
     */
    private static String percentage(long count, long total) {
        if (total <= 0L) {
            return "0.0%";
        }
        return String.format(Locale.ROOT, "%.1f%%", count * 100.0D / total);
    }
}
