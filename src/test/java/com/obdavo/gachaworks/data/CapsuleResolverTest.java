/*
 * Checks CapsuleResolver against the bundled trade_hall capsule and its reward pools.
 * GachaDefinitionValidatorTest.tradeHallPools loads the pools into a map, and the resolver reads
 * that map through pools::get. The preview test reads tier and entry chances. The roll test draws
 * 200 times from a seeded random and checks which tier and entry each roll records.
 */
package com.obdavo.gachaworks.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obdavo.gachaworks.core.CapsulePreview;
import com.obdavo.gachaworks.core.PreviewEntry;
import com.obdavo.gachaworks.core.PreviewTier;
import com.obdavo.gachaworks.core.ResolvedRoll;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.client.main.ModLoader;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CapsuleResolverTest {
    /** Free-spin rewards name the capsule item, so the mod's registries must be loaded. */
    @BeforeAll
    static void loadMod() throws IOException {
        // A BeforeAll method runs before JUnit creates any test instance, so it comes before the
        // field initialisers below decode anything.
        ModLoader.load(Set.of());
    }

    private final CapsuleDefinition capsule = DatapackJson.bundled(CapsuleDefinition.CODEC, "capsule", "trade_hall");
    /**
     * Includes the nested trade_hall_ingots pool that the rare tier's pool refers to, so preview
     * and roll can follow it.
     */
    private final Map<ResourceLocation, RewardPoolDefinition> pools = GachaDefinitionValidatorTest.tradeHallPools(capsule);

    @Test
    void previewSharesTierWeightsAndFollowsNestedPools() {
        CapsulePreview preview = CapsuleResolver.preview(DatapackJson.id("trade_hall"), capsule, pools::get);
        // trade_hall has five tiers, and the first must carry a 0.6 chance.
        assertEquals(5, preview.tiers().size());
        PreviewTier common = preview.tiers().getFirst();
        assertEquals(0.6D, common.tierChance(), 1e-9);
        PreviewTier rare = preview.tiers().get(2);
        // The iron ingot comes from the pool nested under the rare tier at index 2. Its
        // probability must be positive but strictly below the tier's whole chance, because it is
        // only a share of that tier.
        PreviewEntry nestedIngot = rare.entries().stream().filter(e -> e.itemId().equals("minecraft:iron_ingot")).findFirst().orElseThrow();
        assertTrue(nestedIngot.probability() > 0 && nestedIngot.probability() < rare.tierChance(), nestedIngot.toString());
    }

    @Test
    void rollPicksATierAndRollsItsPool() {
        Set<ResourceLocation> tiers = capsule.tiers().stream().map(CapsuleTier::id).collect(Collectors.toSet());
        RandomSource random = RandomSource.create(42L);
        for (int i = 0; i < 200; i++) {
            // A fixed seed of 42 makes the 200 rolls repeatable; the first argument is passed as
            // null here.
            ResolvedRoll roll = CapsuleResolver.roll(null, DatapackJson.id("trade_hall"), capsule, pools::get, random).orElseThrow();
            assertTrue(tiers.contains(roll.selectedTier()));
            // A roll that gives items must record that item's registry id as its selected entry. A
            // roll that gives no items records the tier id itself.
            if (!roll.reward().items().isEmpty()) {
                assertEquals(BuiltInRegistries.ITEM.getKey(roll.reward().items().getFirst().getItem()), roll.selectedEntry());
            } else {
                assertEquals(roll.selectedTier(), roll.selectedEntry());
            }
        }
    }
}
