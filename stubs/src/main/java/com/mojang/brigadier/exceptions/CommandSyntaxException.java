// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package com.mojang.brigadier.exceptions;

/** A command line that can't be parsed or run; the message says why and where. */
public class CommandSyntaxException extends Exception {
    private final String rawMessage, input;
    private final int cursor;

    public CommandSyntaxException(String message) { this(message, null, -1); }
    public CommandSyntaxException(String message, String input, int cursor) {
        super(message, null, false, false);
        this.rawMessage = message;
        this.input = input;
        this.cursor = cursor;
    }
    /**
     * Gives the plain string, where Brigadier gives a Message and builds these exceptions from a
     * CommandExceptionType.
     */
    public String getRawMessage() { return rawMessage; }
    public String getInput() { return input; }
    public int getCursor() { return cursor; }
    @Override public String getMessage() {
        if (input == null || cursor < 0) return rawMessage;
        int from = Math.max(0, cursor - 10);
        return rawMessage + " at position " + cursor + ": " + (from > 0 ? "..." : "") + input.substring(from, Math.min(cursor, input.length())) + "<--[HERE]";
    }
}
