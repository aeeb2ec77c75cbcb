package com.caltenia.configurableentityclear;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.server.permission.PermissionAPI;
import net.neoforged.neoforge.server.permission.events.PermissionGatherEvent;
import net.neoforged.neoforge.server.permission.nodes.PermissionNode;
import net.neoforged.neoforge.server.permission.nodes.PermissionTypes;

/**
 * Centralised definition point for all permission nodes exposed by the mod.
 * <p>
 * Every node has the {@link PermissionTypes#BOOLEAN} type. By default a node is
 * granted to players with op level 2; without a player or a registered node the
 * check falls back to the given op level.
 */
public class Permissions {

    // ‑‑‑ Default op-level thresholds that approximate staff roles ‑‑‑
    public static final int LEVEL_PLAYER = 0;  // Regular player
    public static final int LEVEL_ADMIN  = 2;  // Administrator / staff

    // ‑‑‑ Node identifiers ‑‑‑
    public static final String CLEAR_ENTITY = "entityclear.clearentity";
    public static final String AUTO_CLEAR   = "entityclear.autoclear";

    /**
     * Filled only by registerNodes and keyed by the full dotted name, so check must be called with
     * the same constants.
     */
    private static final Map<String, PermissionNode<Boolean>> REGISTERED_NODES = new HashMap<>();

    // ‑‑‑ Registration  ‑‑‑
    /** Called from {@link PermissionGatherEvent.Nodes} to register all nodes. */
    public static void registerNodes(PermissionGatherEvent.Nodes event) {
        // This is the default used when no permission handler overrides it: the player needs op
        // level 2.
        addNode(event, CLEAR_ENTITY, (player, playerUUID, context) -> player.hasPermissions(LEVEL_ADMIN));
        addNode(event, AUTO_CLEAR,   (player, playerUUID, context) -> player.hasPermissions(LEVEL_ADMIN));
    }

    private static void addNode(PermissionGatherEvent.Nodes event,
                                String fullNode,
                                PermissionNode.PermissionResolver<Boolean> defaultResolver) {

        // The string is split at the first dot, so "entityclear.autoclear" gives mod id
        // "entityclear" and name "autoclear". A name without a dot uses this mod's MODID.
        int firstDot = fullNode.indexOf('.');
        String modId = firstDot != -1 ? fullNode.substring(0, firstDot) : ConfigurableEntityClear.MODID;
        String name  = firstDot != -1 ? fullNode.substring(firstDot + 1) : fullNode;

        PermissionNode<Boolean> node = new PermissionNode<>(
                modId,
                name,
                PermissionTypes.BOOLEAN,
                          defaultResolver
        );
        REGISTERED_NODES.put(fullNode, node);
        event.addNodes(node);
    }

    // ‑‑‑ Runtime permission checks ‑‑‑

    public static boolean check(CommandSourceStack src, String node, int fallbackLevel) {
        // Console and command-block sources have no player, so only the op level decides for them.
        ServerPlayer player = src.getPlayer();
        if (player != null) {
            PermissionNode<Boolean> permNode = REGISTERED_NODES.get(node);
            if (permNode != null) {
                Boolean hasPermission = PermissionAPI.getPermission(player, permNode);
                // A missing node or a null answer falls through to the op-level check.
                if (hasPermission != null) {
                    return hasPermission;
                }
            }
        }
        // Fallback to vanilla op level check
        return src.hasPermission(fallbackLevel);
    }

    public static boolean checkClearEntity(CommandSourceStack src) {
        return check(src, CLEAR_ENTITY, LEVEL_ADMIN);
    }

    public static boolean checkAutoClear(CommandSourceStack src) {
        return check(src, AUTO_CLEAR, LEVEL_ADMIN);
    }
}
