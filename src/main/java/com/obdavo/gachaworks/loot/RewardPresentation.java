/*
 * Presentation helpers for pulled rewards: the rarest tier among pulled items, a joined
 * name-and-count label, and whether to announce.
 */
package com.obdavo.gachaworks.loot;

import java.util.List;
import java.util.stream.Collectors;

public final class RewardPresentation {
    private RewardPresentation() {}

    public static RarityTier rarestTier(List<String> actualItemIds, List<ResolvedReward> preview) {
        RarityTier rarest = RarityTier.VARIABLE;
        for (String itemId : actualItemIds) {
            for (ResolvedReward entry : preview) {
                // Only exact-probability preview entries whose id matches a pulled item count;
                // with no match the result stays VARIABLE.
                if (!entry.exactProbability() || !entry.itemId().equals(itemId)) {
                    continue;
                }
                // A higher ordinal is rarer, but VARIABLE has the highest ordinal, so the first
                // match must replace it explicitly.
                if (rarest == RarityTier.VARIABLE || entry.rarity().ordinal() > rarest.ordinal()) {
                    rarest = entry.rarity();
                }
            }
        }
        return rarest;
    }

    public static String formatLoot(List<RewardLabel> rewards) {
        // Two labels give "Apple ×2, Stick ×1"; an empty list gives an empty string.
        return rewards.stream()
                .map(reward -> reward.name() + " ×" + reward.count())
                .collect(Collectors.joining(", "));
    }

    public static boolean shouldAnnounce(boolean enabled, List<?> rewards) {
        return enabled && !rewards.isEmpty();
    }

    public record RewardLabel(String name, int count) {}
}
