/* Plain stand-in for Minecraft 1.21.1's SharedSuggestionProvider: only what the mod calls. */
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.concurrent.CompletableFuture;

import net.minecraft.resources.ResourceLocation;

public interface SharedSuggestionProvider {

    /** Suggests the ids that start with what is typed, with or without the {@code minecraft:} namespace. */
    static CompletableFuture<Suggestions> suggestResource(Iterable<ResourceLocation> ids, SuggestionsBuilder builder) {
        // Matches case as typed, and only at the start. Minecraft lower-cases the input and also
        // matches after an underscore in an id.
        String typed = builder.getRemaining();
        for (ResourceLocation id : ids) {
            if (id.toString().startsWith(typed) || id.namespace().equals("minecraft") && id.path().startsWith(typed)) {
                builder.suggest(id.toString());
            }
        }
        return builder.buildFuture();
    }
}
