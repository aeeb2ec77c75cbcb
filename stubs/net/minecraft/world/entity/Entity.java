/* Plain stand-in for Minecraft 1.21.1's Entity: only what the mod and the stand-in server call. */
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

public class Entity {

    private final EntityType<?> type;
    private final ServerLevel level;
    private final Vec3 position;
    private final String customName;

    public Entity(EntityType<?> type, ServerLevel level, Vec3 position, String customName) {
        this.type = type;
        this.level = level;
        this.position = position;
        this.customName = customName;
    }

    public EntityType<?> getType() {
        return type;
    }

    public boolean hasCustomName() {
        return customName != null;
    }

    /** Takes the entity out of its level. */
    public void discard() {
        // Removes the entity from the level's list at once, so discarding while iterating that
        // list throws ConcurrentModificationException. Minecraft's discard only marks the entity
        // removed.
        level.getAllEntities().remove(this);
    }

    public ServerLevel level() {
        return level;
    }

    public Vec3 position() {
        return position;
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = position.x - x, dy = position.y - y, dz = position.z - z;
        return dx * dx + dy * dy + dz * dz;
    }
}
