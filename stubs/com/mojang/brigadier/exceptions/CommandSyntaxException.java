package com.mojang.brigadier.exceptions;

/** Stand-in for Mojang's brigadier CommandSyntaxException: a command that could not run. */
public class CommandSyntaxException extends Exception {
    /**
     * Real brigadier builds this from an exception type and message, not from a plain string.
     */
    public CommandSyntaxException(String message) {
        super(message);
    }
}
