/* Plain stand-in for Minecraft 1.21.1's Registry: only what the mod and the stand-in server call. */
package net.minecraft.core;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/**
 * Maps ids to values and back.
 */
public class Registry<T> {

    private final Map<ResourceLocation, T> byKey = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> keys = new HashMap<>();

    /**
     * A repeated id replaces the old value here, where Minecraft's registries refuse a duplicate
     * key.
     */
    public void register(ResourceLocation id, T value) {
        byKey.put(id, value);
        keys.put(value, id);
    }

    public Set<ResourceLocation> keySet() {
        return byKey.keySet();
    }

    public boolean containsKey(ResourceLocation id) {
        return byKey.containsKey(id);
    }

    public Optional<T> getOptional(ResourceLocation id) {
        return Optional.ofNullable(byKey.get(id));
    }

    /**
     * Gives null for an unregistered value. Minecraft's defaulted entity type registry gives its
     * default key instead.
     */
    public ResourceLocation getKey(T value) {
        return keys.get(value);
    }
}
