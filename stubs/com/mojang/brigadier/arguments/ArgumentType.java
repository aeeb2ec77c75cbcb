/* Plain stand-in for Brigadier's ArgumentType: only what the mod and the stand-in server call. */
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Parses one space-separated token of the input. */
public interface ArgumentType<T> {
    T parse(String token) throws CommandSyntaxException;
}
