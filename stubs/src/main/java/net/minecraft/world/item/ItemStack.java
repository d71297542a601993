// Stand-in for Minecraft's ItemStack: an item, a count and the components changed from the item's defaults.
package net.minecraft.world.item;

import com.mojang.datafixers.util.Pair;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.RecordBuilder;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.ItemLike;

import org.slf4j.Logger;

public final class ItemStack {
    private static final Logger LOGGER = LogUtils.getLogger();
    /** Changed components: a value, or empty for a default the stack removed. */
    private static final Codec<Map<DataComponentType<?>, Optional<?>>> PATCH_CODEC = new PatchCodec();
    private static final Codec<Item> ITEM_CODEC = BuiltInRegistries.ITEM.byNameCodec().validate(item -> item == Items.AIR
            ? DataResult.error(() -> "Item must not be minecraft:air")
            : DataResult.success(item));
    public static final Codec<ItemStack> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            ITEM_CODEC.fieldOf("id").forGetter(ItemStack::getItem),
            Codec.intRange(1, 99).optionalFieldOf("count").xmap(count -> count.orElse(1), Optional::of).forGetter(ItemStack::getCount),
            PATCH_CODEC.optionalFieldOf("components", Map.of()).forGetter(stack -> Collections.unmodifiableMap(stack.patch))
    ).apply(instance, ItemStack::new));
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0, Map.of());

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Optional<?>> patch;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this(item == null ? null : item.asItem(), count, Map.of());
    }

    private ItemStack(Item item, int count, Map<DataComponentType<?>, Optional<?>> patch) {
        this.item = item;
        this.count = count;
        this.patch = new LinkedHashMap<>(patch);
    }

    public static Optional<ItemStack> parse(HolderLookup.Provider registries, Tag tag) {
        // The registries argument goes unused here and plain NBT ops are used, in both parse and
        // save. The game builds a serialization context from the given registries for both.
        return CODEC.parse(NbtOps.INSTANCE, tag).resultOrPartial(error -> LOGGER.error("Tried to load invalid item: '{}'", error));
    }

    public Tag save(HolderLookup.Provider registries) {
        if (isEmpty()) {
            throw new IllegalStateException("Cannot encode empty ItemStack");
        }
        return CODEC.encodeStart(NbtOps.INSTANCE, this).getOrThrow();
    }

    public boolean isEmpty() {
        return item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack result = copyWithCount(taken);
        shrink(taken);
        return result;
    }

    public ItemStack copy() {
        return isEmpty() ? EMPTY : new ItemStack(item, count, patch);
    }

    public ItemStack copyAndClear() {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = copy();
        setCount(0);
        return copy;
    }

    public ItemStack copyWithCount(int newCount) {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = copy();
        copy.setCount(newCount);
        return copy;
    }

    public int getMaxStackSize() {
        return getOrDefault(DataComponents.MAX_STACK_SIZE, 1);
    }

    public boolean isStackable() {
        return getMaxStackSize() > 1;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) getRaw(type);
    }

    private Object getRaw(DataComponentType<?> type) {
        if (isEmpty()) {
            return null;
        }
        Optional<?> changed = patch.get(type);
        return changed != null ? changed.orElse(null) : item.components().get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }

    public boolean has(DataComponentType<?> type) {
        return get(type) != null;
    }

    /** Sets a component (null removes it) and returns the previous value. */
    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, T value) {
        if (value == null) {
            return (T) remove(type);
        }
        T previous = (T) getRaw(type);
        if (item != null && value.equals(item.components().get(type))) {
            patch.remove(type);
        } else {
            patch.put(type, Optional.of(value));
        }
        return previous;
    }

    public <T> T remove(DataComponentType<? extends T> type) {
        T previous = get(type);
        if (item != null && item.components().has(type)) {
            patch.put(type, Optional.empty());
        } else {
            patch.remove(type);
        }
        return previous;
    }

    public DataComponentMap getComponents() {
        DataComponentMap.Builder builder = DataComponentMap.builder();
        if (!isEmpty()) {
            builder.addAll(item.components());
            patch.forEach((type, value) -> setRaw(builder, type, value.orElse(null)));
        }
        return builder.build();
    }

    public void applyComponents(DataComponentMap components) {
        components.keySet().forEach(type -> setRaw(this, type, components.get(type)));
    }

    @SuppressWarnings("unchecked")
    private static <T> void setRaw(DataComponentMap.Builder builder, DataComponentType<T> type, Object value) {
        builder.set(type, (T) value);
    }

    @SuppressWarnings("unchecked")
    private static <T> void setRaw(ItemStack stack, DataComponentType<T> type, Object value) {
        stack.set(type, (T) value);
    }

    public Component getHoverName() {
        Component customName = get(DataComponents.CUSTOM_NAME);
        if (customName != null) {
            return customName;
        }
        Component itemName = get(DataComponents.ITEM_NAME);
        return itemName != null ? itemName : getItem().getName(this);
    }

    public List<Component> getTooltipLines(Item.TooltipContext context, Player player, TooltipFlag flag) {
        List<Component> lines = new ArrayList<>();
        // The name goes in unstyled, unlike the game, which colours it by rarity and makes a
        // custom name italic.
        lines.add(getHoverName());
        getItem().appendHoverText(this, context, lines, flag);
        ItemEnchantments stored = get(DataComponents.STORED_ENCHANTMENTS);
        if (stored != null) {
            stored.addToTooltip(lines::add);
        }
        ItemEnchantments enchantments = get(DataComponents.ENCHANTMENTS);
        if (enchantments != null) {
            enchantments.addToTooltip(lines::add);
        }
        ItemLore lore = get(DataComponents.LORE);
        if (lore != null) {
            lines.addAll(lore.lines());
        }
        if (flag.isAdvanced()) {
            // Advanced mode adds only the item id here; the game also shows the durability of
            // damaged items and the component count.
            lines.add(Component.literal(String.valueOf(BuiltInRegistries.ITEM.getKey(getItem()))));
        }
        return lines;
    }

    public static boolean isSameItem(ItemStack first, ItemStack second) {
        return first.getItem() == second.getItem();
    }

    public static boolean isSameItemSameComponents(ItemStack first, ItemStack second) {
        if (first.isEmpty() || second.isEmpty()) {
            return first.isEmpty() && second.isEmpty();
        }
        return isSameItem(first, second) && first.patch.equals(second.patch);
    }

    public static int hashItemAndComponents(ItemStack stack) {
        return stack == null || stack.isEmpty() ? 0 : 31 * stack.getItem().hashCode() + stack.patch.hashCode();
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }

    /** Reads and writes changed components keyed by id; "!id" marks a removed default. */
    private static final class PatchCodec implements Codec<Map<DataComponentType<?>, Optional<?>>> {
        @Override
        public <T> DataResult<Pair<Map<DataComponentType<?>, Optional<?>>, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getMapValues(input).flatMap(entries -> {
                Map<DataComponentType<?>, Optional<?>> result = new LinkedHashMap<>();
                List<String> errors = new ArrayList<>();
                entries.forEach(entry -> {
                    String key = ops.getStringValue(entry.getFirst()).result().orElse("");
                    boolean removed = key.startsWith("!");
                    ResourceLocation id = ResourceLocation.tryParse(removed ? key.substring(1) : key);
                    DataComponentType<?> type = id == null ? null : BuiltInRegistries.DATA_COMPONENT_TYPE.get(id);
                    if (type == null || type.isTransient()) {
                        errors.add("Unknown component type: " + key);
                    } else if (removed) {
                        result.put(type, Optional.empty());
                    } else {
                        type.codec().parse(ops, entry.getSecond())
                                .ifSuccess(value -> result.put(type, Optional.of(value)))
                                .ifError(error -> errors.add(key + ": " + error.message()));
                    }
                });
                return errors.isEmpty()
                        ? DataResult.success(Pair.of(result, ops.empty()))
                        : DataResult.error(() -> String.join("; ", errors));
            });
        }

        @Override
        public <T> DataResult<T> encode(Map<DataComponentType<?>, Optional<?>> input, DynamicOps<T> ops, T prefix) {
            RecordBuilder<T> builder = ops.mapBuilder();
            input.forEach((type, value) -> {
                if (type.isTransient()) {
                    return;
                }
                String id = String.valueOf(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type));
                if (value.isEmpty()) {
                    builder.add("!" + id, ops.createMap(java.util.stream.Stream.empty()));
                } else {
                    builder.add(id, encodeValue(type, value.get(), ops));
                }
            });
            return builder.build(prefix);
        }

        @SuppressWarnings("unchecked")
        private static <V, T> DataResult<T> encodeValue(DataComponentType<V> type, Object value, DynamicOps<T> ops) {
            return type.codec().encodeStart(ops, (V) value);
        }
    }
}
