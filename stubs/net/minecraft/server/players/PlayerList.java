/* Plain stand-in for Minecraft 1.21.1's PlayerList: only what the mod and the stand-in server call. */
package net.minecraft.server.players;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * The logged-in players and the op list.
 */
public class PlayerList {

    private final Map<String, ServerPlayer> players = new LinkedHashMap<>();
    private final Set<String> ops = new HashSet<>();

    /** Logs the player in and posts {@link PlayerEvent.PlayerLoggedInEvent}. */
    public void placeNewPlayer(ServerPlayer player) {
        players.put(player.getScoreboardName(), player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    public ServerPlayer getPlayerByName(String name) {
        return players.get(name);
    }

    public void op(String name) {
        ops.add(name);
    }

    public boolean isOp(String name) {
        return ops.contains(name);
    }

    /** Prints the message once on the console and once for each player. */
    public void broadcastSystemMessage(Component message, boolean overlay) {
        System.out.println(message.getString());
        players.values().forEach(player -> player.sendSystemMessage(message));
    }
}
