/*
 * Runs periodic entity clears driven by server ticks, using settings from the AUTO_INTERVAL and
 * AUTO_ENTITIES config files. A static initializer loads every setting and writes defaults for
 * missing keys. warningStartSeconds is loaded first because both the interval adjustment and the
 * warning tick set depend on it. While enabled, each post-tick event advances a shared counter and
 * broadcasts warnings at chosen remaining-tick values. When the counter reaches the interval, the
 * handler removes matching entities in all levels, broadcasts the count and restarts the cycle.
 * Public methods called by the commands change this shared static state and save the changes to
 * config.
 */
package com.caltenia.configurableentityclear.entityclear;

import com.caltenia.configurableentityclear.ConfigurableEntityClear;
import com.caltenia.configurableentityclear.DataHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Executes automatic entity-clear runs based on the configured interval.
 */
@EventBusSubscriber(modid = ConfigurableEntityClear.MODID)
public class AutoEntityClearScheduler {
    /**
     * With 20 ticks per second this is 36000 ticks.
     */
    private static final int DEFAULT_INTERVAL_SECONDS = 1800; // 30 minutes
    /**
     * Used only when the "entities" key is missing: it is written to config and used as the target
     * list.
     */
    private static final Set<ResourceLocation> DEFAULT_ENTITIES = new HashSet<>();

    static {
        DEFAULT_ENTITIES.add(ResourceLocation.parse("minecraft:item"));
    }

    /**
     * {X} is replaced by the seconds remaining, and & codes are converted by colorize.
     */
    private static final String DEFAULT_WARN_TEMPLATE = "&3[EntityClear]&r&e Clearing entities in {X} seconds!";
    private static final String DEFAULT_CLEARED_MSG = "&2[EntityClear]&r&e Cleared {X} entities.";
    private static final int DEFAULT_WARNING_START = 10;
    private static final boolean DEFAULT_SKIP_NAMED = true;
    private static final boolean DEFAULT_ENABLED = true;
    /**
     * Matches & followed by one hex digit or a letter k to o or r, in either case; "&3" matches,
     * "&z" does not.
     */
    private static final Pattern COLOR_PATTERN = Pattern.compile("&([0-9a-fk-orA-FK-OR])");

    /**
     * Counts ticks since the last clear or reset, and is compared with intervalTicks on each tick.
     */
    private static long tickCounter = 0L; // Server tick counter
    private static int intervalSeconds;
    private static int intervalTicks;
    /**
     * Types resolved from the configured ids; unregistered ids are absent here.
     */
    private static Set<EntityType<?>> targetTypes;
    /**
     * Raw ids as read, including unresolved ones; an entity is cleared only if its id is in this
     * set and its type is in targetTypes.
     */
    private static Set<ResourceLocation> targetEntityIds; // All entity IDs from config
    private static int warningStartSeconds;
    /**
     * Values are remaining ticks before the clear, not absolute counter values.
     */
    private static Set<Integer> warnTicks; // countdown broadcast ticks (warning start plus the last 5 seconds)
    private static String warnTemplate;
    private static String clearedTemplate;
    private static boolean skipNamed;
    private static boolean enabled;

    static {
        // Must run first because adjustIntervalSeconds and buildWarnTicks both read
        // warningStartSeconds.
        warningStartSeconds = loadWarningStartSeconds();
        intervalSeconds = adjustIntervalSeconds(loadIntervalSeconds());
        intervalTicks = secondsToTicks(intervalSeconds);
        targetTypes = loadTargetTypes();
        targetEntityIds = loadTargetEntityIds();
        warnTicks = buildWarnTicks();
        warnTemplate = loadWarnTemplate();
        clearedTemplate = loadClearedTemplate();
        skipNamed = loadSkipNamed();
        enabled = loadEnabled();
    }

    private static int secondsToTicks(int seconds) {
        // Results are correct only up to Integer.MAX_VALUE / 20 seconds; beyond that the int
        // multiplication wraps.
        return seconds * 20;
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // When disabled the counter is frozen, not reset, so re-enabling resumes the countdown
        // where it stopped.
        if (!enabled) return; // Honor enabled flag each tick
        // Increment tick counter first
        tickCounter++;

        // Handle warning broadcasts
        if (tickCounter < intervalTicks) {
            // Example: a 36000-tick interval and warning start 10 give warnTicks
            // {200,100,80,60,40,20}. At counter 35800, remaining is 200 and a 10-second warning is
            // sent.
            int remaining = intervalTicks - (int) tickCounter;
            if (warnTicks.contains(remaining)) {
                // Every warn tick is a multiple of 20, so this division is exact.
                broadcastWarning(remaining / 20);
            }
            // Reaching intervalTicks ends the countdown; the adjustment rule keeps intervalSeconds
            // at or above warningStartSeconds, so the counter set by startCountdown is never
            // negative.
            return;
        }

        // Pre-clear countdown complete, perform cleanup
        int clearedCount = runEntityClear();
        broadcastCleared(clearedCount);
        // Resetting only after a clear starts the next cycle at zero.
        tickCounter = 0; // Reset interval counter only after countdown
    }

