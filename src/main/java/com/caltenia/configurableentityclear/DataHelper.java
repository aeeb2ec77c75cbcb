package com.caltenia.configurableentityclear;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

import net.neoforged.fml.loading.FMLPaths;

import org.slf4j.Logger;

/**
 * <h2>DataHelper.java</h2>
 * Typed wrapper around JSON config files stored in
 * {@code <instance>/config/configurable_entity_clear/}. Multiple independent
 * {@link ConfigFile} logical files help group configuration options.
 */
public final class DataHelper {

    private DataHelper() { /* utility */ }

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * All four ConfigFile entries live in this one directory, which setValue creates on first
     * write.
     */
    private static final Path BASE_CONFIG_DIR = FMLPaths.CONFIGDIR.get()
            .resolve(ConfigurableEntityClear.MODID);

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /* --------------------------------------------------------------------- */
    /*  Public enum representing each logical file                           */
    /* --------------------------------------------------------------------- */

    public enum ConfigFile {
        GENERAL("general"),
        ENTITY_SETTINGS("entity_settings"),
        AUTO_INTERVAL("autoclear_interval"),
        AUTO_ENTITIES("autoclear_entities"),
        ;

        private final String baseName;

        ConfigFile(String baseName) { this.baseName = baseName; }

        /**
         * For example, AUTO_INTERVAL resolves to
         * config/configurable_entity_clear/autoclear_interval.json.
         */
        Path getPath() { return BASE_CONFIG_DIR.resolve(baseName + ".json"); }
    }

    /* --------------------------------------------------------------------- */
    /*  Public API                                                            */
    /* --------------------------------------------------------------------- */

    /**
     * Persist {@code value} under {@code key} in the specified {@link ConfigFile}.
     */
    public static synchronized void setValue(String key, Object value, ConfigFile configFile) {
        // Synchronized so that two concurrent writers cannot interleave their read-modify-write
        // cycles and drop each other's key.
        try {
            Files.createDirectories(BASE_CONFIG_DIR);
            Path filePath = configFile.getPath();

            // The whole file is read and rewritten. Other keys are kept, but an unreadable or
            // non-object file is replaced by one holding only this key.
            JsonObject root = readOrCreate(filePath);
            // An existing key is overwritten. A null value becomes JSON null, so the key still
            // exists and readValue returns it.
            root.add(key, GSON.toJsonTree(value));

            // The writer truncates the file before the new content goes in.
            try (Writer w = Files.newBufferedWriter(filePath, StandardCharsets.UTF_8)) {
                GSON.toJson(root, w);
            }
        } catch (IOException ex) {
            // Failures are only logged, so the caller cannot tell that the value was not saved.
            LOGGER.error("Failed to persist key '{}' to file '{}': {}", key, configFile, ex.toString());
        }
    }

    /**
     * Read the value stored under {@code key} in the given {@link ConfigFile}.
     *
     * @return the value, or empty when the file or key is missing
     */
    public static Optional<JsonElement> readValue(String key, ConfigFile configFile) {
        Path filePath = configFile.getPath();
        // A missing file yields empty without creating it, so reading never writes to disk.
        if (Files.notExists(filePath)) return Optional.empty();

        JsonObject root = readOrCreate(filePath);

        // A corrupt file reads as an empty object, so every key in it reports as missing.
        if (root.has(key)) {
            return Optional.of(root.get(key));
        }

        return Optional.empty();
    }

    /* --------------------------------------------------------------------- */
    /*  Helpers                                                               */
    /* --------------------------------------------------------------------- */

    private static JsonObject readOrCreate(Path filePath) {
        if (Files.exists(filePath)) {
            try (Reader r = Files.newBufferedReader(filePath, StandardCharsets.UTF_8)) {
                JsonElement elem = JsonParser.parseReader(r);
                // An empty file parses to JSON null and an array or primitive is not an object;
                // both fall through to a fresh object.
                if (elem != null && elem.isJsonObject()) return elem.getAsJsonObject();
            } catch (IOException | JsonParseException ex) {
                LOGGER.warn("Unable to read config file '{}': {}. Creating a new one.", filePath, ex.toString());
            }
        }

        // File missing, unreadable or not a JSON object -> return fresh empty object
        return new JsonObject();
    }
}
