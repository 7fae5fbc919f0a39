// Stand-in for brigadier's SimpleCommandExceptionType (host, not rebuilt).
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

/** Makes command exceptions with a fixed message. */
public class SimpleCommandExceptionType {
    private final Message message;

    public SimpleCommandExceptionType(Message message) {
        this.message = message;
    }

    public CommandSyntaxException create() { return new CommandSyntaxException(message); }
}
