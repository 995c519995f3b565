// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/** The command tree: registers literal commands, parses and runs command lines, completes them. */
public class CommandDispatcher<S> {
    private final CommandNode<S> root = new LiteralCommandNode<>("", null, s -> true);

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }
    public CommandNode<S> getRoot() { return root; }

    /** Parses the line (no leading slash) and runs the command it reaches. */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> args = new HashMap<>();
        CommandNode<S> node = walk(reader, source, args, input.length());
        if (node.getCommand() == null) throw reader.error(node == root ? "Unknown command" : "Unknown or incomplete command, see below for error");
        return node.getCommand().run(new CommandContext<>(source, input, args));
    }

    /** Completions for the last, partly typed word of the line. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        // Unlike Brigadier, only the word after the last space is completed, and quoted strings
        // are not parsed.
        int start = input.lastIndexOf(' ') + 1;
        SuggestionsBuilder builder = new SuggestionsBuilder(input, start);
        try {
            Map<String, Object> args = new HashMap<>();
            CommandNode<S> node = walk(new StringReader(input), source, args, Math.max(0, start - 1));
            CommandContext<S> ctx = new CommandContext<>(source, input, args);
            for (CommandNode<S> child : node.getChildren())
                if (child.canUse(source)) child.listSuggestions(ctx, builder);
        } catch (CommandSyntaxException e) {
            // nothing to complete after a wrong word
        }
        return builder.buildFuture();
    }

    /** Follows the tree word by word up to position end; literals are tried before arguments. */
    private CommandNode<S> walk(StringReader reader, S source, Map<String, Object> args, int end) throws CommandSyntaxException {
        CommandNode<S> node = root;
        while (reader.getCursor() < end) {
            if (node != root) {
                if (reader.peek() != ' ') throw reader.error("Expected whitespace to end one argument, but found trailing data");
                reader.skip();
            }
            int start = reader.getCursor();
            CommandNode<S> next = null;
            CommandSyntaxException error = null;
            // Unlike Brigadier, which tries every fitting child and keeps the best full parse,
            // here the first child that parses wins and is never revisited if later words fail.
            for (int pass = 0; pass < 2 && next == null; pass++) {
                for (CommandNode<S> child : node.getChildren()) {
                    if ((child instanceof LiteralCommandNode) != (pass == 0) || !child.canUse(source)) continue;
                    reader.setCursor(start);
                    try {
                        Object value = child.parse(reader);
                        if (reader.canRead() && reader.peek() != ' ')
                            throw reader.error("Expected whitespace to end one argument, but found trailing data");
                        if (value != null) args.put(child.getName(), value);
                        next = child;
                        break;
                    } catch (CommandSyntaxException e) {
                        if (error == null || child instanceof LiteralCommandNode == false) error = e;
                    }
                }
            }
            if (next == null) {
                reader.setCursor(start);
                if (node == root) throw reader.error("Unknown command");
                throw error != null && !(error.getRawMessage().equals("Incorrect argument for command")) ? error : reader.error("Incorrect argument for command");
            }
            node = next;
        }
        return node;
    }
}
