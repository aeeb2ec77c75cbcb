/*
 * Deletes every entity of one registry type from the executor's level, keeping any entity that has
 * a custom name, and can limit this to a radius around a player. onCommandRegister builds the tree
 * from createRoot and entityArgument, registers it, then adds a lowercase alias that redirects to
 * it. Both executors look up the id in the entity type registry and collect the matches into a
 * set. They then discard each match through EntityClearHelper.removeEntityNoDrops and return the
 * number removed as the command result.
 */
package com.caltenia.configurableentityclear.entityclear;

import com.caltenia.configurableentityclear.ConfigurableEntityClear;
import com.caltenia.configurableentityclear.Permissions;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.tree.LiteralCommandNode;

import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Registers the /ClearEntity command (and alias /clearentity). Supports optional range parameter.
 */
@EventBusSubscriber(modid = ConfigurableEntityClear.MODID)
public final class EntityClearCommands {

    /**
     * Only static members are used, so instances are never created.
     */
    private EntityClearCommands() {
    }

    @SubscribeEvent
    public static void onCommandRegister(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        LiteralArgumentBuilder<CommandSourceStack> commandRoot = createRoot();
        // register returns the built node, and the alias below needs that node as its redirect
        // target, so the main command must be registered first.
        LiteralCommandNode<CommandSourceStack> mainNode = dispatcher.register(commandRoot);
        // Brigadier literals are case-sensitive, hence the separate lowercase node. It copies the
        // root's requirement so the alias cannot skip the permission check. The redirect forwards
        // the remaining input, so "/clearentity zombie 10" reaches the same executors.
        dispatcher.register(Commands.literal("clearentity")
                .requires(commandRoot.getRequirement())
                .redirect(mainNode));
    }

    private static LiteralArgumentBuilder<CommandSourceStack> createRoot() {
        return Commands.literal("ClearEntity")
                .requires(Permissions::checkClearEntity)
                .then(entityArgument());
    }

    /**
     * The parser accepts any resource location; the suggestions only offer registered entity type
     * keys, so unknown ids are caught later in the executors. The range argument has a minimum of
     * 1.0, and the parser rejects smaller values.
     */
    private static RequiredArgumentBuilder<CommandSourceStack, ResourceLocation> entityArgument() {
        // Base command: /clearentity <entity>
        RequiredArgumentBuilder<CommandSourceStack, ResourceLocation> entityNode = Commands.argument("entity", ResourceLocationArgument.id())
                .suggests((ctx, builder) -> SharedSuggestionProvider.suggestResource(BuiltInRegistries.ENTITY_TYPE.keySet(), builder))
                .executes(EntityClearCommands::execute);

        // Optional: /clearentity <entity> <range> (only works for players)
        entityNode.then(Commands.argument("range", DoubleArgumentType.doubleArg(1.0))
                .executes(EntityClearCommands::executeWithRange));

        return entityNode;
    }

    private static int execute(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        ResourceLocation typeId = ResourceLocationArgument.getId(ctx, "entity");
        // An unregistered id gives an empty Optional, which becomes null here and ends the command
        // with result 0.
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getOptional(typeId).orElse(null);
        if (type == null) {
            source.sendFailure(Component.literal("Unknown entity type: " + typeId));
            return 0;
        }
        ServerLevel level = source.getLevel();
        // Matches are gathered into a set before any are discarded, so removal does not happen
        // while the level's entity iterable is being walked.
        Set<Entity> toRemove = StreamSupport.stream(level.getAllEntities().spliterator(), false)
                .filter(e -> e.getType() == type)
                .filter(e -> !e.hasCustomName())
                .collect(Collectors.toSet());
        toRemove.forEach(EntityClearHelper::removeEntityNoDrops);
        // The true flag asks for this feedback to be broadcast to other operators as well as shown
        // to the sender.
        source.sendSuccess(() -> Component.literal("Removed " + toRemove.size() + " entities of type " + typeId), true);
        // A result of 0 means nothing matched, even though the command succeeded.
        return toRemove.size();
    }

    private static int executeWithRange(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        
        // Range-based clearing only works for players
        if (!source.isPlayer()) {
            // Console and command block sources stop here with result 0.
            source.sendFailure(Component.literal("Range-based clearing must be executed by a player."));
            return 0;
        }
        
        double range = DoubleArgumentType.getDouble(ctx, "range");
        // The source's position is the centre of the clearing sphere.
        Vec3 playerPos = source.getPosition();
        
        ResourceLocation typeId = ResourceLocationArgument.getId(ctx, "entity");
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getOptional(typeId).orElse(null);
        if (type == null) {
            source.sendFailure(Component.literal("Unknown entity type: " + typeId));
            return 0;
        }
        
        ServerLevel level = source.getLevel();
        // Squared distances are compared, so no square root is needed. With range 10, the limit is
        // 100: an entity 10 blocks away (100) is removed, while one 10.1 blocks away (102.01) is
        // kept.
        double rangeSquared = range * range;
        
        Set<Entity> toRemove = StreamSupport.stream(level.getAllEntities().spliterator(), false)
                .filter(e -> e.getType() == type)
                .filter(e -> !e.hasCustomName())
                .filter(e -> e.distanceToSqr(playerPos.x, playerPos.y, playerPos.z) <= rangeSquared)
                .collect(Collectors.toSet());
        
        toRemove.forEach(EntityClearHelper::removeEntityNoDrops);
        // The range is printed as a double, so an input of 10 reads "within 10.0 blocks".
        source.sendSuccess(() -> Component.literal("Removed " + toRemove.size() + " entities of type " + typeId + " within " + range + " blocks"), true);
        return toRemove.size();
    }
}
