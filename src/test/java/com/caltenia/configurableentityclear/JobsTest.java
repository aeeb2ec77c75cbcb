/*
 * Each test drives the mod only through TestServer. run types console lines, tick steps the clock,
 * config reads the saved JSON back, and count tallies entities in a level. The server starts once
 * for the class, and before each test every level is emptied of entities, but the config files are
 * never reset, so later jobs depend on earlier ones. For example, job12 expects the list to hold
 * only minecraft:cow because job09 wrote that file. Ordering by method name runs job01 to job12,
 * and the two-digit numbers keep job10 after job09.
 */
package com.caltenia.configurableentityclear;

import static com.caltenia.configurableentityclear.TestServer.config;
import static com.caltenia.configurableentityclear.TestServer.count;
import static com.caltenia.configurableentityclear.TestServer.run;
import static com.caltenia.configurableentityclear.TestServer.tick;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.stream.Collectors;

import net.neoforged.neoforge.server.permission.PermissionAPI;
import net.neoforged.neoforge.server.permission.nodes.PermissionNode;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * One test for each job of shared/JOBS.md, typed at the stand-in server's console in that order.
 */
@TestMethodOrder(MethodOrderer.MethodName.class)
class JobsTest {

    /**
     * Runs once, so one server and one config folder serve all twelve tests; start deletes that
     * folder first, so job01 sees freshly written defaults.
     */
    @BeforeAll
    static void load() throws Exception {
        TestServer.start();
    }

    @BeforeEach
    void emptyLevels() {
        // Only entities go, while config values changed by earlier jobs stay in force.
        TestServer.clearLevels();
    }

    @Test
    void job01LoadingRegistersNodesAndCommandsAndWritesDefaults() {
        // Sorting makes the check independent of the order in which the nodes were registered.
        assertEquals("[entityclear.autoclear, entityclear.clearentity]", PermissionAPI.getRegisteredNodes().stream()
                .map(PermissionNode::getNodeName).sorted().collect(Collectors.toList()).toString());
        assertEquals(1800, config("autoclear_interval", "intervalSeconds").getAsInt());
        assertEquals(10, config("autoclear_interval", "warningStartSeconds").getAsInt());
        assertEquals("&2[EntityClear]&r&e Cleared {X} entities.", config("autoclear_interval", "clearedMessage").getAsString());
        assertTrue(config("autoclear_interval", "skipNamed").getAsBoolean());
        assertEquals("[\"minecraft:item\"]", config("autoclear_entities", "entities").toString());
        assertTrue(run("AutoClear status").contains("Status: enabled"));
    }

    @Test
    void job02ClearEntityRemovesUnnamedOfTypeInSendersLevel() {
        run("summon minecraft:zombie 1 0 0", "summon zombie 2 0 0 Bob", "summon cow 3 0 0",
                "join Walker the_nether 0 0 0", "as Walker summon zombie 0 0 0");
        // Run from the console, this acts on the overworld only: of its two zombies only the
        // unnamed one is removed, giving 1, while Bob, the cow and the nether zombie stay.
        assertTrue(run("clearentity minecraft:zombie").contains("Removed 1 entities of type minecraft:zombie"));
        assertEquals(1, count("overworld", "zombie"));
        assertEquals(1, count("overworld", "cow"));
        assertEquals(1, count("the_nether", "zombie"));
        // Both ClearEntity and clearentity are accepted, and an id missing from the entity
        // registry is refused.
        assertTrue(run("ClearEntity minecraft:dragon").contains("Unknown entity type: minecraft:dragon"));
    }

    @Test
    void job03RangeOnlyFromPlayerAndWithinRange() {
        // Steve stands at the origin, so one zombie is 5 blocks away and the other 50.
        run("op Steve", "join Steve overworld 0 0 0", "summon zombie 5 0 0", "summon zombie 50 0 0");
        assertTrue(run("as Steve ClearEntity minecraft:zombie 10")
                .contains("[Steve] Removed 1 entities of type minecraft:zombie within 10.0 blocks"));
        assertEquals(1, count("overworld", "zombie"));
        // From the console the range form is refused outright; the count after it shows not even
        // the zombie at 50, inside 100 blocks, was removed.
        assertTrue(run("ClearEntity minecraft:zombie 100").contains("Range-based clearing must be executed by a player."));
        assertEquals(1, count("overworld", "zombie"));
    }

