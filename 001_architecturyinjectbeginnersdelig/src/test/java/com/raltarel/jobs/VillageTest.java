/*
 * Checks village hints on joining and from /village.
 */
package com.raltarel.jobs;

import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

/** Village hints: on joining, and from /village. */
class VillageTest extends HostTest {

    @Test
    void joinNamesTheVillagesDirection() {
        assertFalse(joined.stream().anyMatch(l -> l.contains("village")), joined::toString);
        run("village 240 -180");
        join("Alex");
        // Alex is inside the house at (6.5, 0.5): dx 234 and dz -180 give round(295.2) = 295, and
        // atan2 near 52 degrees is step 1, north-east.
        assertShown(joined, "Nearest village: x 240, z -180, 295 blocks north-east of you");
    }

    @Test
    void villageCommandWithAndWithoutAVillage() {
        assertShown(run("/village"), "No village is known nearby");
        run("village 6 300");
        assertShown(run("/village"), "Nearest village: x 6, z 300, 300 blocks south of you");
    }
}
