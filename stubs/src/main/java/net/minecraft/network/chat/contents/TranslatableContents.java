// Stand-in for Minecraft's TranslatableContents: a translation key with its %s arguments.
package net.minecraft.network.chat.contents;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;

public final class TranslatableContents implements ComponentContents {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");

    private final String key;
    private final Object[] args;

    public TranslatableContents(String key, Object[] args) {
        this.key = key;
        this.args = args;
    }

    public String getKey() {
        return key;
    }

    public Object[] getArgs() {
        return args;
    }

    @Override
    public String resolve() {
        String format = Language.getInstance().getOrDefault(key);
        Matcher matcher = FORMAT.matcher(format);
        StringBuilder builder = new StringBuilder();
        int next = 0;
        int end = 0;
        while (matcher.find()) {
            builder.append(format, end, matcher.start());
            end = matcher.end();
            String conversion = matcher.group(2);
            if ("%".equals(conversion)) {
                builder.append('%');
                continue;
            }
            // Both %s and %d take an argument here, and any other conversion or a missing argument
            // stays as written; Minecraft takes only %s and then shows the whole unformatted
            // string instead.
            if (!"s".equals(conversion) && !"d".equals(conversion)) {
                builder.append(matcher.group());
                continue;
            }
            int index = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) - 1 : next++;
            builder.append(index >= 0 && index < args.length ? argument(args[index]) : matcher.group());
        }
        builder.append(format.substring(end));
        return builder.toString();
    }

    private static String argument(Object argument) {
        return argument instanceof Component component ? component.getString() : String.valueOf(argument);
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof TranslatableContents contents
                && key.equals(contents.key) && Arrays.equals(args, contents.args);
    }

    @Override
    public int hashCode() {
        return 31 * key.hashCode() + Arrays.hashCode(args);
    }

    @Override
    public String toString() {
        return "translation{key='" + key + "', args=" + Arrays.toString(args) + "}";
    }
}
