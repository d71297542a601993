// Stand-in for NeoForge's NeoForgeRegistries: the registries NeoForge adds, here the condition codecs.
package net.neoforged.neoforge.registries;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.conditions.ICondition;

public final class NeoForgeRegistries {
    /**
     * Only this registry exists here, added to the root registry at class load; NeoForge declares
     * many, added during its startup registry events.
     */
    public static final Registry<MapCodec<? extends ICondition>> CONDITION_SERIALIZERS = addBuiltIn(Keys.CONDITION_CODECS);

    private NeoForgeRegistries() {
    }

    @SuppressWarnings("unchecked")
    private static <T> Registry<T> addBuiltIn(ResourceKey<Registry<T>> key) {
        MappedRegistry<T> registry = new MappedRegistry<>(key);
        Registry<Object> root = (Registry<Object>) (Registry<?>) BuiltInRegistries.REGISTRY;
        Registry.register(root, key.location(), registry);
        return registry;
    }

    public static final class Keys {
        public static final ResourceKey<Registry<MapCodec<? extends ICondition>>> CONDITION_CODECS =
                ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("neoforge", "condition_codecs"));

        private Keys() {
        }
    }
}
