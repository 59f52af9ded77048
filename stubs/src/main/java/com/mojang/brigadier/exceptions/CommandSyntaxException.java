// Stand-in for Mojang's brigadier CommandSyntaxException (the library can't be had here): a command line that can't be parsed or run, with its message.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        // No stack trace is kept, unlike Brigadier's default.
        super(message, null, false, false);
    }
}
