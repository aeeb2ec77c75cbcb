/* Plain stand-in for NeoForge's PermissionNode: only what the mod and the stand-in server call. */
package net.neoforged.neoforge.server.permission.nodes;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public class PermissionNode<T> {

    private final String nodeName;
    private final PermissionResolver<T> defaultResolution;

    public PermissionNode(String modId, String nodeName, PermissionType<T> type, PermissionResolver<T> defaultResolution) {
        this.nodeName = modId + "." + nodeName;
        this.defaultResolution = defaultResolution;
    }

    public String getNodeName() {
        return nodeName;
    }

    public PermissionResolver<T> getDefaultResolution() {
        return defaultResolution;
    }

    /** Answers the node's value for a player when no permission handler decides otherwise. */
    @FunctionalInterface
    public interface PermissionResolver<T> {
        T resolve(ServerPlayer player, UUID playerUUID, Object... context);
    }
}
