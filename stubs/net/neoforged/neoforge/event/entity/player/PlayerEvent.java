/* Plain stand-in for NeoForge's PlayerEvent: only what the mod and the stand-in server call. */
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.Event;

public abstract class PlayerEvent extends Event {

    private final Entity entity;

    protected PlayerEvent(Entity entity) {
        this.entity = entity;
    }

    public Entity getEntity() {
        return entity;
    }

    /** Posted when a player logs in. */
    public static class PlayerLoggedInEvent extends PlayerEvent {

        public PlayerLoggedInEvent(ServerPlayer player) {
            super(player);
        }
    }
}
