/* Plain stand-in for NeoForge's PermissionGatherEvent: only what the mod and the stand-in server call. */
package net.neoforged.neoforge.server.permission.events;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.server.permission.nodes.PermissionNode;

public abstract class PermissionGatherEvent extends Event {

    /** Posted at start-up to gather every permission node. */
    public static class Nodes extends PermissionGatherEvent {

        private final Set<PermissionNode<?>> nodes = new HashSet<>();

        /**
         * Duplicates are silently dropped here; NeoForge throws instead.
         */
        public void addNodes(PermissionNode<?>... nodes) {
            Collections.addAll(this.nodes, nodes);
        }

        public Collection<PermissionNode<?>> getNodes() {
            return nodes;
        }
    }
}
