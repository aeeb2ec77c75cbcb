/* Plain stand-in for FML's ModList: only what the mod and the stand-in server call. */
package net.neoforged.fml;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * The loaded mods, by id.
 */
public class ModList {

    private static final ModList INSTANCE = new ModList();

    private final Map<String, ModContainer> mods = new HashMap<>();

    public static ModList get() {
        return INSTANCE;
    }

    public void setLoadedMods(List<ModContainer> containers) {
        containers.forEach(container -> mods.put(container.getModInfo().getModId(), container));
    }

    public Optional<ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(mods.get(modId));
    }
}
