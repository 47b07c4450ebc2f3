// Stand-in for Brigadier's RootCommandNode: the nameless root whose children are the commands.
package com.mojang.brigadier.tree;

import java.util.Map;

import com.mojang.brigadier.StringReader;

public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() {
        super(null, source -> true, null);
    }

    @Override
    public String getName() {
        return "";
    }

    /** The root stands before the line and reads nothing. */
    @Override
    public void parse(StringReader reader, Map<String, Object> arguments) {
    }
}
