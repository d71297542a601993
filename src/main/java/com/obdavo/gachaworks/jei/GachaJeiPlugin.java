/*
 * JEI plugin that registers subtype interpreters for four definition-driven items and extra stacks
 * for registered definition ids. It also registers three recipe categories and the recipes built
 * from the machine and capsule registries. Ingredients and recipes come from the client
 * connection's registry access, so nothing is added if no connection exists when JEI calls in.
 * Cursed slot machine and wheel handling depends on ServerConfig.cursedMachinesEnabled() in both
 * the subtype and ingredient steps. Registry entries are sorted by id string, so recipe order does
 * not depend on registry iteration order.
 */
package com.obdavo.gachaworks.jei;

import com.obdavo.gachaworks.GachaWorks;
import com.obdavo.gachaworks.config.ServerConfig;
import com.obdavo.gachaworks.data.CapsuleDefinition;
import com.obdavo.gachaworks.data.GachaRegistries;
import com.obdavo.gachaworks.data.MachineDefinition;
import com.obdavo.gachaworks.data.RewardPoolDefinition;
import com.obdavo.gachaworks.jei.category.CapsuleContentsCategory;
import com.obdavo.gachaworks.jei.category.MachineAcquisitionCategory;
import com.obdavo.gachaworks.jei.category.MachineExchangeCategory;
import com.obdavo.gachaworks.jei.recipe.CapsuleContentsRecipe;
import com.obdavo.gachaworks.jei.recipe.MachineAcquisitionRecipe;
import com.obdavo.gachaworks.jei.recipe.MachineExchangeRecipe;
import com.obdavo.gachaworks.registry.GachaComponents;
import com.obdavo.gachaworks.registry.GachaItems;
import com.obdavo.gachaworks.registry.GachaVariantStacks;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.registration.IExtraIngredientRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.registration.ISubtypeRegistration;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

@JeiPlugin
public final class GachaJeiPlugin implements IModPlugin {

    /**
     * Id JEI uses to tell this plugin apart from other plugins.
     */
    private static final ResourceLocation PLUGIN_ID =
            ResourceLocation.fromNamespaceAndPath("gachaworks", "jei_plugin");

    @Override
    public ResourceLocation getPluginUid() {
        return PLUGIN_ID;
    }

    @Override
    public void registerItemSubtypes(ISubtypeRegistration registration) {
        // Without an interpreter, JEI would treat every stack of the item as one ingredient,
        // whatever definition id it carries.
        registration.registerSubtypeInterpreter(GachaItems.GACHA_MACHINE.get(), new MachineSubtypeInterpreter());
        registration.registerSubtypeInterpreter(GachaItems.CAPSULE.get(), new CapsuleSubtypeInterpreter());
        // When the flag is off, the two cursed items get no interpreter and, in
        // configuredVariants, no extra stacks.
        if (ServerConfig.cursedMachinesEnabled()) {
            registration.registerSubtypeInterpreter(GachaItems.CURSED_SLOT_MACHINE.get(),
                    new CursedSlotMachineSubtypeInterpreter());
            registration.registerSubtypeInterpreter(GachaItems.CURSED_WHEEL.get(),
                    new CursedWheelSubtypeInterpreter());
        }
    }

