// Stand-in for brigadier's Command (host, not rebuilt).
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** What a command node runs; the result is the command's count of successes. */
@FunctionalInterface
public interface Command<S> {
    /**
     * Unlike brigadier's, no SINGLE_SUCCESS constant.
     */
    int run(CommandContext<S> context) throws CommandSyntaxException;
}
