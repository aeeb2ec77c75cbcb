/* Plain stand-in for Minecraft 1.21.1's Level: only what the mod calls. */
package net.minecraft.world.level;

public abstract class Level {

    public final boolean isClientSide;

    protected Level(boolean isClientSide) {
        this.isClientSide = isClientSide;
    }
}
