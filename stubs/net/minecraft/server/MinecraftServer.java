/* Plain stand-in for Minecraft 1.21.1's dedicated server: only what the mod and the stand-in start call. */
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * A server with the levels {@code minecraft:overworld} and {@code minecraft:the_nether}.
 */
public class MinecraftServer {

    private final Map<ResourceLocation, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();

    public MinecraftServer() {
        levels.put(ResourceLocation.parse("overworld"), new ServerLevel());
        levels.put(ResourceLocation.parse("the_nether"), new ServerLevel());
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public ServerLevel getLevel(ResourceLocation id) {
        return levels.get(id);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    /** The console: op level 4, in the overworld at 0 0 0. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(null, getLevel(ResourceLocation.parse("overworld")), new Vec3(0, 0, 0), 4);
    }

    /** One server tick: posts {@link ServerTickEvent.Post} on the game bus. */
    public void tickServer() {
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post());
    }
}
