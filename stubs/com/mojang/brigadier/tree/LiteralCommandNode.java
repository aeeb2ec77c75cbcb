/* Plain stand-in for Brigadier's LiteralCommandNode: only what the mod and the stand-in server call. */
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;

import java.util.function.Predicate;

public class LiteralCommandNode<S> extends CommandNode<S> {

    public LiteralCommandNode(String literal, Predicate<S> requirement, Command<S> command, CommandNode<S> redirect) {
        super(literal, null, requirement, command, redirect, null);
    }
}
