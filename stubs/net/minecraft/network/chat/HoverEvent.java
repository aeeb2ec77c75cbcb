/* Plain stand-in for Minecraft 1.21.1's HoverEvent: only what the mod calls. */
package net.minecraft.network.chat;

public record HoverEvent(Action action, Component value) {

    /**
     * Only SHOW_TEXT of Minecraft's hover actions is defined here.
     */
    public enum Action {
        SHOW_TEXT
    }
}
