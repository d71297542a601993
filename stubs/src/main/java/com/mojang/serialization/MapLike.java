// Stand-in for DataFixerUpper's MapLike: a read-only view of a map value, as MapCodecs decode it.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.stream.Stream;

public interface MapLike<T> {
    /** The value under {@code key}, or null when absent. */
    T get(T key);

    T get(String key);

    Stream<Pair<T, T>> entries();
}