    private static int runEntityClear() {
        // With no running server nothing is removed and 0 is returned; broadcastCleared then also
        // returns without sending.
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return 0;

        // Debug: Print what we're looking for
        System.out.println("[EntityClear] Starting entity clear with target types: " + 
            targetTypes.stream().map(BuiltInRegistries.ENTITY_TYPE::getKey).collect(Collectors.toSet()));

        int totalRemoved = 0;
        for (ServerLevel level : server.getAllLevels()) {
            // Matches are collected into a set before any removal, so nothing is removed while
            // iterating the level's entities. When skipNamed is true, entities with a custom name
            // are kept.
            Set<Entity> toRemove = StreamSupport.stream(level.getAllEntities().spliterator(), false)
                    .filter(e -> {
                        EntityType<?> entityType = e.getType();
                        ResourceLocation entityKey = BuiltInRegistries.ENTITY_TYPE.getKey(entityType);
                        
                        // Entity must be listed by ID and resolve to a known target type
                        if (entityKey != null && targetEntityIds.contains(entityKey)) {
                            // Requiring the resolved type as well as the id means an id that never
                            // resolved to a registered type matches nothing.
                            return targetTypes.contains(entityType);
                        }
                        
                        return false;
                    })
                    .filter(e -> !skipNamed || !e.hasCustomName())
                    .collect(Collectors.toSet());
                    
            if (!toRemove.isEmpty()) {
                System.out.println("[EntityClear] Removing " + toRemove.size() + " entities: " + 
                    toRemove.stream().map(e -> BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).toString()).collect(Collectors.toSet()));
            }
            
            // Each matched entity goes through removeEntityNoDrops, and the matched count is added
            // to the total.
            toRemove.forEach(e -> EntityClearHelper.removeEntityNoDrops(e));
            totalRemoved += toRemove.size();
        }
        return totalRemoved;
    }

    private static int loadIntervalSeconds() {
        // A missing key writes the default to config and returns it, so later reads find a value.
        return DataHelper.readValue("intervalSeconds", DataHelper.ConfigFile.AUTO_INTERVAL)
                .map(el -> el.getAsInt())
                .orElseGet(() -> {
                    DataHelper.setValue("intervalSeconds", DEFAULT_INTERVAL_SECONDS, DataHelper.ConfigFile.AUTO_INTERVAL);
                    return DEFAULT_INTERVAL_SECONDS;
                });
    }

    private static Set<EntityType<?>> loadTargetTypes() {
        // orElse(null) separates a missing key, which writes the defaults, from an empty array,
        // which yields an empty set and clears nothing.
        JsonElement elem = DataHelper.readValue("entities", DataHelper.ConfigFile.AUTO_ENTITIES).orElse(null);
        if (elem == null) {
            JsonArray arr = new JsonArray();
            DEFAULT_ENTITIES.forEach(id -> arr.add(new JsonPrimitive(id.toString())));
            DataHelper.setValue("entities", arr, DataHelper.ConfigFile.AUTO_ENTITIES);
            System.out.println("[EntityClear] No config found, using default entities: " + DEFAULT_ENTITIES);
            return mapToTypes(DEFAULT_ENTITIES);
        }
        Set<ResourceLocation> ids = new HashSet<>();
        if (elem.isJsonArray()) {
            elem.getAsJsonArray().forEach(j -> {
                if (j.isJsonPrimitive())
                    ids.add(ResourceLocation.parse(j.getAsString()));
            });
        } else if (elem.isJsonPrimitive()) {
            // A single string is accepted as a one-id list, unlike the command side, which reads
            // only arrays.
            ids.add(ResourceLocation.parse(elem.getAsString()));
        }
        System.out.println("[EntityClear] Loaded entity IDs from config: " + ids);
        // Ids that do not resolve are dropped here silently; they appear only in the "Loaded
        // entity IDs" log line.
        Set<EntityType<?>> result = mapToTypes(ids);
        System.out.println("[EntityClear] Final target entity types: " + 
            result.stream().map(BuiltInRegistries.ENTITY_TYPE::getKey).collect(Collectors.toSet()));
        return result;
    }

    private static Set<EntityType<?>> mapToTypes(Set<ResourceLocation> ids) {
        // getOptional yields empty for an unregistered id, so such ids are filtered out rather
        // than mapped to a fallback type.
        return ids.stream()
                .map(id -> BuiltInRegistries.ENTITY_TYPE.getOptional(id).orElse(null))
                .filter(Objects::nonNull)
                .collect(Collectors.toSet());
    }

    private static Set<ResourceLocation> loadTargetEntityIds() {
        // Uses the same parsing as loadTargetTypes but writes no defaults and keeps unresolved
        // ids.
        JsonElement elem = DataHelper.readValue("entities", DataHelper.ConfigFile.AUTO_ENTITIES).orElse(null);
        if (elem == null) {
            // Returns a copy, so later reassignments never share the static default set.
            return new HashSet<>(DEFAULT_ENTITIES);
        }
        Set<ResourceLocation> ids = new HashSet<>();
        if (elem.isJsonArray()) {
            elem.getAsJsonArray().forEach(j -> {
                if (j.isJsonPrimitive())
                    ids.add(ResourceLocation.parse(j.getAsString()));
            });
        } else if (elem.isJsonPrimitive()) {
            ids.add(ResourceLocation.parse(elem.getAsString()));
        }
        return ids;
    }

    private static void broadcastWarning(int secondsLeft) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        // With the default template and 10 seconds, this gives "§3[EntityClear]§r§e Clearing
        // entities in 10 seconds!".
        String msg = colorize(warnTemplate.replace("{X}", Integer.toString(secondsLeft)));
        server.getPlayerList().broadcastSystemMessage(Component.literal(msg), false);
    }

    private static void broadcastCleared(int count) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        String rawMsg = clearedTemplate;
        // Without a {X} or {COUNT} placeholder, the count is spliced into a known phrase or
        // appended. For example, with a count of 7, "Entities cleared." becomes "Cleared 7
        // entities." and "Done" becomes "Done (7)".
        if (!rawMsg.contains("{X}") && !rawMsg.contains("{COUNT}")) {
            // Fallback: try to replace a common known phrase
            if (rawMsg.contains("Entities cleared.")) {
                rawMsg = rawMsg.replace("Entities cleared.", "Cleared " + count + " entities.");
            } else if (rawMsg.contains("Entities cleared")) {
                rawMsg = rawMsg.replace("Entities cleared", "Cleared " + count + " entities");
            } else {
                rawMsg = rawMsg + " (" + count + ")";
            }
        } else {
            rawMsg = rawMsg.replace("{X}", Integer.toString(count))
                           .replace("{COUNT}", Integer.toString(count));
        }
        String msg = colorize(rawMsg);
        server.getPlayerList().broadcastSystemMessage(Component.literal(msg), false);
    }

    private static String loadWarnTemplate() {
        return DataHelper.readValue("warningMessage", DataHelper.ConfigFile.AUTO_INTERVAL)
                .map(el -> el.getAsString())
                .orElseGet(() -> {
                    DataHelper.setValue("warningMessage", DEFAULT_WARN_TEMPLATE, DataHelper.ConfigFile.AUTO_INTERVAL);
                    return DEFAULT_WARN_TEMPLATE;
                });
    }

    private static String loadClearedTemplate() {
        return DataHelper.readValue("clearedMessage", DataHelper.ConfigFile.AUTO_INTERVAL)
                .map(el -> el.getAsString())
                .orElseGet(() -> {
                    DataHelper.setValue("clearedMessage", DEFAULT_CLEARED_MSG, DataHelper.ConfigFile.AUTO_INTERVAL);
                    return DEFAULT_CLEARED_MSG;
                });
    }

    private static int loadWarningStartSeconds() {
        return DataHelper.readValue("warningStartSeconds", DataHelper.ConfigFile.AUTO_INTERVAL)
                .map(el -> el.getAsInt())
                .orElseGet(() -> {
                    DataHelper.setValue("warningStartSeconds", DEFAULT_WARNING_START, DataHelper.ConfigFile.AUTO_INTERVAL);
                    return DEFAULT_WARNING_START;
                });
    }

    /**
     * Holds the warning start tick plus 5 to 1 seconds, but only those below the start. Warning
     * start 3 gives {60,40,20}, and warning start 10 gives {200,100,80,60,40,20}. Warning start 0
     * gives {0}, which never fires, because remaining is always positive in the tick handler.
     */
    private static Set<Integer> buildWarnTicks() {
        Set<Integer> set = new HashSet<>();
        set.add(secondsToTicks(warningStartSeconds));
        for (int s = 5; s >= 1; s--) {
            if (s < warningStartSeconds) {
                set.add(secondsToTicks(s));
            }
        }
        return set;
    }

    /**
     * An interval below the warning start gets the warning time added and saved; for example 5
     * with a start of 10 becomes 15. Equal values are kept.
     */
    private static int adjustIntervalSeconds(int original) {
        if (original < warningStartSeconds) {
            int newVal = original + warningStartSeconds;
            DataHelper.setValue("intervalSeconds", newVal, DataHelper.ConfigFile.AUTO_INTERVAL);
            return newVal;
        }
        return original;
    }

    /**
     * Refresh the target entity type set after the config file is changed at runtime.
     */
    public static void refreshTargetTypes() {
        // Both sets are reloaded together because the clear filter requires a match in each.
        targetTypes = loadTargetTypes();
        targetEntityIds = loadTargetEntityIds();
    }

    /**
     * Start an immediate warning-countdown without waiting for the full interval.
     */
    public static void startCountdown() {
        // Example: 36000 ticks with warning start 10 sets the counter to 35800. The next tick sees
        // 199 remaining, so this broadcast stands in for the 200-tick warning, and the clear
        // follows 200 ticks later.
        tickCounter = intervalTicks - secondsToTicks(warningStartSeconds);
        broadcastWarning(warningStartSeconds);
    }

    /**
     * Updates the interval seconds and recalculates ticks.
     *
     * @param seconds new interval in seconds
     * @return the applied interval after any adjustments
     */
    public static int setIntervalSeconds(int seconds) {
        // adjustIntervalSeconds saves only when it raises the value, so it is saved again below in
        // every case.
        int applied = adjustIntervalSeconds(seconds); // ensure consistent with warningStartSeconds
        intervalSeconds = applied;
        intervalTicks = secondsToTicks(applied);
        // Restarting the counter makes the new interval count from now instead of from the old
        // cycle.
        tickCounter = 0; // reset countdown on manual change
        DataHelper.setValue("intervalSeconds", applied, DataHelper.ConfigFile.AUTO_INTERVAL);
        return applied;
    }

    /**
     * Gets the current interval in seconds.
     *
     * @return the current interval in seconds
     */
    public static int getIntervalSeconds() {
        return intervalSeconds;
    }

    /**
     * Toggles the enabled state and saves it to config.
     *
     * @return the new enabled state after toggling
     */
    public static boolean toggleEnabled() {
        // The new state is saved right away, so a later reloadConfig keeps it.
        enabled = !enabled;
        DataHelper.setValue("enabled", enabled, DataHelper.ConfigFile.AUTO_INTERVAL);
        return enabled;
    }

    /**
     * Checks if the auto-clear feature is enabled.
     *
     * @return true if enabled, false otherwise
     */
    public static boolean isEnabled() {
        return enabled;
    }

    private static boolean loadSkipNamed() {
        return DataHelper.readValue("skipNamed", DataHelper.ConfigFile.AUTO_INTERVAL)
                .map(el -> el.getAsBoolean())
                .orElseGet(() -> {
                    DataHelper.setValue("skipNamed", DEFAULT_SKIP_NAMED, DataHelper.ConfigFile.AUTO_INTERVAL);
                    return DEFAULT_SKIP_NAMED;
                });
    }

    private static boolean loadEnabled() {
        return DataHelper.readValue("enabled", DataHelper.ConfigFile.AUTO_INTERVAL)
                .map(el -> el.getAsBoolean())
                .orElseGet(() -> {
                    DataHelper.setValue("enabled", DEFAULT_ENABLED, DataHelper.ConfigFile.AUTO_INTERVAL);
                    return DEFAULT_ENABLED;
                });
    }

    /**
     * Reloads all configuration values from disk, refreshes internal caches
     * and restarts the interval countdown.
     */
    public static void reloadConfig() {
        // Reload raw config values
        warningStartSeconds = loadWarningStartSeconds();
        // warningStartSeconds is reloaded just above because this adjustment and buildWarnTicks
        // depend on it.
        intervalSeconds = adjustIntervalSeconds(loadIntervalSeconds());
        intervalTicks = secondsToTicks(intervalSeconds);
        warnTicks = buildWarnTicks();
        warnTemplate = loadWarnTemplate();
        clearedTemplate = loadClearedTemplate();
        skipNamed = loadSkipNamed();
        enabled = loadEnabled();
        // Update entity target sets
        refreshTargetTypes();
        // A reload restarts the cycle, discarding any countdown in progress.
        tickCounter = 0;
    }

    private static String colorize(String input) {
        // $1 keeps the matched code character, so "&eHi" becomes "§eHi".
        return COLOR_PATTERN.matcher(input).replaceAll("§$1");
    }
}
