// Stand-in for Brigadier's CommandDispatcher: walks the registered tree word by word to run or complete a line.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    public void register(LiteralArgumentBuilder<S> command) {
        root.then(command);
    }

    /** Runs a line typed without its leading slash. */
    public int execute(String input, S source) throws CommandSyntaxException {
        CommandContext<S> context = new CommandContext<>(source);
        ArgumentBuilder<S, ?> node = walk(input, context);
        if (node.command == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return node.command.run(context);
    }

    /** Completes the last word of a line typed without its leading slash, the cursor at its end. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        CommandContext<S> context = new CommandContext<>(source);
        // Brigadier's version takes parse results with a cursor; this one takes plain text and
        // completes only its last space-separated word.
        int last = input.lastIndexOf(' ');
        List<String> found = new ArrayList<>();
        try {
            ArgumentBuilder<S, ?> node = last < 0 ? root : walk(input.substring(0, last), context);
            for (ArgumentBuilder<S, ?> child : node.arguments) {
                if (!child.requirement.test(source)) continue;
                found.addAll(child.listSuggestions(context, new SuggestionsBuilder(input.substring(last + 1))).join().getList());
            }
        } catch (CommandSyntaxException e) {
            found.clear();
        }
        Collections.sort(found);
        return CompletableFuture.completedFuture(new Suggestions(found));
    }

    private ArgumentBuilder<S, ?> walk(String input, CommandContext<S> context) throws CommandSyntaxException {
        ArgumentBuilder<S, ?> node = root;
        for (String word : input.split(" ", -1)) {
            ArgumentBuilder<S, ?> next = null;
            for (ArgumentBuilder<S, ?> child : node.arguments) {
                // Brigadier tries every child and keeps the best parse; this walk takes the first
                // child, in registration order, whose requirement holds and whose parse returns
                // true.
                if (child.requirement.test(context.getSource()) && child.parse(word, context)) {
                    next = child;
                    break;
                }
            }
            if (next == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
            node = next;
        }
        return node;
    }
}
