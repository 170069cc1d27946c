package com.raltarel.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInHost;

/** Starts the stand-in host with the mod, as the console does, and joins one player. */
abstract class HostTest {

    /** Where the house puts a player: the middle of its floor, east of the spawn at (0, 64, 0). */
    static final Vec3 INSIDE = new Vec3(6.5, 64, 0.5);
    static final Vec3 SPAWN = new Vec3(0.5, 64, 0.5);

    @TempDir
    Path dir;
    StandInHost host;
    ServerPlayer player;
    /** What the player saw on joining. */
    List<String> joined;

    @BeforeEach
    void startHost() throws Exception {
        restart(dir);
    }

    @AfterEach
    void stopHost() {
        host.stop();
    }

    /** Stops the running host, then starts one on the run folder and joins Steve. */
    void restart(Path runDir) throws Exception {
        if (host != null) {
            host.stop();
        }
        host = StandInHost.start(runDir, 42L);
        join("Steve");
    }

    void join(String name) {
        host.leave();
        player = host.join(name);
        joined = host.run("tick");
    }

    List<String> run(String line) {
        return host.run(line);
    }

    void assertBlock(Block block, int x, int y, int z) {
        assertEquals(block.defaultBlockState(), host.server().overworld().getBlockState(new BlockPos(x, y, z)));
    }

    void assertAt(Vec3 pos) {
        assertEquals(pos, player.position());
    }

    static void assertShown(List<String> shown, String text) {
        assertTrue(shown.stream().anyMatch(l -> l.contains(text)), () -> "no line with \"" + text + "\" in " + shown);
    }
}
