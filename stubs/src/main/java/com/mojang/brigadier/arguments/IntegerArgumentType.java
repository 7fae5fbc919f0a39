// Stand-in for brigadier's IntegerArgumentType (host, not rebuilt).
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** A whole number within bounds. */
public final class IntegerArgumentType implements ArgumentType<Integer> {
    private final int min, max;

    private IntegerArgumentType(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public static IntegerArgumentType integer(int min, int max) { return new IntegerArgumentType(min, max); }

    public static int getInteger(CommandContext<?> context, String name) { return context.getArgument(name, int.class); }

    @Override public Integer parse(String word) throws CommandSyntaxException {
        int value;
        try {
            // Integer.parseInt takes the whole word, so "+5" gives 5 here, while brigadier reads
            // only digits, dots and minus signs and rejects it.
            value = Integer.parseInt(word);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException(new LiteralMessage("Invalid integer '" + word + "'"));
        }
        if (value < min) throw new CommandSyntaxException(new LiteralMessage("Integer must not be less than " + min + ", found " + value));
        if (value > max) throw new CommandSyntaxException(new LiteralMessage("Integer must not be more than " + max + ", found " + value));
        return value;
    }
}
