package com.caltenia.configurableentityclear.entityclear;

import net.minecraft.world.entity.Entity;

/**
 * Removes entities without drops or particles.
 */
public final class EntityClearHelper {

    private EntityClearHelper() {
    }

    /**
     * Removes the entity from the world without drops or particles.
     */
    public static void removeEntityNoDrops(Entity entity) {
        if (entity == null) {
            return;
        }
        // Only server-side entities are discarded. discard() removes the entity without the death
        // path, so nothing drops.
        if (!entity.level().isClientSide) {
            entity.discard();
        }
    }
}