    @Test
    void job04AddRemoveListAndCompletion() {
        assertTrue(run("AutoClear add minecraft:cow").contains("Added minecraft:cow to AutoClear list."));
        assertTrue(config("autoclear_entities", "entities").toString().contains("minecraft:cow"));
        // The short id cow is taken as minecraft:cow, so it is reported as a duplicate.
        assertTrue(run("autoclear add cow").contains("minecraft:cow is already in the AutoClear list."));
        assertTrue(run("AutoClear add minecraft:dragon").contains("Unknown entity type: minecraft:dragon"));
        assertTrue(run("AutoClear remove minecraft:pig").contains("minecraft:pig was not in the AutoClear list."));
        String list = run("AutoClear list");
        assertTrue(list.contains("minecraft:cow") && list.contains("minecraft:item"), list);
        // A trailing tab asks for completions of the last word; cre must complete to
        // minecraft:creeper alone, hence equality after trimming the newline.
        assertEquals("minecraft:creeper", run("AutoClear add cre\t").trim());
        // With nothing typed after remove, the completions are the current entries, and pig is
        // absent because it was never added.
        String listed = run("AutoClear remove \t");
        assertTrue(listed.contains("minecraft:cow") && listed.contains("minecraft:item") && !listed.contains("pig"), listed);
        assertTrue(run("autoclear remove minecraft:cow").contains("Removed minecraft:cow from AutoClear list."));
        // Removing cow restores the list job01 found, which job06 to job08 rely on.
        assertEquals("[\"minecraft:item\"]", config("autoclear_entities", "entities").toString());
    }

    @Test
    void job05IntervalShownSetRaisedAndRefused() {
        assertTrue(run("AutoClear interval").contains("Current AutoClear interval: 1800 seconds."));
        // A request of 4 seconds is expected to come back raised to 14, in the reply and in the
        // saved file.
        assertTrue(run("AutoClear interval 4").contains("AutoClear interval set to 14 seconds."));
        assertEquals(14, config("autoclear_interval", "intervalSeconds").getAsInt());
        // 0 fails the argument's minimum of 1 before the mod's command runs, so the saved 14 is
        // untouched.
        assertTrue(run("AutoClear interval 0").contains("Integer must not be less than 1"));
        assertEquals(14, config("autoclear_interval", "intervalSeconds").getAsInt());
    }

    @Test
    void job06RunWarnsThenClearsListedTypesInEveryLevelKeepingNamed() {
        run("summon item 1 0 0", "summon item 2 0 0 Kept", "summon cow 3 0 0",
                "join Walker the_nether 0 0 0", "as Walker summon item 0 0 0");
        // run starts the countdown at once with the default 10-second lead instead of waiting out
        // the 1800-second interval.
        assertTrue(run("AutoClear run").contains("§3[EntityClear]§r§e Clearing entities in 10 seconds!"));
        // The clear falls on tick 200, so after 199 ticks the countdown from 5 to 1 must be
        // printed and nothing cleared yet.
        String countdown = tick(199);
        for (int s = 5; s >= 1; s--) assertTrue(countdown.contains("Clearing entities in " + s + " seconds!"), countdown);
        assertFalse(countdown.contains("Cleared"));
        // 2 is the unnamed overworld item plus the nether item; the named item and the unlisted
        // cow stay.
        assertTrue(tick(1).contains("§2[EntityClear]§r§e Cleared 2 entities."));
        assertEquals(1, count("overworld", "item"));
        assertEquals(1, count("overworld", "cow"));
        assertEquals(0, count("the_nether", "item"));
    }

    @Test
    void job07AutomaticClearEveryInterval() {
        run("AutoClear interval 11", "summon item 1 0 0");
        // 220 ticks cover the 11-second interval: the warning counts from 10 down to 1 and the
        // clear is the last line printed.
        String first = tick(220);
        assertTrue(first.indexOf("in 10 seconds") < first.indexOf("in 1 seconds") && first.endsWith("Cleared 1 entities.\n"), first);
        assertEquals(0, count("overworld", "item"));
        run("summon item 1 0 0");
        // A second 220 ticks clears again, so the timer restarts after each clear.
        assertTrue(tick(220).contains("Cleared 1 entities."));
        assertEquals(0, count("overworld", "item"));
    }

    @Test
    void job08ToggleStatusAndDebug() {
        assertTrue(run("AutoClear toggle").contains("AutoClear is now disabled."));
        assertFalse(config("autoclear_interval", "enabled").getAsBoolean());
        String status = run("AutoClear status");
        assertTrue(status.contains("Status: disabled") && status.contains("Interval: 11 seconds"), status);
        run("summon item 1 0 0");
        // 300 ticks exceed the 220-tick interval, yet nothing mentioning Clear appears while
        // disabled.
        assertFalse(tick(300).contains("Clear"));
        assertEquals(1, count("overworld", "item"));
        String debug = run("AutoClear debug");
        assertTrue(debug.contains("Enabled: false") && debug.contains("Entity IDs in config: [minecraft:item]"), debug);
        assertTrue(run("autoclear toggle").contains("AutoClear is now enabled."));
        assertTrue(config("autoclear_interval", "enabled").getAsBoolean());
    }

