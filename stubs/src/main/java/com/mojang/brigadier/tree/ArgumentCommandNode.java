// Stand-in for Brigadier's ArgumentCommandNode: a named argument parsed by its ArgumentType.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Map;
import java.util.function.Predicate;

public class ArgumentCommandNode<S, T> extends CommandNode<S> {
    private final String name;
    private final ArgumentType<T> type;

    public ArgumentCommandNode(String name, ArgumentType<T> type, Command<S> command, Predicate<S> requirement) {
        super(command, requirement);
        this.name = name;
        this.type = type;
    }

    public ArgumentType<T> getType() {
        return type;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean parse(StringReader reader, Map<String, Object> arguments) {
        int start = reader.getCursor();
        // Brigadier's parse lets the type's CommandSyntaxException reach the dispatcher; this stub
        // drops it and returns false, so its message is lost.
        try {
            T value = type.parse(reader);
            if (reader.getCursor() > start && (!reader.canRead() || reader.peek() == ' ')) {
                arguments.put(name, value);
                return true;
            }
        } catch (CommandSyntaxException | RuntimeException exception) {
            // not this argument: the caller tries the next node
        }
        reader.setCursor(start);
        return false;
    }
}
