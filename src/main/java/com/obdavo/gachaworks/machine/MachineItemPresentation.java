/*
 * Derives a machine item's look from its definition and progress, with RED for unknown skins.
 */
package com.obdavo.gachaworks.machine;

import com.obdavo.gachaworks.data.MachineDefinition;

/** Resolves a machine item's presentation from its definition and progress. */
public record MachineItemPresentation(MachineSkin skin, MachineTier tier, int level, boolean maximumLevel) {
    public static MachineItemPresentation from(MachineDefinition definition, MachineProgress progress) {
        int rankCount = definition.ranks().size();
        // Clamps the stored rank: currentRank 7 with 5 ranks gives rank 4, level 5, maximumLevel
        // true; zero ranks counts as maximum.
        int rank = rankCount == 0 ? 0 : Math.max(0, Math.min(progress.currentRank(), rankCount - 1));
        return new MachineItemPresentation(
                MachineSkin.fromDefinitionId(definition.skin()).orElse(MachineSkin.RED),
                MachineTier.forRank(rank, rankCount),
                rank + 1,
                rankCount == 0 || rank == rankCount - 1);
    }
}
