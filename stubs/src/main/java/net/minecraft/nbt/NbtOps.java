// Stand-in for Minecraft's NbtOps: lets codecs read and write NBT tags.
package net.minecraft.nbt;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.List;
import java.util.stream.IntStream;
import java.util.stream.Stream;

public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();
    /** Key under which a list of mixed tag types wraps each element in a compound, as the game does. */
    private static final String WRAPPER_KEY = "";

    private NbtOps() {
    }

    @Override
    public Tag empty() {
        return EndTag.INSTANCE;
    }

    @Override
    public Tag createNumeric(Number value) {
        // This stub keeps the boxed number's type, while Minecraft's NbtOps turns every number
        // into a DoubleTag.
        return switch (value) {
            case Byte number -> ByteTag.valueOf(number);
            case Short number -> ShortTag.valueOf(number);
            case Integer number -> IntTag.valueOf(number);
            case Long number -> LongTag.valueOf(number);
            case Float number -> FloatTag.valueOf(number);
            default -> DoubleTag.valueOf(value.doubleValue());
        };
    }

    @Override
    public Tag createByte(byte value) {
        return ByteTag.valueOf(value);
    }

    @Override
    public Tag createShort(short value) {
        return ShortTag.valueOf(value);
    }

    @Override
    public Tag createInt(int value) {
        return IntTag.valueOf(value);
    }

    @Override
    public Tag createLong(long value) {
        return LongTag.valueOf(value);
    }

    @Override
    public Tag createFloat(float value) {
        return FloatTag.valueOf(value);
    }

    @Override
    public Tag createDouble(double value) {
        return DoubleTag.valueOf(value);
    }

    @Override
    public Tag createBoolean(boolean value) {
        return ByteTag.valueOf(value);
    }

    @Override
    public DataResult<Number> getNumberValue(Tag input) {
        return input instanceof NumericTag number
                ? DataResult.success(number.getAsNumber())
                : DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public Tag createString(String value) {
        return StringTag.valueOf(value);
    }

    @Override
    public DataResult<String> getStringValue(Tag input) {
        return input instanceof StringTag string
                ? DataResult.success(string.getAsString())
                : DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public Tag createList(Stream<Tag> input) {
        List<Tag> elements = input.toList();
        boolean mixed = elements.stream().map(Tag::getId).distinct().count() > 1;
        ListTag list = new ListTag();
        for (Tag element : elements) {
            if (mixed) {
                CompoundTag wrapper = new CompoundTag();
                wrapper.put(WRAPPER_KEY, element);
                list.add(element instanceof CompoundTag compound && !compound.contains(WRAPPER_KEY) ? element : wrapper);
            } else {
                list.add(element);
            }
        }
        return list;
    }

    @Override
    public DataResult<Stream<Tag>> getStream(Tag input) {
        return switch (input) {
            case ListTag list -> DataResult.success(list.stream().map(NbtOps::unwrap));
            case IntArrayTag array -> DataResult.success(IntStream.of(array.getAsIntArray()).mapToObj(IntTag::valueOf));
            case LongArrayTag array -> DataResult.success(java.util.Arrays.stream(array.getAsLongArray()).mapToObj(LongTag::valueOf));
            default -> DataResult.error(() -> "Not a list: " + input);
        };
    }

    private static Tag unwrap(Tag element) {
        if (element instanceof CompoundTag compound && compound.size() == 1 && compound.contains(WRAPPER_KEY)) {
            return compound.get(WRAPPER_KEY);
        }
        return element;
    }

    @Override
    public Tag createMap(Stream<Pair<Tag, Tag>> map) {
        CompoundTag compound = new CompoundTag();
        map.forEach(entry -> {
            if (entry.getSecond() != EndTag.INSTANCE) {
                compound.put(entry.getFirst().getAsString(), entry.getSecond());
            }
        });
        return compound;
    }

    @Override
    public DataResult<Stream<Pair<Tag, Tag>>> getMapValues(Tag input) {
        return input instanceof CompoundTag compound
                ? DataResult.success(compound.getAllKeys().stream().map(key -> Pair.of((Tag) StringTag.valueOf(key), compound.get(key))))
                : DataResult.error(() -> "Not a map: " + input);
    }

    @Override
    public String toString() {
        return "NBT";
    }
}
