// Stand-in for DataFixerUpper's RecordBuilder: collects the fields a MapCodec encodes, then builds the map.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

public final class RecordBuilder<T> {
    private final DynamicOps<T> ops;
    private final List<Pair<T, T>> entries = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();

    public RecordBuilder(DynamicOps<T> ops) {
        this.ops = ops;
    }

    public DynamicOps<T> ops() {
        return ops;
    }

    public RecordBuilder<T> add(T key, T value) {
        entries.add(Pair.of(key, value));
        return this;
    }

    public RecordBuilder<T> add(String key, T value) {
        return add(ops.createString(key), value);
    }

    public RecordBuilder<T> add(String key, DataResult<T> value) {
        value.ifSuccess(encoded -> add(key, encoded)).ifError(error -> errors.add(error.message()));
        return this;
    }

    public RecordBuilder<T> withErrorsFrom(DataResult<?> result) {
        result.ifError(error -> errors.add(error.message()));
        return this;
    }

    /** The collected fields added to {@code prefix} (a map, or empty for a new map), or the errors met. */
    public DataResult<T> build(T prefix) {
        if (!errors.isEmpty()) {
            String message = String.join("; ", errors);
            return DataResult.error(() -> message);
        }
        DataResult<Stream<Pair<T, T>>> existing = prefix == null || Objects.equals(prefix, ops.empty())
                ? DataResult.success(Stream.empty()) : ops.getMapValues(prefix);
        return existing.map(stream -> ops.createMap(Stream.concat(stream, entries.stream())));
    }
}
