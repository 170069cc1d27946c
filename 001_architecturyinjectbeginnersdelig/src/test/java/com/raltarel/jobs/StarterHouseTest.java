/*
 * Checks the starter house in a world whose spawn is (0, 64, 0): its blocks and file after the
 * first start, that a restart builds nothing more, where first joins and death respawns put a
 * player, and that with the rule off there is no house.
 */
package com.raltarel.jobs;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** The starter house: built once per world, first joins and death respawns put players inside. */
class StarterHouseTest extends HostTest {

    @Test
    void builtAtFirstStartOnly() throws Exception {
        // West wall at x 0 + GAP 3 and north edge at z 0 - 7/2 = -3 put the floor middle at (6,
        // 63, 0), the doorway at (3, 64, 0) and the roof at 63 + 4 = 67.
        assertBlock(Blocks.COBBLESTONE, 6, 63, 0);
        assertBlock(Blocks.OAK_PLANKS, 3, 64, 1);
        assertBlock(Blocks.AIR, 3, 64, 0);
        assertBlock(Blocks.OAK_PLANKS, 6, 67, 0);
        assertTrue(Files.exists(dir.resolve("world/raltarel_starter_house.json")));
        restart(dir);
        assertBlock(Blocks.AIR, 6, 67, 0);
    }

    @Test
    void firstJoinIsPlacedInsideLaterOnesAreNot() throws Exception {
        assertAt(INSIDE);
        // Steve's UUID is already in the file's placed list, so neither a second join nor a
        // restart moves him.
        join("Steve");
        assertAt(SPAWN);
        restart(dir);
        assertAt(SPAWN);
    }

    @Test
    void deathRespawnGoesInsideUnlessThePlayerHasABed() {
        run("tp 50 64 50");
        // Without a bed the death respawn lands inside; with one, getRespawnConfig is not null and
        // the house is skipped.
        run("die");
        run("respawn");
        assertAt(INSIDE);
        run("bed 20 64 20");
        run("die");
        run("respawn");
        assertAt(new Vec3(20.5, 64, 20.5));
    }

    @Test
    void noHouseWithTheRuleOff() throws Exception {
        Path off = dir.resolve("off");
        Files.createDirectories(off.resolve("world"));
        // With the rule false before the first start, ruleOn stops both the build and the
        // first-join placement.
        Files.writeString(off.resolve("world/gamerules.json"), "{\"raltarel:starter_house\": false}");
        restart(off);
        assertBlock(Blocks.AIR, 6, 67, 0);
        assertAt(SPAWN);
    }
}
