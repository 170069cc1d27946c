/*
 * Turns a kill count into a rank from 0 to 5 by counting the entries of THRESHOLDS it reaches,
 * then derives a display name, a damage bonus and the next kill target from that rank or from the
 * same array.
 */
package io.melterix.bestiary;

/**
 * Pure bestiary progression from kills.
 */
public final class Bestiary {
    public static final int[] THRESHOLDS = {10, 50, 150, 400, 1000};

    private Bestiary() {
    }

    /**
     * Counts every threshold met instead of stopping early; for example, 160 kills meets 10, 50
     * and 150, giving rank 3.
     */
    public static int rank(int kills) {
        int r = 0;
        for (int t : THRESHOLDS)
            if (kills >= t) r++;
        return r;
    }

    public static String rankName(int kills) {
        return switch (rank(kills)) {
            case 0 -> "не начато";
            case 1 -> "поверхностное";
            case 2 -> "уверенное";
            case 3 -> "глубокое";
            case 4 -> "мастерское";
            default -> "исчерпывающее";
        };
    }

    /** +2% урона за ранг (макс +10% при 5 рангах). */
    public static double damageBonus(int kills) {
        return rank(kills) * 0.02;
    }

    /**
     * Returns the first threshold still above the count, which relies on THRESHOLDS being
     * ascending; 160 kills gives 400.
     */
    public static int nextThreshold(int kills) {
        for (int t : THRESHOLDS)
            if (kills < t) return t;
        // Reached at 1000 kills or more, once every threshold is met.
        return -1;
    }
}
