// Stand-in for Minecraft's StringRepresentable: a value with a serialized name, and enum codecs by that name.
package net.minecraft.util;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

public interface StringRepresentable {
    String getSerializedName();

    /** Encodes each constant as its serialized name; an unknown name fails with the known ones listed. */
    static <E extends Enum<E> & StringRepresentable> Codec<E> fromEnum(Supplier<E[]> values) {
        Map<String, E> byName = new LinkedHashMap<>();
        Arrays.stream(values.get()).forEach(value -> byName.put(value.getSerializedName(), value));
        return Codec.STRING.comapFlatMap(name -> {
            E value = byName.get(name);
            return value != null
                    ? DataResult.success(value)
                    : DataResult.error(() -> "Unknown element name: " + name + "; expected one of " + byName.keySet());
        }, StringRepresentable::getSerializedName);
    }
}
