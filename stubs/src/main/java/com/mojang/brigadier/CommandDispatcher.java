// Stand-in for Mojang's brigadier CommandDispatcher (the library can't be had here): keeps the command tree and parses and runs command lines against it, kept plain.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.LinkedHashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    // Parses the line (without a leading slash) and runs the command it reaches.
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> args = new LinkedHashMap<>();
        StringReader reader = new StringReader(input);
        CommandNode<S> node = walk(root, reader, source, args);
        if (node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return node.getCommand().run(new CommandContext<>(source, input, args));
    }

    // Goes down the tree one word at a time; literals are tried before arguments, and a node the source may not use
    // is as if it were not there.
    private CommandNode<S> walk(CommandNode<S> node, StringReader reader, S source, Map<String, Object> args)
            throws CommandSyntaxException {
        if (!reader.canRead()) {
            return node;
        }
        if (node != root) {
            if (reader.peek() != ' ') {
                throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data at: "
                        + reader.getRemaining());
            }
            reader.skip();
        }
        int start = reader.getCursor();
        CommandSyntaxException failure = null;
        for (CommandNode<S> child : node.getChildren()) {
            if (child instanceof LiteralCommandNode<S> lit && child.canUse(source)) {
                reader.setCursor(start);
                String word = reader.readUnquotedString();
                if (word.equals(lit.getLiteral())) {
                    return walk(child, reader, source, args);
                }
            }
        }
        for (CommandNode<S> child : node.getChildren()) {
            if (child instanceof ArgumentCommandNode<S, ?> arg && child.canUse(source)) {
                reader.setCursor(start);
                Map<String, Object> tried = new LinkedHashMap<>(args);
                try {
                    tried.put(arg.getName(), arg.getType().parse(reader));
                    CommandNode<S> end = walk(child, reader, source, tried);
                    args.putAll(tried);
                    return end;
                } catch (CommandSyntaxException e) {
                    failure = e;
                }
            }
        }
        reader.setCursor(start);
        if (failure != null) {
            throw failure;
        }
        throw new CommandSyntaxException((node == root ? "Unknown command: " : "Incorrect argument for command: ")
                + reader.getRemaining());
    }
}