    @Override
    public void registerExtraIngredients(IExtraIngredientRegistration registration) {
        // With no connection the lambda never runs, so no ingredients are added and no debug line
        // is logged.
        connectionRegistries().ifPresent(registries -> {
            List<ItemStack> variants = configuredVariants(registries);
            // An empty list is not passed to JEI.
            if (!variants.isEmpty()) {
                registration.addExtraItemStacks(variants);
            }
            GachaWorks.LOGGER.debug("Registered {} configured GachaWorks JEI ingredients",
                    variants.size());
        });
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        var guiHelper = registration.getJeiHelpers().getGuiHelper();
        // The TYPE constants used in registerRecipes belong to these three categories.
        registration.addRecipeCategories(
                new MachineExchangeCategory(guiHelper),
                new CapsuleContentsCategory(guiHelper),
                new MachineAcquisitionCategory(guiHelper));
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        RegistryAccess registries = connectionRegistries().orElse(null);
        // With no connection the method returns before adding recipes or logging anything.
        if (registries == null) {
            return;
        }
        // A registry missing from the access skips its recipes, and the debug log then reports 0
        // for it.
        Registry<MachineDefinition> machines =
                registries.registry(GachaRegistries.MACHINE).orElse(null);
        if (machines != null) {
            // One exchange recipe per machine, ordered by id string, so gachaworks:a comes before
            // gachaworks:b.
            List<MachineExchangeRecipe> exchangeRecipes = machines.entrySet().stream()
                    .sorted(Comparator.comparing(entry -> entry.getKey().location().toString()))
                    .map(entry -> MachineExchangeRecipe.of(entry.getKey().location(), entry.getValue()))
                    .toList();
            if (!exchangeRecipes.isEmpty()) {
                registration.addRecipes(MachineExchangeCategory.TYPE, exchangeRecipes);
            }

            // The same sorted machine entries produce one acquisition recipe each.
            List<MachineAcquisitionRecipe> acquisitionRecipes = machines.entrySet().stream()
                    .sorted(Comparator.comparing(entry -> entry.getKey().location().toString()))
                    .map(entry -> MachineAcquisitionRecipe.of(entry.getKey().location(), entry.getValue()))
                    .toList();
            if (!acquisitionRecipes.isEmpty()) {
                registration.addRecipes(MachineAcquisitionCategory.TYPE, acquisitionRecipes);
            }
        }

        Registry<CapsuleDefinition> capsules =
                registries.registry(GachaRegistries.CAPSULE).orElse(null);
        // The pool registry may be absent; it is then passed as null to CapsuleContentsRecipe.of
        // for every capsule.
        Registry<RewardPoolDefinition> pools = registries.registry(GachaRegistries.REWARD_POOL)
                .orElse(null);
        if (capsules != null) {
            List<CapsuleContentsRecipe> contentsRecipes = capsules.entrySet().stream()
                    .sorted(Comparator.comparing(entry -> entry.getKey().location().toString()))
                    .map(entry -> CapsuleContentsRecipe.of(
                            entry.getKey().location(), entry.getValue(), pools))
                    .toList();
            if (!contentsRecipes.isEmpty()) {
                registration.addRecipes(CapsuleContentsCategory.TYPE, contentsRecipes);
            }
        }
        // The counts are registry sizes, not the number of recipes added.
        GachaWorks.LOGGER.debug(
                "Registered GachaWorks JEI recipes from {} machine(s) and {} capsule(s)",
                machines == null ? 0 : machines.size(),
                capsules == null ? 0 : capsules.size());
    }

    private static Optional<RegistryAccess> connectionRegistries() {
        // getConnection returns null when the client is not connected to a world or server.
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        return connection == null ? Optional.empty() : Optional.of(connection.registryAccess());
    }

    /**
     * Collects one stack per registered id, machines first, then capsules, then cursed slot
     * machines, then cursed wheels.
     */
    private static List<ItemStack> configuredVariants(RegistryAccess registries) {
        List<ItemStack> variants = new ArrayList<>();
        registries.registry(GachaRegistries.MACHINE).ifPresent(registry ->
                variants.addAll(GachaVariantStacks.forDefinitions(registry.keySet().stream(),
                        GachaItems.GACHA_MACHINE.get(), GachaComponents.MACHINE_DEFINITION.get())));
        registries.registry(GachaRegistries.CAPSULE).ifPresent(registry ->
                variants.addAll(GachaVariantStacks.forDefinitions(registry.keySet().stream(),
                        GachaItems.CAPSULE.get(), GachaComponents.CAPSULE_DEFINITION.get())));
        // Cursed slot and wheel variants are gated by the same config flag as their subtype
        // interpreters.
        if (ServerConfig.cursedMachinesEnabled()) {
            registries.registry(GachaRegistries.CURSED_SLOT_MACHINE).ifPresent(registry ->
                    variants.addAll(GachaVariantStacks.forDefinitions(registry.keySet().stream(),
                            GachaItems.CURSED_SLOT_MACHINE.get(),
                            GachaComponents.CURSED_SLOT_DEFINITION.get())));
            registries.registry(GachaRegistries.CURSED_WHEEL).ifPresent(registry ->
                    variants.addAll(GachaVariantStacks.forDefinitions(registry.keySet().stream(),
                            GachaItems.CURSED_WHEEL.get(),
                            GachaComponents.CURSED_WHEEL_DEFINITION.get())));
        }
        // Returns an unmodifiable copy of the collected stacks.
        return List.copyOf(variants);
    }
}
