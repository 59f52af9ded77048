// Stand-in for Mojang's brigadier CommandNode (the library can't be had here): one node of the command tree with its children, command and requirement, kept plain.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

public abstract class CommandNode<S> {
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private final Command<S> command;
    private final Predicate<S> requirement;

    protected CommandNode(Command<S> command, Predicate<S> requirement) {
        this.command = command;
        this.requirement = requirement;
    }

    public abstract String getName();

    public Command<S> getCommand() {
        return command;
    }

    public Predicate<S> getRequirement() {
        return requirement;
    }

    public boolean canUse(S source) {
        return requirement.test(source);
    }

    public Collection<CommandNode<S>> getChildren() {
        return children.values();
    }

    public CommandNode<S> getChild(String name) {
        return children.get(name);
    }

    // Adds the node; a node of the same name gets the new node's children merged into it.
    public void addChild(CommandNode<S> node) {
        // Brigadier throws when a root node is added as a child; this stub does not.
        CommandNode<S> existing = children.get(node.getName());
        if (existing == null) {
            children.put(node.getName(), node);
        } else {
            for (CommandNode<S> child : node.getChildren()) {
                existing.addChild(child);
            }
            if (node.getCommand() != null && existing.getCommand() != node.getCommand()) {
                children.put(node.getName(), node);
                for (CommandNode<S> child : existing.getChildren()) {
                    node.addChild(child);
                }
            }
        }
    }
}
