/* Plain stand-in for Minecraft 1.21.1's Component: only what the mod and the stand-in server call. */
package net.minecraft.network.chat;

public interface Component {

    /** The whole text, with that of the appended components. */
    String getString();

    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }
}
