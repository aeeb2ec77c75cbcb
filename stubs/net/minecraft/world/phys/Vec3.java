/* Plain stand-in for Minecraft 1.21.1's Vec3: only what the mod and the stand-in server call. */
package net.minecraft.world.phys;

public class Vec3 {

    public final double x;
    public final double y;
    public final double z;

    public Vec3(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
