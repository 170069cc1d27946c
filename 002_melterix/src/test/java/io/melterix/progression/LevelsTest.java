/*
 * Checks the XP curve in Levels (XP to the next level, cumulative XP, XP from mobs) and the factor
 * that cuts XP when the player's level, the first argument, is well above the mob's.
 */
package io.melterix.progression;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class LevelsTest {

    @Test
    void xpCurveIsQuadraticAndStopsAtTheCap() {
        assertEquals(93, Levels.xpToNext(1));
        assertEquals(132, Levels.xpToNext(2));
        assertEquals(660, Levels.xpToNext(10));
        for (int level = 2; level < Levels.MAX_LEVEL; level++) {
            assertTrue(Levels.xpToNext(level) > Levels.xpToNext(level - 1), "level " + level);
        }
        assertEquals(0, Levels.xpToNext(Levels.MAX_LEVEL));
        assertEquals(0, Levels.xpToNext(Levels.MAX_LEVEL + 10));

        assertEquals(0, Levels.totalXpForLevel(1));
        assertEquals(93, Levels.totalXpForLevel(2));
        // Total XP for level n is the sum of xpToNext for levels 1 to n − 1: level 3 needs 93 +
        // 132 = 225.
        assertEquals(93 + 132, Levels.totalXpForLevel(3));
        // Since xpToNext is 0 from MAX_LEVEL on, the total stops growing there.
        assertEquals(Levels.totalXpForLevel(Levels.MAX_LEVEL), Levels.totalXpForLevel(Levels.MAX_LEVEL + 5));
        assertEquals(38, Levels.mobXp(10));
    }

    @Test
    void levelGapFactorCushionSlopeAndFloor() {
        // mob above, equal, and within the 5-level cushion: full XP
        assertEquals(1.0, Levels.levelGapFactor(10, 30));
        assertEquals(1.0, Levels.levelGapFactor(10, 10));
        assertEquals(1.0, Levels.levelGapFactor(15, 10));
        // 6% less per level beyond the cushion
        assertEquals(0.94, Levels.levelGapFactor(16, 10), 1e-9);
        // A gap of 15 gives 1 − 0.06 × (15 − 5) = 0.40.
        assertEquals(0.40, Levels.levelGapFactor(25, 10), 1e-9);
        assertEquals(0.16, Levels.levelGapFactor(29, 10), 1e-9);
        // 20 levels up and more: 5%
        assertEquals(0.05, Levels.levelGapFactor(30, 10));
        assertEquals(0.05, Levels.levelGapFactor(50, 1));
        double previous = 1.0;
        // For player level 40 and gaps from −5 to 30, the factor never rises and never drops below
        // 0.05.
        for (int gap = -5; gap <= 30; gap++) {
            double f = Levels.levelGapFactor(40, 40 - gap);
            assertTrue(f <= previous && f >= 0.05, "gap " + gap);
            previous = f;
        }
    }
}
