/* Plain stand-in for Brigadier's CommandSyntaxException: only what the mod and the stand-in server call. */
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {

    public CommandSyntaxException(String message) {
        super(message);
    }
}
