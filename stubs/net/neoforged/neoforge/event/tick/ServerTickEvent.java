/* Plain stand-in for NeoForge's ServerTickEvent: only what the mod and the stand-in server call. */
package net.neoforged.neoforge.event.tick;

import net.neoforged.bus.api.Event;

public abstract class ServerTickEvent extends Event {

    /** Posted after each server tick. */
    public static class Post extends ServerTickEvent {
    }
}
