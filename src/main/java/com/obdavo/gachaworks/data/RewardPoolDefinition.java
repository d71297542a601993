/*
 * Holds the reward entries of one pool. The entries field is required, and validate rejects an
 * empty list on both decode and encode, so any pool passing through CODEC has at least one entry.
 */
package com.obdavo.gachaworks.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

public record RewardPoolDefinition(List<RewardEntry> entries) {
    private static final Codec<RewardPoolDefinition> UNVALIDATED_CODEC = RecordCodecBuilder.create(instance -> instance.group(
            RewardEntry.CODEC.listOf().fieldOf("entries").forGetter(RewardPoolDefinition::entries)
    ).apply(instance, RewardPoolDefinition::new));

    public static final Codec<RewardPoolDefinition> CODEC = UNVALIDATED_CODEC.flatXmap(RewardPoolDefinition::validate, RewardPoolDefinition::validate);

    public RewardPoolDefinition {
        // The copy is unmodifiable and rejects null entries, so the validated list cannot change
        // later.
        entries = List.copyOf(entries);
    }

    private static DataResult<RewardPoolDefinition> validate(RewardPoolDefinition definition) {
        return definition.entries().isEmpty()
                ? DataResult.error(() -> "entries must contain at least one reward")
                : DataResult.success(definition);
    }
}
