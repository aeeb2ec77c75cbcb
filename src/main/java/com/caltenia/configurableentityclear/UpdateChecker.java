package com.caltenia.configurableentityclear;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Asynchronously fetches a public JSON file to determine whether a newer
 * version of this mod is available for the current Minecraft/NeoForge loader
 * combination.  If an update is available, it will notify any player logging in
 * who is either a server admin or has the {@code entityclear.autoclear} permission.
 */
@EventBusSubscriber(modid = ConfigurableEntityClear.MODID, bus = EventBusSubscriber.Bus.GAME)
public class UpdateChecker {

    // Specified loader key for the JSON fetch (Minecraft version + "-NeoForge").
    public static final String LOADER_TARGET = "1.21.1-NeoForge";

    /**
     * Set by the checker thread and read at player login. It stays false until a check finds a
     * newer version.
     */
    private static boolean updateAvailable = false;
    private static String latestVersion = "";
    /**
     * Replaced only when the fetched entry carries download_url.
     */
    private static String downloadUrl = "https://modupdates.example/configurable-entity-clear"; // Default fallback

    private static long lastCheckTime = 0;


    public static String getCurrentVersion() {
        // If the mod container is not found, this fixed string is reported as the current version.
        return ModList.get()
                .getModContainerById(ConfigurableEntityClear.MODID)
                .map(container -> container.getModInfo().getVersion().toString())
                .orElse("1.21.1-1.0.1");
    }


    /**
     * Performs the version check asynchronously to avoid blocking servers.
     * Reads the JSON at the given endpoint, extracts the “latest_version” for
     * {@link #LOADER_TARGET}, and compares it with our current version string.
     */
    public static void checkAsync() {
        // A separate thread keeps the network round trip off the thread that queued the check.
        Thread thread = new Thread(() -> {
            try {
                // The endpoint can be overridden with this system property.
                String targetUrl = System.getProperty("configurable_entity_clear.updateUrl", "https://modupdates.example/updates.json");
                String currentVer = getCurrentVersion();

                URL url = new URL(targetUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                // Connect and read each wait up to 4 seconds, so a stalled server can hold this
                // thread for about 8 seconds.
                conn.setConnectTimeout(4000); // 4 sec timeout, keep it quick
                conn.setReadTimeout(4000);
                conn.setRequestProperty("User-Agent", "ConfigurableEntityClear-UpdateChecker/" + currentVer);

                // Any non-200 status leaves the update state as it was.
                if (conn.getResponseCode() == 200) {
                    try (InputStreamReader reader = new InputStreamReader(conn.getInputStream())) {
                        JsonElement element = JsonParser.parseReader(reader);
                        if (element.isJsonObject()) {
                            JsonObject root = element.getAsJsonObject();
                            // The expected shape is { MODID: { LOADER_TARGET: { latest_version,
                            // download_url } } }. A missing level leaves the state unchanged, and
                            // a level that is not an object throws into the catch below, which
                            // also skips the timestamp.
                            if (root.has(ConfigurableEntityClear.MODID)) {
                                JsonObject modObj = root.getAsJsonObject(ConfigurableEntityClear.MODID);
                                if (modObj.has(LOADER_TARGET)) {
                                    JsonObject loaderObj = modObj.getAsJsonObject(LOADER_TARGET);

                                    if (loaderObj.has("latest_version")) {
                                        String webVersion = loaderObj.get("latest_version").getAsString();

                                        // The URL is taken even when the version turns out not to
                                        // be newer.
                                        if (loaderObj.has("download_url")) {
                                            downloadUrl = loaderObj.get("download_url").getAsString();
                                        }

                                        if (isNewerVersion(currentVer, webVersion)) {
                                            updateAvailable = true;
                                            // latestVersion changes only when a newer version is
                                            // found; otherwise the previous value stays.
                                            latestVersion = webVersion;
                                        } else {
                                            updateAvailable = false;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Recorded even when no update was found
                lastCheckTime = System.currentTimeMillis();
            } catch (Exception e) {
                // Fail silently
            }
        }, "ConfigurableEntityClear-UpdateChecker");
        // Daemon, so a hung request cannot keep the JVM alive at shutdown.
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * When a player logs in, notify them if an update is available and they have
     * permission to see it (either OP or the “autoclear” permission).
     */
    @SubscribeEvent
    public static void onPlayerLoggedIn(final PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            notifyPlayerIfUpdateAvailable(player);
        }
    }

    public static void notifyPlayerIfUpdateAvailable(ServerPlayer player) {
        // Players are checked only at login, so anyone who logs in before the check completes gets
        // no notice.
        if (!updateAvailable) return;

        // Check if player is OP or has the autoClear permission
        boolean isStaffOrAdmin = player.hasPermissions(Permissions.LEVEL_ADMIN)
                || Permissions.checkAutoClear(player.createCommandSourceStack());

        // checkAutoClear already falls back to op level 2, so this also covers players granted the
        // node without op.
        if (isStaffOrAdmin) {
            String currentVer = getCurrentVersion();

            // The § codes set colours inline inside the literal text.
            MutableComponent msg = Component.literal("§6[Configurable Entity Clear] §aAn update is available!\n")
                    .append(Component.literal("§7Current Version: §c" + currentVer + " §7| Latest Version: §a" + latestVersion + "\n"))
                    .append(Component.literal("§aClick here to download: ")
                            .append(Component.literal("§e§n" + downloadUrl)
                                    .withStyle(style -> style
                                            .withClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, downloadUrl))
                                            .withHoverEvent(new HoverEvent(
                                                    HoverEvent.Action.SHOW_TEXT,
                                                    Component.literal("Click to open download page")
                                            ))
                                    )
                            )
                    );

            player.sendSystemMessage(msg);
        }
    }


    /**
     * Compare semantic-like version strings, ignoring any Minecraft patch prefix.
     * Example: "1.21.1-1.0.1" vs. "1.21.1-1.0.2"
     *
     * @return true if {@code web} is greater than {@code current}, false otherwise
     */
    public static boolean isNewerVersion(String current, String web) {
        if (current == null || web == null) {
            return false;
        }

        // Only the part after the first '-' is compared: "1.21.1-1.0.1" becomes "1.0.1". A string
        // without '-' is compared whole.
        String cClean = current.contains("-") ? current.substring(current.indexOf('-') + 1) : current;
        String wClean = web.contains("-")     ? web.substring(web.indexOf('-') + 1)       : web;

        String[] cParts = cClean.split("\\.");
        String[] wParts = wClean.split("\\.");

        // Missing parts count as 0, so "1.0" equals "1.0.0" and is not newer.
        int length = Math.max(cParts.length, wParts.length);
        for (int i = 0; i < length; i++) {
            int cVal = i < cParts.length ? parseVal(cParts[i]) : 0;
            int wVal = i < wParts.length ? parseVal(wParts[i]) : 0;
            // For example, "1.0.1" against "1.0.2" is decided at the third part, where 2 > 1.
            if (wVal > cVal) return true;  // Web version is strictly newer
            if (wVal < cVal) return false; // Local version is strictly newer
        }

        // All compared parts are identical, so the web version is not newer
        return false;
    }

    private static int parseVal(String str) {
        try {
            // Non-digits are dropped, so "2rc1" becomes 21. A part with no digits, or one too
            // large for an int, fails to parse and counts as 0.
            return Integer.parseInt(str.replaceAll("[^0-9]", ""));
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean isUpdateAvailable() {
        return updateAvailable;
    }

    public static String getLatestVersion() {
        return latestVersion;
    }

    public static String getDownloadUrl() {
        return downloadUrl;
    }
}
