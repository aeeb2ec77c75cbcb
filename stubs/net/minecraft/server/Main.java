/*
 * Plain stand-in for the dedicated server's start, with the part of NeoForge's loader that this mod needs:
 * it loads the mod found beside its neoforge.mods.toml, then ticks and runs the lines typed at the console.
 */
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.moddiscovery.ModInfo;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import net.neoforged.neoforge.server.permission.PermissionAPI;

public final class Main {

    private static final String DESCRIPTOR = "META-INF/neoforge.mods.toml";

    private Main() {
    }

    /* --------------------------------------------------------------------- */
    /*  Loading                                                               */
    /* --------------------------------------------------------------------- */

    /**
     * Loads the mod as NeoForge does, then creates the server, makes it the current one and
     * registers the commands.
     */
    public static MinecraftServer start() throws Exception {
        ClassLoader loader = Main.class.getClassLoader();
        URL descriptor = Objects.requireNonNull(loader.getResource(DESCRIPTOR), DESCRIPTOR);
        String toml;
        try (InputStream in = descriptor.openStream()) {
            toml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String modId = tomlValue(toml, "modId");
        ModList.get().setLoadedMods(List.of(new ModContainer(new ModInfo(modId, tomlValue(toml, "version")))));

        // The mod's classes lie beside the descriptor: its @Mod class and its @EventBusSubscriber classes
        Path root = Path.of(descriptor.toURI()).getParent().getParent();
        Class<?> modClass = null;
        List<Class<?>> subscribers = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                String name = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".");
                Class<?> found = Class.forName(name.substring(0, name.length() - ".class".length()), false, loader);
                Mod mod = found.getAnnotation(Mod.class);
                EventBusSubscriber subscriber = found.getAnnotation(EventBusSubscriber.class);
                if (mod != null && mod.value().equals(modId)) modClass = found;
                if (subscriber != null && subscriber.modid().equals(modId)) subscribers.add(found);
            }
        }

        IEventBus modBus = BusBuilder.builder().build();
        Objects.requireNonNull(modClass, "@Mod(\"" + modId + "\")").getConstructor(IEventBus.class).newInstance(modBus);
        for (Class<?> subscriber : subscribers) {
            Class.forName(subscriber.getName(), true, loader);
            boolean modBusSide = subscriber.getAnnotation(EventBusSubscriber.class).bus() == EventBusSubscriber.Bus.MOD;
            (modBusSide ? modBus : NeoForge.EVENT_BUS).register(subscriber);
        }

        List<Runnable> work = new ArrayList<>();
        modBus.post(new FMLCommonSetupEvent(work::add));
        work.forEach(Runnable::run);
        PermissionAPI.initializePermissionAPI();

        MinecraftServer server = new MinecraftServer();
        ServerLifecycleHooks.handleServerAboutToStart(server);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        return server;
    }

    private static String tomlValue(String toml, String key) {
        Matcher m = Pattern.compile("(?m)^\\s*" + key + "\\s*=\\s*\"([^\"]*)\"").matcher(toml);
        if (!m.find()) throw new IllegalStateException(DESCRIPTOR + " has no " + key);
        return m.group(1);
    }

    /* --------------------------------------------------------------------- */
    /*  Console                                                               */
    /* --------------------------------------------------------------------- */

    /**
     * Starts the server, then ticks 20 times a second and runs the console lines between ticks,
     * until {@code stop} or the end of input.
     */
    public static void main(String[] args) throws Exception {
        MinecraftServer server = start();
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread console = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (IOException ignored) {
                // end of input
            }
            lines.add("stop");
        }, "Server console handler");
        console.setDaemon(true);
        console.start();
        System.out.println("Done! Type a command, summon, op, join, as, a line ending in TAB, or stop.");

        for (long next = System.nanoTime(); ; next += 50_000_000L) {
            server.tickServer();
            for (String line; (line = lines.poll()) != null; ) {
                // Only the exact line stop ends the run, by returning from main with no save step
                // such as the real server has; a line such as /stop goes on to perform as a
                // command.
                if (line.equals("stop")) return;
                try {
                    runLine(server, line);
                } catch (RuntimeException e) {
                    System.out.println("Could not run '" + line + "': " + e);
                }
            }
            Thread.sleep(Math.max(0, (next - System.nanoTime()) / 1_000_000L));
        }
    }

    /**
     * Runs one console line: {@code op <player>}, {@code join <player> <level> <x> <y> <z>},
     * {@code as <player> <command>}, or a command of the console.
     */
    public static void runLine(MinecraftServer server, String line) {
        String[] words = line.split(" ", 3);
        switch (words[0]) {
            // Adds the name to the op list with no permission check and no lookup of a player,
            // unlike the vanilla op command.
            case "op" -> server.getPlayerList().op(words[1]);
            case "join" -> {
                String[] at = line.split(" ");
                ServerPlayer player = new ServerPlayer(server, at[1],
                        Objects.requireNonNull(server.getLevel(ResourceLocation.parse(at[2])), "level " + at[2]), vec(at, 3));
                server.getPlayerList().placeNewPlayer(player);
            }
            case "as" -> perform(server, Objects.requireNonNull(server.getPlayerList().getPlayerByName(words[1]),
                    "player " + words[1]).createCommandSourceStack(), words[2]);
            default -> perform(server, server.createCommandSourceStack(), line);
        }
    }

    /**
     * Runs a command for the source: {@code summon <entity> <x> <y> <z> [name]}, a command of the
     * dispatcher, or, for a line ending in a TAB, prints the completions of what comes before it.
     */
    private static void perform(MinecraftServer server, CommandSourceStack source, String command) {
        String input = command.startsWith("/") ? command.substring(1) : command;
        String[] words = input.split(" ", 6);
        if (input.endsWith("\t")) {
            try {
                List<String> completions = server.getCommands().getDispatcher()
                        .getCompletionSuggestions(input.substring(0, input.length() - 1), source);
                System.out.println(String.join(" ", completions));
            } catch (CommandSyntaxException e) {
                source.sendFailure(Component.literal(e.getMessage()));
            }
        } else if (words[0].equals("summon")) {
            ResourceLocation id = ResourceLocation.parse(words[1]);
            EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getOptional(id).orElse(null);
            if (type == null) {
                source.sendFailure(Component.literal("Unknown entity type: " + id));
                return;
            }
            // The sixth word and all after it become the entity's name, where vanilla summon takes
            // NBT data.
            source.getLevel().addFreshEntity(new Entity(type, source.getLevel(), vec(words, 2), words.length > 5 ? words[5] : null));
            source.sendSuccess(() -> Component.literal("Summoned new " + id), true);
        } else {
            server.getCommands().performPrefixedCommand(source, input);
        }
    }

    private static Vec3 vec(String[] words, int from) {
        return new Vec3(Double.parseDouble(words[from]), Double.parseDouble(words[from + 1]), Double.parseDouble(words[from + 2]));
    }
}
