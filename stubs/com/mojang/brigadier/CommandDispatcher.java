/* Plain stand-in for Brigadier's CommandDispatcher: only what the mod and the stand-in server call. */
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the command tree and runs space-separated input against it.
 */
public class CommandDispatcher<S> {

    private final CommandNode<S> root = new CommandNode<>("", null, source -> true, null, null, null);

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /** Runs the command of the node that {@code input} leads to and returns its result. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> args = new HashMap<>();
        CommandNode<S> node = parse(input.split(" ", -1), source, args);
        if (node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command");
        return node.getCommand().run(new CommandContext<>(source, args));
    }

    /** The completions of the last, partly typed word of {@code input}. */
    public List<String> getCompletionSuggestions(String input, S source) throws CommandSyntaxException {
        String[] words = input.split(" ", -1);
        Map<String, Object> args = new HashMap<>();
        CommandNode<S> node = parse(Arrays.copyOf(words, words.length - 1), source, args);
        return node.suggest(words[words.length - 1], new CommandContext<>(source, args));
    }

    private CommandNode<S> parse(String[] words, S source, Map<String, Object> args) throws CommandSyntaxException {
        CommandNode<S> node = root;
        for (String word : words) {
            CommandNode<S> next = node.next(word, source, args);
            if (next == null) {
                throw new CommandSyntaxException(node == root ? "Unknown or incomplete command" : "Incorrect argument for command at '" + word + "'");
            }
            node = next;
        }
        return node;
    }
}