    @Test
    void job09ReloadTakesUpHandEditedValues() throws Exception {
        // Files edited while the server runs take effect only at the reload below.
        Files.writeString(TestServer.CONFIG.resolve("autoclear_interval.json"), "{\"intervalSeconds\": 2, "
                + "\"warningStartSeconds\": 3, \"warningMessage\": \"&aSoon: {X}\", \"clearedMessage\": \"&bGone {COUNT}\", "
                + "\"skipNamed\": false, \"enabled\": true}");
        Files.writeString(TestServer.CONFIG.resolve("autoclear_entities.json"), "{\"entities\": [\"minecraft:cow\"]}");
        assertTrue(run("AutoClear reload").contains("AutoClear configuration reloaded."));
        assertTrue(run("AutoClear interval").contains("Current AutoClear interval: 5 seconds."));
        run("summon cow 1 0 0", "summon cow 2 0 0 Daisy", "summon item 3 0 0");
        // The new template and the 3-second lead show at once, with & codes turned into § codes.
        assertTrue(run("AutoClear run").contains("§aSoon: 3"));
        // 60 ticks cover the 3-second lead; 2 cows go because skipNamed is now false, so Daisy is
        // cleared too.
        String clear = tick(60);
        assertTrue(clear.contains("§aSoon: 2") && clear.contains("§aSoon: 1") && clear.contains("§bGone 2"), clear);
        assertEquals(0, count("overworld", "cow"));
        assertEquals(1, count("overworld", "item"));
        // Truncated JSON: reload still reports success and the file is expected to hold the
        // default 1800 again, while the entities file keeps only cow.
        Files.writeString(TestServer.CONFIG.resolve("autoclear_interval.json"), "{\"intervalSeconds\": 2,");
        assertTrue(run("AutoClear reload").contains("AutoClear configuration reloaded."));
        assertEquals(1800, config("autoclear_interval", "intervalSeconds").getAsInt());
    }

    @Test
    void job10VersionShowsUpdateWithLink() throws Exception {
        awaitUpdateCheck();
        String version = run("AutoClear debug version");
        // The served JSON names 1.21.1-1.0.2, so the running 1.21.1-1.0.1 is flagged outdated.
        assertTrue(version.contains("Mod Version: §e1.21.1-1.0.1 §7(Outdated)"), version);
        assertTrue(version.contains("Latest Version: §e1.21.1-1.0.2")
                && version.contains("Download: §e§nhttps://downloads.example/ceclear"), version);
    }

    @Test
    void job11UpdateNoticeOnlyForOpsAtLogin() throws Exception {
        awaitUpdateCheck();
        String op = run("op Admin", "join Admin overworld 0 0 0");
        assertTrue(op.contains("[Admin] §6[Configurable Entity Clear] §aAn update is available!")
                && op.contains("Latest Version: §a1.21.1-1.0.2") && op.contains("https://downloads.example/ceclear"), op);
        // A player without op gets nothing at login: the whole output is empty.
        assertEquals("", run("join Guest overworld 0 0 0"));
    }

    @Test
    void job12CommandsRefusedToPlayersWithoutOpLevel2() {
        run("join Guest overworld 0 0 0");
        for (String command : new String[] {"ClearEntity minecraft:zombie", "clearentity minecraft:zombie",
                "AutoClear list", "autoclear list", "AutoClear debug version"}) {
            // Guest fails each command's requirement, so no root child takes the first word and
            // the dispatcher answers as it would for a command that does not exist.
            assertEquals("[Guest] Unknown or incomplete command\n", run("as Guest " + command));
        }
        run("op Guest");
        assertTrue(run("as Guest ClearEntity minecraft:zombie").contains("[Guest] Removed 0 entities"));
        // Only cow is listed because job09's hand-written entities file is still in place.
        assertTrue(run("as Guest autoclear list").contains("[Guest] AutoClear entities: [minecraft:cow]"));
    }

    private static void awaitUpdateCheck() throws InterruptedException {
        // Polls up to 100 times at 50 ms, about 5 seconds, and returns quietly on timeout, leaving
        // the failure to the asserts that follow.
        for (int i = 0; i < 100 && !UpdateChecker.isUpdateAvailable(); i++) Thread.sleep(50);
    }
}
