// Stand-in for brigadier's CommandDispatcher (host, not rebuilt).
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;

import java.util.HashMap;
import java.util.Map;

/**
 * The command tree. A line is split on spaces; each word walks to a child the source may use: a
 * literal of that name first, else the first argument that parses it. A node with a redirect
 * continues with its target's children. The last node's command runs.
 */
public class CommandDispatcher<S> {
    private final CommandNode<S> root = new LiteralCommandNode<>("", null, s -> true, null);

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        CommandNode<S> node = root;
        Map<String, Object> arguments = new HashMap<>();
        // Arguments here are single words; brigadier reads each argument from a StringReader, so a
        // greedy or quoted string can span spaces.
        for (String word : input.strip().split(" +")) {
            CommandNode<S> scope = node.getRedirect() != null ? node.getRedirect() : node;
            CommandNode<S> next = null;
            Object value = null;
            CommandSyntaxException error = null;
            // The first argument child that parses is kept; brigadier tries every candidate and
            // prefers a parse without errors.
            for (CommandNode<S> child : scope.getChildren()) {
                if (!child.canUse(source)) continue;
                if (child.getType() == null) {
                    if (child.getName().equals(word)) { next = child; value = null; break; }
                } else if (next == null) {
                    try {
                        value = child.getType().parse(word);
                        next = child;
                    } catch (CommandSyntaxException e) {
                        if (error == null) error = e;
                    }
                }
            }
            if (next == null) throw error != null ? error : unknown(input);
            if (next.getType() != null) arguments.put(next.getName(), value);
            node = next;
        }
        if (node.getCommand() == null) throw unknown(input);
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    private static CommandSyntaxException unknown(String input) {
        return new CommandSyntaxException(new LiteralMessage("Unknown or incomplete command: " + input));
    }
}
