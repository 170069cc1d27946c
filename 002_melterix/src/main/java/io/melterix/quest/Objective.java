/*
 * Describes one quest goal as an immutable kind, target and required amount, with an id and a
 * display title. The static factories fill in values for kinds that don't need them. Kinds that
 * match any mob or any level get the wildcard target "*". One-off goals such as talking, visiting
 * or beating a boss get an amount of 1.
 */
package io.melterix.quest;

/** One goal inside a quest stage. */
public final class Objective {
    public enum Kind {
        KILL,              // target = mob id key, amount = count
        KILL_ELITE,        // any elite mob
        KILL_UNDERGROUND,  // any mob killed underground
        KILL_DIMENSION,    // target = dimension key
        COLLECT,           // target = item id key, amount = count
        TALK,              // target = npc id
        VISIT,             // target = point of interest id
        REACH_LEVEL,       // amount = level
        BOSS,              // target = boss id
        CAST               // target = ability id
    }

    public final String id;
    public final Kind kind;
    /**
     * What the target means depends on the kind. It holds "*" when any match counts.
     */
    public final String target;
    /**
     * For most kinds this is a count. For REACH_LEVEL it holds the level itself.
     */
    public final int amount;
    public final String title;

    /**
     * Nothing is validated here, so null targets or non-positive amounts pass through unchanged.
     */
    public Objective(String id, Kind kind, String target, int amount, String title) {
        this.id = id;
        this.kind = kind;
        this.target = target;
        this.amount = amount;
        this.title = title;
    }

    public static Objective kill(String id, String mobId, int amount, String title) {
        return new Objective(id, Kind.KILL, mobId, amount, title);
    }

    public static Objective killElite(String id, int amount, String title) {
        return new Objective(id, Kind.KILL_ELITE, "*", amount, title);
    }

    public static Objective killUnderground(String id, int amount, String title) {
        return new Objective(id, Kind.KILL_UNDERGROUND, "*", amount, title);
    }

    public static Objective killIn(String id, String dimension, int amount, String title) {
        return new Objective(id, Kind.KILL_DIMENSION, dimension, amount, title);
    }

    public static Objective collect(String id, String itemId, int amount, String title) {
        return new Objective(id, Kind.COLLECT, itemId, amount, title);
    }

    public static Objective talk(String id, String npcId, String title) {
        return new Objective(id, Kind.TALK, npcId, 1, title);
    }

    public static Objective visit(String id, String poiId, String title) {
        return new Objective(id, Kind.VISIT, poiId, 1, title);
    }

    public static Objective reachLevel(String id, int level, String title) {
        // The level goes into amount rather than target, which stays the wildcard.
        return new Objective(id, Kind.REACH_LEVEL, "*", level, title);
    }

    public static Objective boss(String id, String bossId, String title) {
        return new Objective(id, Kind.BOSS, bossId, 1, title);
    }

    public static Objective cast(String id, String abilityId, int amount, String title) {
        return new Objective(id, Kind.CAST, abilityId, amount, title);
    }
}
