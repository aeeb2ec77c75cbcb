/*
 * The version test calls UpdateChecker.isNewerVersion directly and needs no server. The message
 * test starts its own TestServer, which empties the config folder, then loops over templates that
 * lack a count placeholder.
 */
package com.caltenia.configurableentityclear;

import static com.caltenia.configurableentityclear.TestServer.run;
import static com.caltenia.configurableentityclear.TestServer.tick;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * The rules the jobs rest on: version comparison and the cleared message's fallbacks.
 */
class RulesTest {

    @Test
    void isNewerVersionIgnoresMinecraftPrefixAndComparesPartByPart() {
        assertTrue(UpdateChecker.isNewerVersion("1.21.1-1.0.1", "1.21.1-1.0.2"));
        assertFalse(UpdateChecker.isNewerVersion("1.21.1-1.0.2", "1.21.1-1.0.1"));
        assertFalse(UpdateChecker.isNewerVersion("1.21.1-1.0.1", "1.21.1-1.0.1"));
        // Only the part after the dash is compared, so a higher Minecraft part such as 1.22 is not
        // newer.
        assertFalse(UpdateChecker.isNewerVersion("1.21.1-1.0.1", "1.22-1.0.1"));
        assertTrue(UpdateChecker.isNewerVersion("1.21.1-1.0", "1.21.1-1.0.1"));
        assertFalse(UpdateChecker.isNewerVersion("1.21.1-1.0.1", "1.21.1-1.0"));
        assertFalse(UpdateChecker.isNewerVersion("1.21.1-1.0.1", "1.21.1-1.0.0.0"));
        // 1.0.2b counts as newer, but 1.0.beta does not.
        assertTrue(UpdateChecker.isNewerVersion("1.21.1-1.0.1", "1.21.1-1.0.2b"));
        assertFalse(UpdateChecker.isNewerVersion("1.21.1-1.0.1", "1.21.1-1.0.beta"));
        assertFalse(UpdateChecker.isNewerVersion(null, "1.21.1-1.0.2"));
    }

    @Test
    void clearedMessageWithoutPlaceholderFallsBack() throws Exception {
        TestServer.start();
        String[][] cases = {
                {"&2Entities cleared.", "§2Cleared 1 entities.\n"},
                {"&2Entities cleared!", "§2Cleared 1 entities!\n"},
                {"&2Done", "§2Done (1)\n"},
        };
        for (String[] c : cases) {
            Files.writeString(TestServer.CONFIG.resolve("autoclear_interval.json"), "{\"clearedMessage\": \"" + c[0] + "\"}");
            run("AutoClear reload", "summon item 1 0 0", "AutoClear run");
            // 200 ticks let the default 10-second warning run out, and the rewritten cleared line
            // must be the last one printed.
            String cleared = tick(200);
            assertTrue(cleared.endsWith("\n" + c[1]), cleared);
        }
    }
}
