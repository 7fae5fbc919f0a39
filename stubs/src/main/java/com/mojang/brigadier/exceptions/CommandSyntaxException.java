// Stand-in for brigadier's CommandSyntaxException (host, not rebuilt).
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

/** A command line that does not parse, or a command that refuses to run. */
public class CommandSyntaxException extends Exception {
    /**
     * Brigadier's also takes an exception type.
     */
    public CommandSyntaxException(Message message) {
        super(message.getString());
    }
}
