package io.melterix.progression;

/** XP curve, level cap and stat-point economy. */
public final class Levels {
    private Levels() {
    }

    public static final int MAX_LEVEL = 50;
    /** Unspent points granted per level gained. */
    public static final int POINTS_PER_LEVEL = 3;
    public static final int CLASS_BONUS_POINTS = 5;
    public static final int ATTRIBUTE_SOFT_CAP = 100;

    /** XP required to advance from {@code level} to {@code level + 1}. */
    public static long xpToNext(int level) {
        // At or past the cap no further XP is required, so this returns 0 and callers treat 0 as
        // "maxed".
        if (level >= MAX_LEVEL) {
            return 0L;
        }
        // Quadratic curve: level 1 needs 60+30+3 = 93, level 10 needs 60+300+300 = 660.
        return 60L + 30L * level + 3L * level * level;
    }

    /** Total XP needed to reach the given level from level 1. */
    public static long totalXpForLevel(int level) {
        long total = 0L;
        // Level 1 or below gives 0; the sum stops at MAX_LEVEL because xpToNext is 0 there.
        for (int i = 1; i < level; i++) {
            total += xpToNext(i);
        }
        return total;
    }

    public static boolean isMax(int level) {
        return level >= MAX_LEVEL;
    }

    /** Base XP for killing a mob of the given level, before level-gap scaling. */
    public static int mobXp(int mobLevel) {
        // Level 10 mob: 8 + 30 = 38 XP.
        return (int) Math.round(8 + mobLevel * 3.0);
    }

    /**
     * Multiplier applied to mob XP based on how far the player outlevels it.
     * Full XP within a 5-level cushion, only 5% from 20 levels up.
     */
    public static double levelGapFactor(int playerLevel, int mobLevel) {
        int gap = playerLevel - mobLevel;
        if (gap <= 5) {
            return 1.0;
        }
        if (gap >= 20) {
            return 0.05;
        }
        // 6% less per level beyond the cushion: gap 6 gives 0.94, gap 19 gives 0.16.
        return Math.max(0.05, 1.0 - (gap - 5) * 0.06);
    }
}
