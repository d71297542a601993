// Stand-in for Minecraft's TagParser: reads SNBT text (as Tag.toString() writes it) back into tags.
package net.minecraft.nbt;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public final class TagParser {
    private static final Pattern DOUBLE_NO_SUFFIX = Pattern.compile("[-+]?(?:[0-9]+[.]|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?", Pattern.CASE_INSENSITIVE);
    private static final Pattern DOUBLE = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?d", Pattern.CASE_INSENSITIVE);
    private static final Pattern FLOAT = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?f", Pattern.CASE_INSENSITIVE);
    private static final Pattern BYTE = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)b", Pattern.CASE_INSENSITIVE);
    private static final Pattern LONG = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)l", Pattern.CASE_INSENSITIVE);
    private static final Pattern SHORT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)s", Pattern.CASE_INSENSITIVE);
    private static final Pattern INT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)");

    private final String text;
    private int cursor;

    private TagParser(String text) {
        this.text = text;
    }

    public static CompoundTag parseTag(String text) throws CommandSyntaxException {
        TagParser parser = new TagParser(text);
        CompoundTag tag = parser.readCompound();
        parser.skipWhitespace();
        if (parser.canRead()) {
            throw parser.error("Unexpected trailing data");
        }
        return tag;
    }

    private boolean canRead() {
        return cursor < text.length();
    }

    private char peek() {
        return text.charAt(cursor);
    }

    private void skipWhitespace() {
        while (canRead() && Character.isWhitespace(peek())) {
            cursor++;
        }
    }

    private CommandSyntaxException error(String message) {
        return new CommandSyntaxException(message + " at position " + cursor + ": "
                + text.substring(Math.max(0, cursor - 10), Math.min(text.length(), cursor + 10)));
    }

    private void expect(char expected) throws CommandSyntaxException {
        skipWhitespace();
        if (!canRead() || peek() != expected) {
            throw error("Expected '" + expected + "'");
        }
        cursor++;
    }

    private Tag readValue() throws CommandSyntaxException {
        skipWhitespace();
        if (!canRead()) {
            throw error("Expected value");
        }
        char c = peek();
        if (c == '{') {
            return readCompound();
        }
        if (c == '[') {
            return readListOrArray();
        }
        if (c == '"' || c == '\'') {
            return StringTag.valueOf(readQuoted());
        }
        String token = readUnquoted();
        if (token.isEmpty()) {
            throw error("Expected value");
        }
        return typed(token);
    }

    private Tag typed(String token) {
        try {
            if (FLOAT.matcher(token).matches()) {
                return FloatTag.valueOf(Float.parseFloat(token.substring(0, token.length() - 1)));
            }
            if (BYTE.matcher(token).matches()) {
                return ByteTag.valueOf(Byte.parseByte(token.substring(0, token.length() - 1)));
            }
            if (LONG.matcher(token).matches()) {
                return LongTag.valueOf(Long.parseLong(token.substring(0, token.length() - 1)));
            }
            if (SHORT.matcher(token).matches()) {
                return ShortTag.valueOf(Short.parseShort(token.substring(0, token.length() - 1)));
            }
            if (INT.matcher(token).matches()) {
                return IntTag.valueOf(Integer.parseInt(token));
            }
            if (DOUBLE.matcher(token).matches()) {
                return DoubleTag.valueOf(Double.parseDouble(token.substring(0, token.length() - 1)));
            }
            if (DOUBLE_NO_SUFFIX.matcher(token).matches()) {
                return DoubleTag.valueOf(Double.parseDouble(token));
            }
        } catch (NumberFormatException ignored) {
            // Out of range for its type: kept as text, as the game does.
        }
        if (token.equalsIgnoreCase("true")) {
            return ByteTag.valueOf(true);
        }
        if (token.equalsIgnoreCase("false")) {
            return ByteTag.valueOf(false);
        }
        return StringTag.valueOf(token);
    }

    private static boolean isUnquotedChar(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z'
                || c == '_' || c == '-' || c == '.' || c == '+';
    }

    private String readUnquoted() {
        int start = cursor;
        while (canRead() && isUnquotedChar(peek())) {
            cursor++;
        }
        return text.substring(start, cursor);
    }

    private String readQuoted() throws CommandSyntaxException {
        char quote = peek();
        cursor++;
        StringBuilder builder = new StringBuilder();
        while (canRead()) {
            char c = text.charAt(cursor++);
            if (c == '\\') {
                if (!canRead()) {
                    break;
                }
                char escaped = text.charAt(cursor++);
                // Any character may follow a backslash here. Brigadier's StringReader, which
                // Minecraft reads quoted text with, rejects any escape except a backslash or the
                // closing quote.
                builder.append(switch (escaped) {
                    case 'n' -> '\n';
                    case 't' -> '\t';
                    case 'r' -> '\r';
                    default -> escaped;
                });
            } else if (c == quote) {
                return builder.toString();
            } else {
                builder.append(c);
            }
        }
        throw error("Unclosed quoted string");
    }

    private String readKey() throws CommandSyntaxException {
        skipWhitespace();
        if (!canRead()) {
            throw error("Expected key");
        }
        if (peek() == '"' || peek() == '\'') {
            return readQuoted();
        }
        String key = readUnquoted();
        if (key.isEmpty()) {
            throw error("Expected key");
        }
        return key;
    }

    private CompoundTag readCompound() throws CommandSyntaxException {
        expect('{');
        CompoundTag compound = new CompoundTag();
        skipWhitespace();
        while (canRead() && peek() != '}') {
            String key = readKey();
            expect(':');
            compound.put(key, readValue());
            if (!readSeparator()) {
                break;
            }
        }
        expect('}');
        return compound;
    }

    private boolean readSeparator() {
        skipWhitespace();
        if (canRead() && peek() == ',') {
            cursor++;
            skipWhitespace();
            return true;
        }
        return false;
    }

    private Tag readListOrArray() throws CommandSyntaxException {
        expect('[');
        skipWhitespace();
        if (cursor + 1 < text.length() && text.charAt(cursor + 1) == ';' && "BIL".indexOf(peek()) >= 0) {
            char kind = peek();
            cursor += 2;
            return readArray(kind);
        }
        ListTag list = new ListTag();
        while (canRead() && peek() != ']') {
            Tag element = readValue();
            try {
                list.add(element);
            } catch (UnsupportedOperationException exception) {
                throw error("Can't insert a tag of another type into a list");
            }
            if (!readSeparator()) {
                break;
            }
        }
        expect(']');
        return list;
    }

    private Tag readArray(char kind) throws CommandSyntaxException {
        List<Number> values = new ArrayList<>();
        skipWhitespace();
        while (canRead() && peek() != ']') {
            // Any number type is accepted and later narrowed. Minecraft's parser instead rejects
            // an element whose type differs from the array's, such as 1L in [I;1L].
            if (!(readValue() instanceof NumericTag number)) {
                throw error("Expected a number in the array");
            }
            values.add(number.getAsNumber());
            if (!readSeparator()) {
                break;
            }
        }
        expect(']');
        if (kind == 'I') {
            return new IntArrayTag(values.stream().mapToInt(Number::intValue).toArray());
        }
        if (kind == 'L') {
            return new LongArrayTag(values.stream().mapToLong(Number::longValue).toArray());
        }
        // B arrays come back as a ListTag of ByteTags, not as Minecraft's ByteArrayTag.
        ListTag bytes = new ListTag();
        values.forEach(value -> bytes.add(ByteTag.valueOf(value.byteValue())));
        return bytes;
    }
}
