// Stand-in for DataFixerUpper's Codec: encodes and decodes values through any DynamicOps (JSON, NBT).
package com.mojang.serialization;

import com.mojang.datafixers.util.Either;
import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

public interface Codec<A> extends Encoder<A>, Decoder<A> {
    Codec<Boolean> BOOL = new Codec<>() {
        @Override
        public <T> DataResult<Pair<Boolean, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getBooleanValue(input).map(value -> Pair.of(value, ops.empty()));
        }

        @Override
        public <T> DataResult<T> encode(Boolean input, DynamicOps<T> ops, T prefix) {
            // Ignores prefix, as STRING and the number codecs below also do; DataFixerUpper's
            // primitive codecs merge the new value into the prefix through ops.mergeToPrimitive.
            return DataResult.success(ops.createBoolean(input));
        }

        @Override
        public String toString() {
            return "Bool";
        }
    };
    Codec<String> STRING = new Codec<>() {
        @Override
        public <T> DataResult<Pair<String, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getStringValue(input).map(value -> Pair.of(value, ops.empty()));
        }

        @Override
        public <T> DataResult<T> encode(String input, DynamicOps<T> ops, T prefix) {
            return DataResult.success(ops.createString(input));
        }

        @Override
        public String toString() {
            return "String";
        }
    };
    Codec<Byte> BYTE = number("Byte", Number::byteValue);
    Codec<Short> SHORT = number("Short", Number::shortValue);
    Codec<Integer> INT = number("Int", Number::intValue);
    Codec<Long> LONG = number("Long", Number::longValue);
    Codec<Float> FLOAT = number("Float", Number::floatValue);
    Codec<Double> DOUBLE = number("Double", Number::doubleValue);

    static <A> Codec<A> unit(A value) {
        return MapCodec.unit(value).codec();
    }

    static Codec<Integer> intRange(int min, int max) {
        return INT.validate(range(min, max));
    }

    static Codec<Double> doubleRange(double min, double max) {
        return DOUBLE.validate(range(min, max));
    }

    /** A list value (JSON array, NBT list); every element must decode. */
    static <A> Codec<List<A>> list(Codec<A> element) {
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<List<A>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getStream(input).flatMap(stream -> {
                    List<A> values = new ArrayList<>();
                    List<String> errors = new ArrayList<>();
                    stream.forEach(item -> element.parse(ops, item)
                            .ifSuccess(values::add).ifError(error -> errors.add(error.message())));
                    if (!errors.isEmpty()) {
                        // Any bad element gives a plain error here; DataFixerUpper's list codec
                        // also keeps the elements it did decode as a partial result.
                        return MapCodec.joinedError(errors);
                    }
                    return DataResult.success(Pair.of(Collections.unmodifiableList(values), ops.empty()));
                });
            }

            @Override
            public <T> DataResult<T> encode(List<A> input, DynamicOps<T> ops, T prefix) {
                List<T> values = new ArrayList<>();
                List<String> errors = new ArrayList<>();
                for (A item : input) {
                    element.encodeStart(ops, item).ifSuccess(values::add).ifError(error -> errors.add(error.message()));
                }
                // Ignores prefix; DataFixerUpper's list codec adds each element to
                // ops.listBuilder() and merges the finished list into prefix.
                return errors.isEmpty() ? DataResult.success(ops.createList(values.stream())) : MapCodec.joinedError(errors);
            }

            @Override
            public String toString() {
                return "List[" + element + "]";
            }
        };
    }

    /** A map value (JSON object, NBT compound) with every key and value decoded; keeps the input's order. */
    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> elementCodec) {
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<Map<K, V>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getMapValues(input).flatMap(stream -> {
                    Map<K, V> values = new LinkedHashMap<>();
                    List<String> errors = new ArrayList<>();
                    stream.forEach(entry -> {
                        DataResult<K> key = keyCodec.parse(ops, entry.getFirst());
                        DataResult<V> value = elementCodec.parse(ops, entry.getSecond());
                        key.ifError(error -> errors.add(error.message()));
                        value.ifError(error -> errors.add(error.message()));
                        if (key.isSuccess() && value.isSuccess()) {
                            values.put(key.getOrThrow(), value.getOrThrow());
                        }
                    });
                    if (!errors.isEmpty()) {
                        return MapCodec.joinedError(errors);
                    }
                    return DataResult.success(Pair.of(Collections.unmodifiableMap(values), ops.empty()));
                });
            }

            @Override
            public <T> DataResult<T> encode(Map<K, V> input, DynamicOps<T> ops, T prefix) {
                RecordBuilder<T> builder = ops.mapBuilder();
                input.forEach((key, value) -> {
                    DataResult<T> encodedKey = keyCodec.encodeStart(ops, key);
                    DataResult<T> encodedValue = elementCodec.encodeStart(ops, value);
                    builder.withErrorsFrom(encodedKey).withErrorsFrom(encodedValue);
                    if (encodedKey.isSuccess() && encodedValue.isSuccess()) {
                        builder.add(encodedKey.getOrThrow(), encodedValue.getOrThrow());
                    }
                });
                return builder.build(prefix);
            }

            @Override
            public String toString() {
                return "UnboundedMap[" + keyCodec + " -> " + elementCodec + "]";
            }
        };
    }

    /** Tries {@code first}, then {@code second}. */
    static <F, S> Codec<Either<F, S>> either(Codec<F> first, Codec<S> second) {
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<Either<F, S>, T>> decode(DynamicOps<T> ops, T input) {
                DataResult<Pair<F, T>> left = first.decode(ops, input);
                if (left.isSuccess()) {
                    return left.map(pair -> Pair.of(Either.<F, S>left(pair.getFirst()), pair.getSecond()));
                }
                DataResult<Pair<S, T>> right = second.decode(ops, input);
                if (right.isSuccess()) {
                    return right.map(pair -> Pair.of(Either.<F, S>right(pair.getFirst()), pair.getSecond()));
                }
                return DataResult.error(() -> "Failed to parse either. First: " + left.error().orElseThrow().message()
                        + "; Second: " + right.error().orElseThrow().message());
            }

            @Override
            public <T> DataResult<T> encode(Either<F, S> input, DynamicOps<T> ops, T prefix) {
                return input.map(left -> first.encode(left, ops, prefix), right -> second.encode(right, ops, prefix));
            }
        };
    }

    /** Decodes with {@code primary}, falling back to {@code alternative}; always encodes with {@code primary}. */
    static <A> Codec<A> withAlternative(Codec<A> primary, Codec<? extends A> alternative) {
        return either(primary, alternative).xmap(either -> either.map(Function.identity(), Function.identity()), Either::left);
    }

    default Codec<List<A>> listOf() {
        return list(this);
    }

    /** A required field: decoding fails with "No key name in MapLike[...]" when it is absent. */
    default MapCodec<A> fieldOf(String name) {
        Codec<A> codec = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, MapLike<T> input) {
                T value = input.get(name);
                return value == null ? DataResult.error(() -> "No key " + name + " in " + input) : codec.parse(ops, value);
            }

            @Override
            public <T> RecordBuilder<T> encode(A input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
                return prefix.add(name, codec.encodeStart(ops, input));
            }

            @Override
            public String toString() {
                return name + ": " + codec;
            }
        };
    }

    /** Empty when absent; a present value that does not decode is an error. */
    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        return optionalField(name, false);
    }

    /** {@code defaultValue} when absent (and not written when equal to it); a present bad value is an error. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return withDefault(optionalFieldOf(name), defaultValue);
    }

    /** Like optionalFieldOf, but a present value that does not decode counts as absent. */
    default MapCodec<Optional<A>> lenientOptionalFieldOf(String name) {
        return optionalField(name, true);
    }

    default MapCodec<A> lenientOptionalFieldOf(String name, A defaultValue) {
        return withDefault(lenientOptionalFieldOf(name), defaultValue);
    }

    private static <A> MapCodec<A> withDefault(MapCodec<Optional<A>> optional, A defaultValue) {
        return optional.xmap(value -> value.orElse(defaultValue),
                value -> Objects.equals(value, defaultValue) ? Optional.empty() : Optional.of(value));
    }

    private MapCodec<Optional<A>> optionalField(String name, boolean lenient) {
        Codec<A> codec = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, MapLike<T> input) {
                T value = input.get(name);
                if (value == null) {
                    return DataResult.success(Optional.empty());
                }
                DataResult<A> parsed = codec.parse(ops, value);
                return lenient && parsed.isError() ? DataResult.success(Optional.empty()) : parsed.map(Optional::of);
            }

            @Override
            public <T> RecordBuilder<T> encode(Optional<A> input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
                return input.isPresent() ? prefix.add(name, codec.encodeStart(ops, input.get())) : prefix;
            }

            @Override
            public String toString() {
                return "OptionalField[" + name + ": " + codec + "]";
            }
        };
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return flatXmap(value -> DataResult.<S>success(to.apply(value)), value -> DataResult.<A>success(from.apply(value)));
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to,
            Function<? super S, ? extends A> from) {
        return flatXmap(to, value -> DataResult.<A>success(from.apply(value)));
    }

    /**
     * Maps both ways through functions that may fail. A function that throws, or gives null, fails
     * with an error instead.
     */
    default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to,
            Function<? super S, ? extends DataResult<? extends A>> from) {
        Codec<A> codec = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<S, T>> decode(DynamicOps<T> ops, T input) {
                return codec.decode(ops, input).flatMap(pair -> MapCodec.<A, S>mapResult(to, pair.getFirst())
                        .map(value -> Pair.of(value, pair.getSecond())));
            }

            @Override
            public <T> DataResult<T> encode(S input, DynamicOps<T> ops, T prefix) {
                return MapCodec.<S, A>mapResult(from, input).flatMap(value -> codec.encode(value, ops, prefix));
            }

            @Override
            public String toString() {
                // Returns the wrapped codec's name unchanged, so xmap, comapFlatMap and validate
                // codecs print as their source; DataFixerUpper's flatXmap appends "[flatXmapped]".
                return codec.toString();
            }
        };
    }

    default Codec<A> validate(Function<A, DataResult<A>> checker) {
        return flatXmap(checker, checker);
    }

    /**
     * A map holding a type key ({@code "type": "gachaworks:item"}) beside the fields of the
     * MapCodec that the type names.
     */
    default <E> Codec<E> dispatch(String typeKey, Function<? super E, ? extends A> type,
            Function<? super A, ? extends MapCodec<? extends E>> codec) {
        return dispatchMap(typeKey, type, codec).codec();
    }

    default <E> MapCodec<E> dispatchMap(String typeKey, Function<? super E, ? extends A> type,
            Function<? super A, ? extends MapCodec<? extends E>> codec) {
        Codec<A> typeCodec = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<E> decode(DynamicOps<T> ops, MapLike<T> input) {
                T typeValue = input.get(typeKey);
                if (typeValue == null) {
                    return DataResult.error(() -> "Input does not contain a key [" + typeKey + "]: " + input);
                }
                return typeCodec.parse(ops, typeValue).flatMap(id -> {
                    DataResult<? extends E> decoded = codec.apply(id).decode(ops, input);
                    return decoded.map(value -> (E) value);
                });
            }

            @Override
            @SuppressWarnings("unchecked")
            public <T> RecordBuilder<T> encode(E input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
                A id = type.apply(input);
                prefix.add(typeKey, typeCodec.encodeStart(ops, id));
                return ((MapCodec<E>) codec.apply(id)).encode(input, ops, prefix);
            }

            @Override
            public String toString() {
                return "KeyDispatch[" + typeKey + ": " + typeCodec + "]";
            }
        };
    }

    private static <N extends Number & Comparable<N>> Function<N, DataResult<N>> range(N min, N max) {
        // An out-of-range value gives an error with no partial result; DataFixerUpper's range
        // check keeps the rejected value as the partial.
        return value -> value.compareTo(min) >= 0 && value.compareTo(max) <= 0
                ? DataResult.success(value)
                : DataResult.error(() -> "Value " + value + " outside of range [" + min + ":" + max + "]");
    }

    private static <N extends Number> Codec<N> number(String name, Function<Number, N> convert) {
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<N, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getNumberValue(input).map(value -> Pair.of(convert.apply(value), ops.empty()));
            }

            @Override
            public <T> DataResult<T> encode(N input, DynamicOps<T> ops, T prefix) {
                return DataResult.success(switch (input) {
                    case Byte value -> ops.createByte(value);
                    case Short value -> ops.createShort(value);
                    case Integer value -> ops.createInt(value);
                    case Long value -> ops.createLong(value);
                    case Float value -> ops.createFloat(value);
                    default -> ops.createDouble(input.doubleValue());
                });
            }

            @Override
            public String toString() {
                return name;
            }
        };
    }
}
