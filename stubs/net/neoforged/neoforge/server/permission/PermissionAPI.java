/* Plain stand-in for NeoForge's PermissionAPI with its default handler: only what the mod and the stand-in server call. */
package net.neoforged.neoforge.server.permission;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.server.permission.events.PermissionGatherEvent;
import net.neoforged.neoforge.server.permission.nodes.PermissionNode;

public final class PermissionAPI {

    private static final Set<PermissionNode<?>> REGISTERED_NODES = new HashSet<>();

    private PermissionAPI() {
    }

    /** Posts {@link PermissionGatherEvent.Nodes} on the game bus and keeps the nodes gathered. */
    public static void initializePermissionAPI() {
        PermissionGatherEvent.Nodes event = new PermissionGatherEvent.Nodes();
        NeoForge.EVENT_BUS.post(event);
        REGISTERED_NODES.addAll(event.getNodes());
    }

    public static Collection<PermissionNode<?>> getRegisteredNodes() {
        return REGISTERED_NODES;
    }

    /** The node's value for the player, from its default resolver. */
    public static <T> T getPermission(ServerPlayer player, PermissionNode<T> node) {
        if (!REGISTERED_NODES.contains(node)) {
            throw new IllegalStateException("Permission node " + node.getNodeName() + " was not registered");
        }
        return node.getDefaultResolution().resolve(player, player.getUUID());
    }
}
