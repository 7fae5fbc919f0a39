// Stand-in for brigadier's ArgumentType (host, not rebuilt).
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Reads one argument value; here an argument is one space-separated word. */
public interface ArgumentType<T> {
    /**
     * Brigadier's parse takes a StringReader.
     */
    T parse(String word) throws CommandSyntaxException;
}
