/* Plain stand-in for Minecraft 1.21.1's ServerPlayer: only what the mod and the stand-in server call. */
package net.minecraft.server.level;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * A logged-in player; its op level is 4 while the server's op list names it, else 0.
 */
public class ServerPlayer extends Entity {

    private final MinecraftServer server;
    private final String name;

    public ServerPlayer(MinecraftServer server, String name, ServerLevel level, Vec3 position) {
        super(BuiltInRegistries.ENTITY_TYPE.getOptional(ResourceLocation.parse("player")).orElseThrow(), level, position, null);
        this.server = server;
        this.name = name;
    }

    public String getScoreboardName() {
        return name;
    }

    /** The offline-mode id of the player's name. */
    public UUID getUUID() {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public boolean hasPermissions(int level) {
        return getPermissionLevel() >= level;
    }

    private int getPermissionLevel() {
        return server.getPlayerList().isOp(name) ? 4 : 0;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, level(), position(), getPermissionLevel());
    }

    /** Shows the message to this player: printed with the player's name in front. */
    public void sendSystemMessage(Component message) {
        System.out.println("[" + name + "] " + message.getString());
    }
}
