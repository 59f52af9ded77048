package com.zalvoro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.condition.EnabledIfSystemProperty;

// With -Dzalvoro.devTools=true (read as the mod is constructed, so its own test JVM: see pom.xml) the operator
// has /ogrdev, and both scans run around spawn and reply with their report.
@EnabledIfSystemProperty(named = "zalvoro.devTools", matches = "true")
class DevToolsTest {
    static MinecraftServer server;

    @BeforeAll
    static void boot() {
        server = GameBoot.server();
    }

    // The one reply of the command, which must not fail.
    static String reply(String command) {
        // A fresh source each call, so replies and failures are this command's only.
        CommandSourceStack src = GameBoot.player().createCommandSourceStack();
        server.getCommands().performPrefixedCommand(src, command);
        assertEquals(List.of(), src.getFailures(), command);
        // Exactly one reply. A second message, even a harmless one, fails the test.
        assertEquals(1, src.getReplies().size(), command + " -> " + src.getReplies());
        return src.getReplies().get(0).getString();
    }

    // The scans read the overworld's generator: the host's has no terrain and the spawn's biome everywhere.
    @Test
    void scansRunWithTheSwitch() {
        // Only the prefix is checked: the count after it depends on what the host generates.
        assertTrue(reply("/ogrdev tombscan 256").startsWith("[tombscan] rayon 256 : "));
        assertTrue(reply("/ogrdev structscan cemeteries 256").startsWith("[structscan] cemeteries, rayon 256 : "));
    }
}
