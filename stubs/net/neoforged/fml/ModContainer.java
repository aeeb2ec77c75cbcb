/* Plain stand-in for FML's ModContainer: only what the mod and the stand-in server call. */
package net.neoforged.fml;

import net.neoforged.fml.loading.moddiscovery.ModInfo;

public class ModContainer {

    private final ModInfo modInfo;

    public ModContainer(ModInfo modInfo) {
        this.modInfo = modInfo;
    }

    public ModInfo getModInfo() {
        return modInfo;
    }
}
