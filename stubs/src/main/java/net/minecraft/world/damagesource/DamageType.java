// Stand-in for Minecraft's DamageType: a datapack-defined kind of damage (message id, scaling,
// exhaustion), decoded from data/<ns>/damage_type/*.json with CODEC.
package net.minecraft.world.damagesource;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/**
 * Scaling, effects and death message type are plain strings here, unlike Minecraft's enums, so any
 * text decodes.
 */
public record DamageType(String msgId, String scaling, float exhaustion, String effects, String deathMessageType) {
    public static final Codec<DamageType> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.fieldOf("message_id").forGetter(DamageType::msgId),
            Codec.STRING.fieldOf("scaling").forGetter(DamageType::scaling),
            Codec.FLOAT.fieldOf("exhaustion").forGetter(DamageType::exhaustion),
            Codec.STRING.optionalFieldOf("effects", "hurt").forGetter(DamageType::effects),
            Codec.STRING.optionalFieldOf("death_message_type", "default").forGetter(DamageType::deathMessageType)
    ).apply(instance, DamageType::new));

    public DamageType(String msgId, float exhaustion) {
        this(msgId, "when_caused_by_living_non_player", exhaustion, "hurt", "default");
    }
}
