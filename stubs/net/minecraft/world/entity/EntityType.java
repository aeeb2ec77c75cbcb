/* Plain stand-in for Minecraft 1.21.1's EntityType: one instance a type, held by BuiltInRegistries.ENTITY_TYPE. */
package net.minecraft.world.entity;

public class EntityType<T extends Entity> {
}
