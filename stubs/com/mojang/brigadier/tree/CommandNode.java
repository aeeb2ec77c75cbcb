/* Plain stand-in for Brigadier's CommandNode: only what the mod and the stand-in server call. */
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * A literal (no argument type) or an argument node of the command tree.
 */
public class CommandNode<S> {

    private final String name;
    private final ArgumentType<?> type;
    private final Predicate<S> requirement;
    private final Command<S> command;
    private final CommandNode<S> redirect;
    private final SuggestionProvider<S> suggestions;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();

    public CommandNode(String name, ArgumentType<?> type, Predicate<S> requirement, Command<S> command,
                       CommandNode<S> redirect, SuggestionProvider<S> suggestions) {
        this.name = name;
        this.type = type;
        this.requirement = requirement;
        this.command = command;
        this.redirect = redirect;
        this.suggestions = suggestions;
    }

    public void addChild(CommandNode<S> node) {
        children.put(node.name, node);
    }

    public Command<S> getCommand() {
        return command;
    }

    /**
     * The child that takes {@code word} for {@code source}: a literal of that name first, else the first
     * argument, whose parsed value goes into {@code args}. A redirect carries on from its target's children.
     *
     * @return the child, or null when none takes the word
     */
    public CommandNode<S> next(String word, S source, Map<String, Object> args) throws CommandSyntaxException {
        CommandNode<S> from = redirect != null ? redirect : this;
        CommandNode<S> literal = from.children.get(word);
        if (literal != null && literal.type == null && literal.requirement.test(source)) return literal;
        for (CommandNode<S> child : from.children.values()) {
            if (child.type != null && child.requirement.test(source)) {
                args.put(child.name, child.type.parse(word));
                return child;
            }
        }
        return null;
    }

    /** The completions of the partly typed next word: literals by prefix, arguments through their provider. */
    public List<String> suggest(String partial, CommandContext<S> context) throws CommandSyntaxException {
        List<String> result = new ArrayList<>();
        for (CommandNode<S> child : (redirect != null ? redirect : this).children.values()) {
            if (!child.requirement.test(context.getSource())) continue;
            if (child.type == null && child.name.startsWith(partial)) {
                result.add(child.name);
            } else if (child.suggestions != null) {
                result.addAll(child.suggestions.getSuggestions(context, new SuggestionsBuilder(partial)).join().getList());
            }
        }
        return result;
    }
}
