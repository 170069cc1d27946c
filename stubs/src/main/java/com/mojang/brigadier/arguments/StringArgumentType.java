// Stand-in for Brigadier's com.mojang.brigadier.arguments.StringArgumentType: a single word (only
// the word kind is used).
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;

public class StringArgumentType implements ArgumentType<String> {

    private StringArgumentType() {
    }

    /** Letters, digits and {@code _ - . +}, up to the next space. */
    public static StringArgumentType word() {
        return new StringArgumentType();
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(StringReader reader) {
        return reader.readUnquotedString();
    }
}
