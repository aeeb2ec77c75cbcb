/* Plain stand-in for FML's ModInfo: the id and version read from a mod's neoforge.mods.toml. */
package net.neoforged.fml.loading.moddiscovery;

public class ModInfo {

    private final String modId;
    private final String version;

    public ModInfo(String modId, String version) {
        this.modId = modId;
        this.version = version;
    }

    public String getModId() {
        return modId;
    }

    public String getVersion() {
        return version;
    }
}
