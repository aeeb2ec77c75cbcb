/* Plain stand-in for Minecraft 1.21.1's CommandSourceStack: only what the mod and the stand-in server call. */
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * Who runs a command: the console (no player) or a player, with a level, a position and an op level.
 */
public class CommandSourceStack {

    private final ServerPlayer player;
    private final ServerLevel level;
    private final Vec3 position;
    private final int permissionLevel;

    public CommandSourceStack(ServerPlayer player, ServerLevel level, Vec3 position, int permissionLevel) {
        this.player = player;
        this.level = level;
        this.position = position;
        this.permissionLevel = permissionLevel;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public boolean isPlayer() {
        return player != null;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public Vec3 getPosition() {
        return position;
    }

    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        send(message.get());
    }

    public void sendFailure(Component message) {
        send(message);
    }

    private void send(Component message) {
        if (player != null) {
            player.sendSystemMessage(message);
        } else {
            System.out.println(message.getString());
        }
    }
}
