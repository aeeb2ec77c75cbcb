/* Plain stand-in for Minecraft 1.21.1's BuiltInRegistries: only what the mod and the stand-in server call. */
package net.minecraft.core.registries;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public final class BuiltInRegistries {

    /** A small set of vanilla entity types, there from the moment this class is first touched. */
    public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>();

    static {
        for (String id : List.of("item", "experience_orb", "arrow", "zombie", "skeleton", "creeper", "cow", "pig", "player")) {
            ENTITY_TYPE.register(ResourceLocation.parse(id), new EntityType<Entity>());
        }
    }

    private BuiltInRegistries() {
    }
}
