// Stand-in for NeoForge's ICondition: a data-load condition, written in JSON as
// {"type": "<condition codec id>", ...} and listed under "neoforge:conditions".
package net.neoforged.neoforge.common.conditions;

import java.util.List;
import java.util.function.Function;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;

import net.neoforged.neoforge.registries.NeoForgeRegistries;

public interface ICondition {
    Codec<ICondition> CODEC = NeoForgeRegistries.CONDITION_SERIALIZERS.byNameCodec()
            .dispatch("type", ICondition::codec, Function.identity());
    Codec<List<ICondition>> LIST_CODEC = CODEC.listOf();
    String CONDITIONS_FIELD = "neoforge:conditions";

    boolean test(IContext context);

    MapCodec<? extends ICondition> codec();

    // Stand-in: true when every condition listed under "neoforge:conditions" of the JSON object holds
    // (true when there is no such list); a list that does not decode throws IllegalArgumentException
    // with the codec's message.
    static boolean conditionsMatched(JsonElement json, IContext context) {
        if (!(json instanceof JsonObject object) || !object.has(CONDITIONS_FIELD)) return true;
        List<ICondition> conditions = LIST_CODEC.parse(JsonOps.INSTANCE, object.get(CONDITIONS_FIELD))
                .getOrThrow(message -> new IllegalArgumentException("Invalid " + CONDITIONS_FIELD + ": " + message));
        for (ICondition condition : conditions) {
            if (!condition.test(context)) return false;
        }
        return true;
    }

    interface IContext {
        IContext EMPTY = new IContext() {
        };
    }
}
