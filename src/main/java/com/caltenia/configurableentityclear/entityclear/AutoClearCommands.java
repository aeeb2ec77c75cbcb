/*
 * Registers the /AutoClear command tree whenever commands are registered, and registers /autoclear
 * as a second root that redirects into it. The add and remove subcommands edit the "entities" id
 * list in the AUTO_ENTITIES config through DataHelper. Each edit reads the whole set, changes it,
 * writes it back, then calls AutoEntityClearScheduler.refreshTargetTypes so the scheduler's cached
 * sets match the file. The other subcommands hand off to scheduler static methods for the
 * interval, manual countdown, reload, toggle and status, and report the outcome to the sender.
 * Handlers return 1 on success and 0 on failure, except list, which returns the entry count.
 */
package com.caltenia.configurableentityclear.entityclear;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.caltenia.configurableentityclear.ConfigurableEntityClear;
import com.caltenia.configurableentityclear.DataHelper;
import com.caltenia.configurableentityclear.Permissions;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.LiteralCommandNode;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Brigadier command entry-points for /AutoClear and /autoclear.
 */
@EventBusSubscriber(modid = ConfigurableEntityClear.MODID)
public final class AutoClearCommands {
    private AutoClearCommands() {
    }

    /* ------------------------------------------------------------------
     * Registration
     * ------------------------------------------------------------------*/
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent evt) {
        // Runs on every RegisterCommandsEvent, so the tree is added to whichever dispatcher that
        // event supplies.
        register(evt.getDispatcher());
    }

    private static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The permission predicate gates the whole tree, because every subcommand hangs under this
        // node.
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("AutoClear")
                .requires(Permissions::checkAutoClear);

        // add suggests every registered entity type key, while remove suggests only ids already in
        // the list. IntegerArgumentType.integer(1) makes Brigadier reject 0 or negative seconds
        // before setInterval runs. interval with no argument only reports the current value.
        root.then(Commands.literal("add")
                        .then(Commands.argument("entity", ResourceLocationArgument.id())
                                .suggests((ctx, b) -> SharedSuggestionProvider.suggestResource(BuiltInRegistries.ENTITY_TYPE.keySet(), b))
                                .executes(ctx -> addEntity(ctx.getSource(), ResourceLocationArgument.getId(ctx, "entity")))))
                .then(Commands.literal("remove")
                        .then(Commands.argument("entity", ResourceLocationArgument.id())
                                .suggests(AutoClearCommands::suggestIdsInList)
                                .executes(ctx -> removeEntity(ctx.getSource(), ResourceLocationArgument.getId(ctx, "entity")))))
                .then(Commands.literal("list")
                        .executes(ctx -> listEntities(ctx.getSource())))
                .then(Commands.literal("interval")
                        .executes(ctx -> showInterval(ctx.getSource()))
                        .then(Commands.argument("seconds", IntegerArgumentType.integer(1))
                                .executes(ctx -> setInterval(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "seconds")))))
                .then(Commands.literal("run")
                        .executes(ctx -> runManual(ctx.getSource())))
                .then(Commands.literal("reload")
                        .executes(ctx -> reloadConfig(ctx.getSource())))
                .then(Commands.literal("debug")
                        .executes(ctx -> debugInfo(ctx.getSource()))
                        .then(VersionCommand.register()))
                .then(Commands.literal("toggle")
                        .executes(ctx -> toggleAutoClear(ctx.getSource())))
                .then(Commands.literal("status")
                        .executes(ctx -> showStatus(ctx.getSource())));

        // Register primary AutoClear node and obtain its reference for redirect.
        LiteralCommandNode<CommandSourceStack> mainNode = dispatcher.register(root);

        // Build and register /autoclear as a root literal duplicating the same requirement, then redirect it to AutoClear.
        dispatcher.register(Commands.literal("autoclear")
                .requires(root.getRequirement())
                .redirect(mainNode));
    }

    /* ------------------------------------------------------------------
     * Command implementations
     * ------------------------------------------------------------------*/
    private static int addEntity(CommandSourceStack src, ResourceLocation id) {
        // ResourceLocationArgument accepts any well-formed id, so the registry check is what keeps
        // unregistered ids out of the saved list.
        if (!BuiltInRegistries.ENTITY_TYPE.containsKey(id)) {
            src.sendFailure(Component.literal("Unknown entity type: " + id));
            return 0;
        }
        Set<ResourceLocation> entities = readEntityIdSet();
        // Set.add returns false for an id already present, so a duplicate leaves the file
        // untouched and reports a failure instead.
        if (entities.add(id)) {
            writeEntityIdSet(entities);
            // The scheduler clears from its cached id and type sets, so without this refresh the
            // next run would still use the old list.
            AutoEntityClearScheduler.refreshTargetTypes();
            src.sendSuccess(() -> Component.literal("Added " + id + " to AutoClear list."), true);
            return 1;
        }
        src.sendFailure(Component.literal(id + " is already in the AutoClear list."));
        return 0;
    }

    /**
     * There is no registry check here, so an id whose entity type is no longer registered can
     * still be removed from the list.
     */
    private static int removeEntity(CommandSourceStack src, ResourceLocation id) {
        Set<ResourceLocation> entities = readEntityIdSet();
        if (entities.remove(id)) {
            writeEntityIdSet(entities);
            AutoEntityClearScheduler.refreshTargetTypes();
            src.sendSuccess(() -> Component.literal("Removed " + id + " from AutoClear list."), true);
            return 1;
        }
        src.sendFailure(Component.literal(id + " was not in the AutoClear list."));
        return 0;
    }

    private static int listEntities(CommandSourceStack src) {
        Set<ResourceLocation> entities = readEntityIdSet();
        // The set is a HashSet, so the printed order is not stable; an empty list prints "[]".
        String list = entities.stream().map(ResourceLocation::toString).collect(Collectors.joining(", "));
        src.sendSuccess(() -> Component.literal("AutoClear entities: [" + list + "]"), false);
        // Returning the size makes the command result equal the number of listed ids, 0 when the
        // list is empty.
        return entities.size();
    }

    private static int setInterval(CommandSourceStack src, int seconds) {
        // The scheduler may raise the requested value, so the message shows the applied number;
        // for example 5 with a 10-second warning start becomes 15.
        int applied = AutoEntityClearScheduler.setIntervalSeconds(seconds);
        src.sendSuccess(() -> Component.literal("AutoClear interval set to " + applied + " seconds."), true);
        return 1;
    }

    private static int runManual(CommandSourceStack src) {
        // If auto-clear is disabled the warning is still broadcast, but the tick handler returns
        // early, so nothing is cleared until it is enabled again.
        AutoEntityClearScheduler.startCountdown();
        src.sendSuccess(() -> Component.literal("AutoClear countdown started."), true);
        return 1;
    }

    private static int showInterval(CommandSourceStack src) {
        int interval = AutoEntityClearScheduler.getIntervalSeconds();
        src.sendSuccess(() -> Component.literal("Current AutoClear interval: " + interval + " seconds."), true);
        return 1;
    }

    private static int reloadConfig(CommandSourceStack src) {
        // Reloading also resets the scheduler's tick counter, so the interval starts over from
        // now.
        AutoEntityClearScheduler.reloadConfig();
        src.sendSuccess(() -> Component.literal("AutoClear configuration reloaded."), true);
        return 1;
    }

    private static int debugInfo(CommandSourceStack src) {
        // This reads the config file rather than the scheduler's cached sets, so it shows what is
        // on disk.
        Set<ResourceLocation> entities = readEntityIdSet();
        String list = entities.stream().map(ResourceLocation::toString).collect(Collectors.joining(", "));
        boolean enabled = AutoEntityClearScheduler.isEnabled();
        
        src.sendSuccess(() -> Component.literal("AutoClear debug info:"), false);
        src.sendSuccess(() -> Component.literal("  Enabled: " + enabled), false);
        src.sendSuccess(() -> Component.literal("  Entity IDs in config: [" + list + "]"), false);
        src.sendSuccess(() -> Component.literal("  Total entities: " + entities.size()), false);
        return 1;
    }

    private static int toggleAutoClear(CommandSourceStack src) {
        boolean newState = AutoEntityClearScheduler.toggleEnabled();
        String status = newState ? "enabled" : "disabled";
        src.sendSuccess(() -> Component.literal("AutoClear is now " + status + "."), true);
        return 1;
    }

    private static int showStatus(CommandSourceStack src) {
        boolean enabled = AutoEntityClearScheduler.isEnabled();
        int interval = AutoEntityClearScheduler.getIntervalSeconds();
        String status = enabled ? "enabled" : "disabled";
        
        src.sendSuccess(() -> Component.literal("AutoClear Status:"), false);
        src.sendSuccess(() -> Component.literal("  Status: " + status), false);
        src.sendSuccess(() -> Component.literal("  Interval: " + interval + " seconds"), false);
        return 1;
    }

    /* ------------------------------------------------------------------
     * Data helpers
     * ------------------------------------------------------------------*/
    private static Set<ResourceLocation> readEntityIdSet() {
        Set<ResourceLocation> ids = new HashSet<>();
        // A missing key or a value that is not an array yields an empty set. Array elements that
        // are not primitives are skipped.
        DataHelper.readValue("entities", DataHelper.ConfigFile.AUTO_ENTITIES).ifPresent(json -> {
            if (json.isJsonArray()) {
                for (JsonElement el : json.getAsJsonArray()) {
                    // Number and boolean primitives also pass this check; getAsString turns them
                    // into text before parsing.
                    if (el.isJsonPrimitive())
                        ids.add(ResourceLocation.parse(el.getAsString()));
                }
            }
        });
        return ids;
    }

    private static void writeEntityIdSet(Set<ResourceLocation> ids) {
        // The whole array replaces the stored "entities" value, in the set's iteration order.
        JsonArray arr = new JsonArray();
        ids.forEach(id -> arr.add(new JsonPrimitive(id.toString())));
        DataHelper.setValue("entities", arr, DataHelper.ConfigFile.AUTO_ENTITIES);
    }

    /**
     * The config is read again on every suggestion request, so suggestions reflect the file's
     * current contents.
     */
    private static CompletableFuture<Suggestions> suggestIdsInList(CommandContext<CommandSourceStack> ctx, SuggestionsBuilder builder) {
        Set<ResourceLocation> ids = readEntityIdSet();
        return SharedSuggestionProvider.suggestResource(ids, builder);
    }
}
