/*
 * Decodes the mod's bundled definitions and the cursed example datapack through their codecs. It
 * then breaks the JSON to check that each codec refuses bad input with a specific message. Errors
 * are read through DataResult.error() and matched by substring, so changing the wording of a
 * codec's validation message fails these tests.
 */
package com.obdavo.gachaworks.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.obdavo.gachaworks.config.DefaultMachineContent;
import com.obdavo.gachaworks.cursed.CursedSeverity;
import com.obdavo.gachaworks.data.payment.ItemPayment;

import java.io.IOException;
import java.util.List;

import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class DefinitionCodecsTest {

    @Test
    void bundledMachinesCapsulesAndPoolsDecode() {
        // trade_hall must point at the trade_hall capsule, be priced at 4 iron ingots and have
        // four ranks.
        MachineDefinition tradeHall = DatapackJson.bundled(MachineDefinition.CODEC, "machine", "trade_hall");
        assertEquals(DatapackJson.id("trade_hall"), tradeHall.capsule());
        assertEquals(new ItemPayment(Items.IRON_INGOT, 4), tradeHall.payment());
        assertEquals(4, tradeHall.ranks().size());
        // Each of the four default machines must be flagged as bundled, and must have a capsule
        // file of the same name plus a reward pool file for every tier pool. bundled throws if any
        // of these files is missing or fails to decode.
        for (String name : List.of("village_market", "trade_hall", "nether_expedition", "grand_library")) {
            assertTrue(DefaultMachineContent.isBundledDefault(DatapackJson.id(name)));
            CapsuleDefinition capsule = DatapackJson.bundled(CapsuleDefinition.CODEC, "capsule", name);
            // Only the path of each pool id is used to find the file, so tier pools are read from
            // the gachaworks folder whatever their namespace.
            capsule.tiers().forEach(tier -> DatapackJson.bundled(RewardPoolDefinition.CODEC, "reward_pool", tier.pool().getPath()));
        }
    }

    @Test
    void cursedDefinitionsDecode() throws IOException {
        JsonObject slotsJson = DatapackJson.example("cursed_slot_machine", "blood_slots");
        CursedSlotMachineDefinition slots = DatapackJson.decode(CursedSlotMachineDefinition.CODEC, slotsJson).getOrThrow();
        assertEquals(CursedSeverity.NONE, slots.rounds().getFirst().severity());
        // Removing index 9 leaves nine rounds, which breaks the exactly-10 rule.
        slotsJson.getAsJsonArray("rounds").remove(9);
        String slotsError = DatapackJson.decode(CursedSlotMachineDefinition.CODEC, slotsJson).error().orElseThrow().message();
        assertTrue(slotsError.contains("rounds must contain exactly 10 entries"), slotsError);

        JsonObject wheelJson = DatapackJson.example("cursed_wheel", "blood_wheel");
        CursedWheelDefinition wheel = DatapackJson.decode(CursedWheelDefinition.CODEC, wheelJson).getOrThrow();
        assertEquals(3, wheel.bargains().size());
        // Raising the first threshold's minimum_pot from the start to 5 breaks the rule that
        // thresholds begin at zero.
        wheelJson.getAsJsonArray("severity_thresholds").get(0).getAsJsonObject().addProperty("minimum_pot", 5);
        String wheelError = DatapackJson.decode(CursedWheelDefinition.CODEC, wheelJson).error().orElseThrow().message();
        assertTrue(wheelError.contains("severity_thresholds must start at zero"), wheelError);
    }

    @Test
    void badDefinitionsAreRefusedWithTheCodecsMessage() {
        // A capsule whose tiers array is empty is refused.
        String capsule = DatapackJson.decode(CapsuleDefinition.CODEC,
                "{\"display_name\":\"x\",\"skin\":\"gachaworks:red\",\"tiers\":[]}").error().orElseThrow().message();
        assertTrue(capsule.contains("tiers must contain at least one tier"), capsule);

        // Two ranks that both need 5 capsules fail, because capsules_required must strictly
        // increase and equal values are not enough.
        String machine = DatapackJson.decode(MachineDefinition.CODEC, "{\"display_name\":\"x\",\"capsule\":\"gachaworks:c\","
                + "\"payment\":{\"type\":\"gachaworks:free\"},\"skin\":\"gachaworks:red\","
                + "\"ranks\":[{\"capsules_required\":5},{\"capsules_required\":5}]}").error().orElseThrow().message();
        assertTrue(machine.contains("strictly increasing"), machine);

        // A reward pool whose entries list is empty is refused.
        String pool = DatapackJson.decode(RewardPoolDefinition.CODEC, "{\"entries\":[]}").error().orElseThrow().message();
        assertTrue(pool.contains("at least one reward"), pool);

        // The type field selects the payment codec. An id the codec does not know is refused, and
        // the id appears in the message.
        String payment = DatapackJson.decode(MachineDefinition.CODEC, "{\"display_name\":\"x\",\"capsule\":\"gachaworks:c\","
                + "\"payment\":{\"type\":\"gachaworks:gems\"},\"skin\":\"gachaworks:red\",\"ranks\":[]}").error().orElseThrow().message();
        assertTrue(payment.contains("Unknown payment type: gachaworks:gems"), payment);
    }
}
