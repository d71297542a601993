// Stand-in for Minecraft's ComponentSerialization: the JSON/NBT form of components
// (a bare string for plain text, else an object with text/translate/with/extra and style keys).
package net.minecraft.network.chat;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapLike;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public final class ComponentSerialization {
    public static final Codec<Component> CODEC = new ComponentCodec();
    public static final StreamCodec<RegistryFriendlyByteBuf, Component> STREAM_CODEC = ByteBufCodecs.fromCodecWithRegistries(CODEC);

    private static final String[] FLAGS = {"bold", "italic", "underlined", "strikethrough", "obfuscated"};

    private ComponentSerialization() {
    }

    private static final class ComponentCodec implements Codec<Component> {
        @Override
        public <T> DataResult<Pair<Component, T>> decode(DynamicOps<T> ops, T input) {
            return read(ops, input).map(component -> Pair.of(component, ops.empty()));
        }

        private <T> DataResult<Component> read(DynamicOps<T> ops, T input) {
            Optional<String> text = ops.getStringValue(input).result();
            if (text.isPresent()) {
                return DataResult.success(Component.literal(text.get()));
            }
            Optional<MapLike<T>> map = ops.getMap(input).result();
            if (map.isPresent()) {
                return readObject(ops, map.get());
            }
            Optional<Stream<T>> list = ops.getStream(input).result();
            if (list.isPresent()) {
                List<T> parts = list.get().toList();
                if (parts.isEmpty()) {
                    return DataResult.error(() -> "Unexpected empty array of components");
                }
                return readAll(ops, parts).map(components -> {
                    MutableComponent first = components.getFirst().copy();
                    components.subList(1, components.size()).forEach(first::append);
                    return first;
                });
            }
            Optional<Number> number = ops.getNumberValue(input).result();
            if (number.isPresent()) {
                return DataResult.success(Component.literal(String.valueOf(number.get())));
            }
            return DataResult.error(() -> "Not a text component: " + input);
        }

        private <T> DataResult<List<Component>> readAll(DynamicOps<T> ops, List<T> parts) {
            List<Component> components = new ArrayList<>();
            for (T part : parts) {
                DataResult<Component> read = read(ops, part);
                if (read.isError()) {
                    return DataResult.error(() -> read.error().orElseThrow().message());
                }
                components.add(read.getOrThrow());
            }
            return DataResult.success(components);
        }

        /** A translation argument: a plain string, number or boolean stays as it is, anything else is a component. */
        private <T> DataResult<Object> readArgument(DynamicOps<T> ops, T value) {
            Optional<String> text = ops.getStringValue(value).result();
            if (text.isPresent()) {
                return DataResult.success(text.get());
            }
            Optional<Number> number = ops.getNumberValue(value).result();
            if (number.isPresent()) {
                return DataResult.success(number.get());
            }
            return read(ops, value).map(component -> component);
        }

        private <T> DataResult<Component> readObject(DynamicOps<T> ops, MapLike<T> map) {
            MutableComponent component;
            T text = map.get("text");
            T translate = map.get("translate");
            if (text != null) {
                DataResult<String> value = ops.getStringValue(text);
                if (value.isError()) {
                    return DataResult.error(() -> "text: " + value.error().orElseThrow().message());
                }
                component = Component.literal(value.getOrThrow());
            } else if (translate != null) {
                DataResult<String> key = ops.getStringValue(translate);
                if (key.isError()) {
                    return DataResult.error(() -> "translate: " + key.error().orElseThrow().message());
                }
                // Minecraft allows a fallback key beside translate, but this stub neither reads it
                // here nor emits it from write, so a fallback string is lost in a round trip.
                T with = map.get("with");
                List<Object> args = new ArrayList<>();
                if (with != null) {
                    DataResult<Stream<T>> values = ops.getStream(with);
                    if (values.isError()) {
                        return DataResult.error(() -> "with: " + values.error().orElseThrow().message());
                    }
                    for (T value : values.getOrThrow().toList()) {
                        DataResult<Object> arg = readArgument(ops, value);
                        if (arg.isError()) {
                            return DataResult.error(() -> "with: " + arg.error().orElseThrow().message());
                        }
                        args.add(arg.getOrThrow());
                    }
                }
                component = Component.translatable(key.getOrThrow(), args.toArray());
            } else {
                // Only text and translate contents are read; Minecraft's codec also accepts other
                // content kinds such as keybind, score, selector and nbt, which this stub turns
                // into an error.
                return DataResult.error(() -> "A text component needs \"text\" or \"translate\": " + map);
            }
            // Only color and the five flags make up the style here, and write emits nothing else;
            // Minecraft's codec also handles keys such as font, insertion and click and hover
            // events, which this stub skips without error.
            Style style = Style.EMPTY;
            T color = map.get("color");
            if (color != null) {
                DataResult<TextColor> parsed = ops.getStringValue(color).flatMap(TextColor::parseColor);
                if (parsed.isError()) {
                    return DataResult.error(() -> "color: " + parsed.error().orElseThrow().message());
                }
                style = style.withColor(parsed.getOrThrow());
            }
            for (String flag : FLAGS) {
                T value = map.get(flag);
                if (value != null) {
                    Boolean on = ops.getBooleanValue(value).result().orElse(null);
                    style = switch (flag) {
                        case "bold" -> style.withBold(on);
                        case "italic" -> style.withItalic(on);
                        case "underlined" -> style.withUnderlined(on);
                        case "strikethrough" -> style.withStrikethrough(on);
                        default -> style.withObfuscated(on);
                    };
                }
            }
            component.setStyle(style);
            T extra = map.get("extra");
            if (extra != null) {
                DataResult<List<Component>> read = ops.getStream(extra).flatMap(stream -> readAll(ops, stream.toList()));
                if (read.isError()) {
                    return DataResult.error(() -> "extra: " + read.error().orElseThrow().message());
                }
                read.getOrThrow().forEach(component::append);
            }
            return DataResult.success(component);
        }

        @Override
        public <T> DataResult<T> encode(Component input, DynamicOps<T> ops, T prefix) {
            // The prefix argument is ignored and the new value is returned on its own, whereas
            // DataFixerUpper codecs merge what they encode into the given prefix.
            return DataResult.success(write(input, ops));
        }

        private <T> T write(Component component, DynamicOps<T> ops) {
            Style style = component.getStyle();
            if (component.getContents() instanceof PlainTextContents plain && style.isEmpty() && component.getSiblings().isEmpty()) {
                return ops.createString(plain.text());
            }
            List<Pair<T, T>> fields = new ArrayList<>();
            if (component.getContents() instanceof TranslatableContents translatable) {
                fields.add(Pair.of(ops.createString("translate"), ops.createString(translatable.getKey())));
                if (translatable.getArgs().length > 0) {
                    List<T> args = new ArrayList<>();
                    for (Object arg : translatable.getArgs()) {
                        args.add(switch (arg) {
                            case Component argComponent -> write(argComponent, ops);
                            case Number number -> ops.createNumeric(number);
                            case Boolean bool -> ops.createBoolean(bool);
                            default -> ops.createString(String.valueOf(arg));
                        });
                    }
                    fields.add(Pair.of(ops.createString("with"), ops.createList(args.stream())));
                }
            } else {
                fields.add(Pair.of(ops.createString("text"), ops.createString(component.getContents().resolve())));
            }
            if (style.getColor() != null) {
                fields.add(Pair.of(ops.createString("color"), ops.createString(style.getColor().serialize())));
            }
            Boolean[] flags = {style.bold(), style.italic(), style.underlined(), style.strikethrough(), style.obfuscated()};
            for (int i = 0; i < FLAGS.length; i++) {
                if (flags[i] != null) {
                    fields.add(Pair.of(ops.createString(FLAGS[i]), ops.createBoolean(flags[i])));
                }
            }
            if (!component.getSiblings().isEmpty()) {
                fields.add(Pair.of(ops.createString("extra"),
                        ops.createList(component.getSiblings().stream().map(sibling -> write(sibling, ops)))));
            }
            return ops.createMap(fields.stream());
        }

        @Override
        public String toString() {
            return "Component";
        }
    }
}
