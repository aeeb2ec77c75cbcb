/* Plain stand-in for Minecraft 1.21.1's ResourceLocation: only what the mod and the stand-in server call. */
package net.minecraft.resources;

public record ResourceLocation(String namespace, String path) {

    /** Reads {@code namespace:path}; the namespace is {@code minecraft} when left out. */
    public static ResourceLocation parse(String id) {
        int colon = id.indexOf(':');
        return colon < 0 ? new ResourceLocation("minecraft", id) : new ResourceLocation(id.substring(0, colon), id.substring(colon + 1));
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
