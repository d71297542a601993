// Stand-in for DataFixerUpper's DynamicOps: how codecs read and build values of one format (JSON, NBT).
//
// An implementation (JsonOps here, NbtOps in net.minecraft.nbt) must implement only these nine methods:
//   T empty()                                        the "nothing" value (JSON null, NBT end tag)
//   T createNumeric(Number)  / DataResult<Number> getNumberValue(T)
//   T createString(String)   / DataResult<String> getStringValue(T)
//   T createList(Stream<T>)  / DataResult<Stream<T>> getStream(T)
//   T createMap(Stream<Pair<T, T>>) / DataResult<Stream<Pair<T, T>>> getMapValues(T)   (keys are createString values)
// The typed creators (createInt, createLong, createBoolean, ...) default to createNumeric/createByte;
// a format with typed numbers (NBT) overrides them. getBooleanValue defaults to "number != 0".
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

public interface DynamicOps<T> {
    T empty();

    T createNumeric(Number value);

    DataResult<Number> getNumberValue(T input);

    T createString(String value);

    DataResult<String> getStringValue(T input);

    T createList(Stream<T> input);

    DataResult<Stream<T>> getStream(T input);

    T createMap(Stream<Pair<T, T>> map);

    DataResult<Stream<Pair<T, T>>> getMapValues(T input);

    default T createByte(byte value) {
        return createNumeric(value);
    }

    default T createShort(short value) {
        return createNumeric(value);
    }

    default T createInt(int value) {
        return createNumeric(value);
    }

    default T createLong(long value) {
        return createNumeric(value);
    }

    default T createFloat(float value) {
        return createNumeric(value);
    }

    default T createDouble(double value) {
        return createNumeric(value);
    }

    default T createBoolean(boolean value) {
        return createByte((byte) (value ? 1 : 0));
    }

    default DataResult<Boolean> getBooleanValue(T input) {
        return getNumberValue(input).map(number -> number.byteValue() != 0);
    }

    /** A map view of {@code input} keyed by string; entries whose value is {@link #empty()} count as absent. */
    default DataResult<MapLike<T>> getMap(T input) {
        return getMapValues(input).map(entries -> {
            Map<String, T> values = new LinkedHashMap<>();
            entries.forEach(entry -> getStringValue(entry.getFirst()).result().ifPresent(key -> {
                if (entry.getSecond() != null && !Objects.equals(entry.getSecond(), empty())) {
                    values.put(key, entry.getSecond());
                }
            }));
            return new MapLike<T>() {
                @Override
                public T get(T key) {
                    return getStringValue(key).result().map(values::get).orElse(null);
                }

                @Override
                public T get(String key) {
                    return values.get(key);
                }

                @Override
                public Stream<Pair<T, T>> entries() {
                    return values.entrySet().stream().map(entry -> Pair.of(createString(entry.getKey()), entry.getValue()));
                }

                @Override
                public String toString() {
                    return "MapLike[" + input + "]";
                }
            };
        });
    }

    default RecordBuilder<T> mapBuilder() {
        return new RecordBuilder<>(this);
    }
}
