/*
 * Lists six rarities from weakest to strongest, each with a title, text color, affix roll count,
 * affix value multiplier and base roll weight. The declaration order is load-bearing: LootForge
 * scales roll weights by ordinal and adds glint to items from EPIC up.
 */
package io.melterix.loot;

public enum Rarity {
    COMMON("Обычный", 0xC8D2DC, 0, 1.00, 32.0),
    UNCOMMON("Необычный", 0x6BE86B, 1, 1.15, 28.0),
    RARE("Редкий", 0x5AA9FF, 2, 1.35, 21.0),
    EPIC("Эпический", 0xB56BFF, 3, 1.60, 12.0),
    LEGENDARY("Легендарный", 0xFFC94A, 4, 1.95, 5.5),
    MYTHIC("Мифический", 0xFF4D6D, 5, 2.40, 0.8);

    public final String title;
    public final int color;
    public final int affixCount;
    public final double powerMultiplier;
    public final double baseWeight;

    Rarity(String title, int color, int affixCount, double powerMultiplier, double baseWeight) {
        this.title = title;
        this.color = color;
        this.affixCount = affixCount;
        this.powerMultiplier = powerMultiplier;
        this.baseWeight = baseWeight;
    }

    public String symbol() {
        return switch (this) {
            case COMMON -> "◆";
            case UNCOMMON -> "◆◆";
            case RARE -> "◆◆◆";
            case EPIC -> "✦✦✦";
            case LEGENDARY -> "★★★★";
            case MYTHIC -> "✸✸✸✸✸";
        };
    }

    /**
     * Compares against constant names ignoring case; an unknown name or null falls back to COMMON.
     */
    public static Rarity byName(String name) {
        for (Rarity rarity : values()) {
            if (rarity.name().equalsIgnoreCase(name)) {
                return rarity;
            }
        }
        return COMMON;
    }
}
