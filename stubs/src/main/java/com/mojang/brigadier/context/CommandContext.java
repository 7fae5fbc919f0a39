// Stand-in for brigadier's CommandContext (host, not rebuilt).
package com.mojang.brigadier.context;

import java.util.Map;

/** The source running a command and the arguments parsed from its line. */
public class CommandContext<S> {
    private final S source;
    private final Map<String, Object> arguments;

    public CommandContext(S source, Map<String, Object> arguments) {
        this.source = source;
        this.arguments = arguments;
    }

    public S getSource() { return source; }

    @SuppressWarnings("unchecked")
    public <V> V getArgument(String name, Class<V> type) {
        if (!arguments.containsKey(name)) throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        // Unlike brigadier, a value of another type is not rejected.
        return (V) arguments.get(name);
    }
}
