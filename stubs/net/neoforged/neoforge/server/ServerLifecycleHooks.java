/* Plain stand-in for NeoForge's ServerLifecycleHooks: only what the mod and the stand-in server call. */
package net.neoforged.neoforge.server;

import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleHooks {

    private static MinecraftServer currentServer;

    private ServerLifecycleHooks() {
    }

    public static void handleServerAboutToStart(MinecraftServer server) {
        currentServer = server;
    }

    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }
}
