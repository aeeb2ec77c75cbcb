/*
 * Helpers shared by all tests, built around one MinecraftServer kept in a static field. start must
 * run first, since run, tick, count and clearLevels use that field. run and tick return what
 * reached System.out while they worked, which is where console replies are printed, and config
 * reads the mod's JSON straight from disk.
 */
package com.caltenia.configurableentityclear;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;

/**
 * Loads the mod through the stand-in server's own start, in a game directory under target/, with
 * the update check pointed at a JSON file served on 127.0.0.1; then types console lines and steps ticks.
 */
final class TestServer {

    /**
     * A relative path, resolved against the working directory whenever it is used.
     */
    static final Path CONFIG = Path.of("config", ConfigurableEntityClear.MODID);
    private static final String UPDATE_JSON = "{\"configurable_entity_clear\": {\"1.21.1-NeoForge\": "
            + "{\"latest_version\": \"1.21.1-1.0.2\", \"download_url\": \"https://downloads.example/ceclear\"}}}";

    private static MinecraftServer server;

    private TestServer() {
    }

    static MinecraftServer start() throws Exception {
        byte[] json = UPDATE_JSON.getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system choose a free port; the actual one is read back for the URL.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/updates.json", exchange -> {
            exchange.sendResponseHeaders(200, json.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(json);
            }
        });
        http.start();
        // Set before Main.start, so the address is already in place while the server loads.
        System.setProperty("configurable_entity_clear.updateUrl",
                "http://127.0.0.1:" + http.getAddress().getPort() + "/updates.json");
        if (Files.exists(CONFIG)) {
            try (Stream<Path> files = Files.walk(CONFIG)) {
                // Reverse order deletes files before the folders that hold them; a failed delete
                // is ignored.
                files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
            }
        }
        server = Main.start();
        return server;
    }

    /** Types the lines at the console and returns what is printed. */
    static String run(String... lines) {
        return capture(() -> {
            // All lines run inside a single capture, so their output comes back as one string.
            for (String line : lines) Main.runLine(server, line);
        });
    }

    /** Steps the server by that many ticks and returns what is printed. */
    static String tick(int ticks) {
        return capture(() -> {
            // tickServer is called directly, so no wall-clock time passes between ticks.
            for (int i = 0; i < ticks; i++) server.tickServer();
        });
    }

    static JsonElement config(String file, String key) {
        try {
            // Read on every call, so it shows what was last written; a missing key gives null from
            // Gson.
            return JsonParser.parseString(Files.readString(CONFIG.resolve(file + ".json"))).getAsJsonObject().get(key);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static long count(String level, String type) {
        // A short name gets the minecraft namespace, so count("overworld", "zombie") matches
        // minecraft:zombie.
        return server.getLevel(ResourceLocation.parse(level)).getAllEntities().stream()
                .filter(e -> BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).equals(ResourceLocation.parse(type)))
                .count();
    }

    static void clearLevels() {
        server.getAllLevels().forEach(level -> level.getAllEntities().clear());
    }

    private static String capture(Runnable action) {
        PrintStream console = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            action.run();
        } finally {
            // Restored in finally so a failing action does not leave System.out redirected for
            // later tests.
            System.setOut(console);
        }
        String printed = out.toString(StandardCharsets.UTF_8);
        // Echoed to the real console so the test log still shows it.
        console.print(printed);
        return printed;
    }
}
