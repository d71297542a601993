// Stand-in for DataFixerUpper's Encoder: writes a value into a format through DynamicOps.
package com.mojang.serialization;

public interface Encoder<A> {
    /** Encodes {@code input}, merged into {@code prefix} (ops.empty() for a fresh value). */
    <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix);

    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
        return encode(input, ops, ops.empty());
    }
}
