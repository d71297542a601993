// Stand-in for DataFixerUpper's MapCodec: encodes and decodes some fields of a map value.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.function.Function;

public abstract class MapCodec<A> {
    /** Decodes from a map; keys this codec does not know are ignored. */
    public abstract <T> DataResult<A> decode(DynamicOps<T> ops, MapLike<T> input);

    /** Adds this codec's fields for {@code input} to {@code prefix}. */
    public abstract <T> RecordBuilder<T> encode(A input, DynamicOps<T> ops, RecordBuilder<T> prefix);

    /** Always decodes to {@code value} and writes no fields. */
    public static <A> MapCodec<A> unit(A value) {
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, MapLike<T> input) {
                return DataResult.success(value);
            }

            @Override
            public <T> RecordBuilder<T> encode(A input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
                return prefix;
            }

            @Override
            public String toString() {
                return "Unit[" + value + "]";
            }
        };
    }

    /** The codec of whole map values (JSON objects, NBT compounds) made of these fields. */
    public Codec<A> codec() {
        MapCodec<A> map = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getMap(input).flatMap(values -> map.decode(ops, values)).map(value -> Pair.of(value, input));
            }

            @Override
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                return map.encode(input, ops, ops.mapBuilder()).build(prefix);
            }

            @Override
            public String toString() {
                return map.toString();
            }
        };
    }

    public MapCodec<A> fieldOf(String name) {
        return codec().fieldOf(name);
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }

    public <S> MapCodec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return flatXmap(value -> DataResult.<S>success(to.apply(value)), value -> DataResult.<A>success(from.apply(value)));
    }

    public <S> MapCodec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to,
            Function<? super S, ? extends DataResult<? extends A>> from) {
        MapCodec<A> map = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<S> decode(DynamicOps<T> ops, MapLike<T> input) {
                return map.decode(ops, input).flatMap(value -> mapResult(to, value));
            }

            @Override
            public <T> RecordBuilder<T> encode(S input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
                DataResult<A> value = mapResult(from, input);
                return value.result().map(mapped -> map.encode(mapped, ops, prefix)).orElseGet(() -> prefix.withErrorsFrom(value));
            }

            @Override
            public String toString() {
                return map.toString();
            }
        };
    }

    /** Applies a mapping of xmap/flatXmap; a thrown exception or a null value becomes an error. */
    static <X, Y> DataResult<Y> mapResult(Function<? super X, ? extends DataResult<? extends Y>> function, X input) {
        DataResult<? extends Y> result;
        // A RuntimeException thrown by the mapping becomes an error result here. In
        // DataFixerUpper, xmap and flatXmap do not catch it, so it propagates to the caller.
        try {
            result = function.apply(input);
        } catch (RuntimeException exception) {
            String message = exception.getMessage() != null ? exception.getMessage() : exception.toString();
            return DataResult.error(() -> message);
        }
        // A null mapped value becomes an error here. DataFixerUpper passes it on as a successful
        // result.
        return result.<Y>map(value -> value).flatMap(value -> value != null
                ? DataResult.success(value) : DataResult.error(() -> "No value for " + input));
    }

    static <R> DataResult<R> joinedError(List<String> errors) {
        String message = String.join("; ", errors);
        return DataResult.error(() -> message);
    }
}
