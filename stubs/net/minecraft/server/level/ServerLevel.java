/* Plain stand-in for Minecraft 1.21.1's ServerLevel: only what the mod and the stand-in server call. */
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {

    private final List<Entity> entities = new ArrayList<>();

    public ServerLevel() {
        super(false);
    }

    /**
     * Hands out the live list, which callers clear and stream. Minecraft's getAllEntities gives
     * only an Iterable.
     */
    public List<Entity> getAllEntities() {
        return entities;
    }

    public void addFreshEntity(Entity entity) {
        entities.add(entity);
    }
}
