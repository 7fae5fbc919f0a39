// Stand-in for brigadier's CommandNode (host, not rebuilt).
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

/** A node of the command tree: a literal word, or an argument when it has a type. */
public class CommandNode<S> {
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private final String name;
    private final ArgumentType<?> type;
    private final Command<S> command;
    private final Predicate<S> requirement;
    private final CommandNode<S> redirect;

    public CommandNode(String name, ArgumentType<?> type, Command<S> command, Predicate<S> requirement, CommandNode<S> redirect) {
        this.name = name;
        this.type = type;
        this.command = command;
        this.requirement = requirement;
        this.redirect = redirect;
    }

    public String getName() { return name; }

    /** The argument type; null for a literal. */
    public ArgumentType<?> getType() { return type; }

    public Command<S> getCommand() { return command; }

    public CommandNode<S> getRedirect() { return redirect; }

    public boolean canUse(S source) { return requirement.test(source); }

    public Collection<CommandNode<S>> getChildren() { return children.values(); }

    /**
     * A second child of the same name replaces the first here; brigadier merges it into the
     * existing node, keeping both sets of children.
     */
    public void addChild(CommandNode<S> node) { children.put(node.getName(), node); }
}
