/*
 * Pairs a reward with the announcement made when it is rolled. A missing announcement field
 * decodes as NONE, and the reward itself is dispatched by type through RewardTypes.
 */
package com.obdavo.gachaworks.data;

import com.obdavo.gachaworks.core.AnnouncementType;
import com.obdavo.gachaworks.data.reward.RewardDefinition;
import com.obdavo.gachaworks.data.reward.RewardTypes;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

public record RewardEntry(RewardDefinition reward, AnnouncementType announcement) {
    public static final Codec<RewardEntry> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            RewardTypes.CODEC.fieldOf("reward").forGetter(RewardEntry::reward),
            GachaCodecs.ANNOUNCEMENT.optionalFieldOf("announcement", AnnouncementType.NONE).forGetter(RewardEntry::announcement)
    ).apply(instance, RewardEntry::new));
}
