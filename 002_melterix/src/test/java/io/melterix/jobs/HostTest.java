package io.melterix.jobs;

import static org.junit.jupiter.api.Assertions.assertTrue;

import io.melterix.MelteRix;
import io.melterix.data.PlayerProfile;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInHost;

/** Starts the stand-in host with the mods, as the console does, and joins one player. */
abstract class HostTest {

    @TempDir
    Path dir;
    StandInHost host;
    ServerPlayer player;
    /** What the player saw on joining. */
    List<String> joined;

    @BeforeEach
    void startHost() throws Exception {
        host = StandInHost.start(dir, 42L);
        player = host.join("Steve");
        joined = host.run("tick");
    }

    @AfterEach
    void stopHost() {
        host.stop();
    }

    List<String> run(String line) {
        return host.run(line);
    }

    PlayerProfile profile() {
        return MelteRix.services().store().get(player);
    }

    /** The line among those shown that contains the text. */
    static String line(List<String> shown, String text) {
        return shown.stream().filter(l -> l.contains(text)).findFirst()
                .orElseThrow(() -> new AssertionError("no line with \"" + text + "\" in " + shown));
    }

    static void assertShown(List<String> shown, String text) {
        assertTrue(shown.stream().anyMatch(l -> l.contains(text)), () -> "no line with \"" + text + "\" in " + shown);
    }
}
