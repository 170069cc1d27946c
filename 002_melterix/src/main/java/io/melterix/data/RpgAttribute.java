package io.melterix.data;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/**
 * Базовые «цифры» персонажа, в которые игрок вкладывает очки.
 *
 * {@code id} — короткое английское имя, {@code title} — русское в интерфейсе.
 */
public enum RpgAttribute {

    /**
     * The id is the key in PlayerProfile.attributes and in the saved JSON. Renaming an id leaves
     * old stored values unread, and normalize then adds the new id at 1. Declaration order sets
     * the key order of a new profile.
     */
    STRENGTH("str", "Сила", Items.IRON_SWORD, 0xFF6B6B,
            "Урон в ближнем бою и шанс пробить блок щитом.",
            new String[]{"+0.35 к урону оружием", "+0.5% к урону ближнего боя"}),

    AGILITY("dex", "Ловкость", Items.FEATHER, 0x6BE86B,
            "Скорость атаки, критические удары и подвижность.",
            new String[]{"+0.4% к шансу крита", "+0.004 к скорости атаки", "+0.03% к скорости бега"}),

    INTELLECT("int", "Интеллект", Items.ENCHANTED_BOOK, 0x5AA9FF,
            "Запас маны и сила заклинаний.",
            new String[]{"+5 к максимуму маны", "+2% к силе заклинаний"}),

    ENDURANCE("con", "Стойкость", Items.SHIELD, 0xFFC94A,
            "Здоровье и броня.",
            new String[]{"+0.6 к максимуму здоровья", "+0.15 к броне"}),

    SPIRIT("spi", "Дух", Items.AMETHYST_SHARD, 0xB56BFF,
            "Восстановление маны и здоровья, удача и сопротивление магии.",
            new String[]{"+0.12 маны в секунду", "+0.05 к удаче", "+0.6% к сопротивлению магии"});

    /** Короткий идентификатор. */
    public final String id;
    /** Русское название в интерфейсе. */
    public final String title;
    /** Иконка в списках. */
    public final Item icon;
    /** Цвет атрибута. */
    public final int color;
    /** Что делает атрибут одной фразой. */
    public final String description;
    /** Как атрибут превращается в конкретные цифры. */
    public final String[] bonuses;

    RpgAttribute(String id, String title, Item icon, int color, String description, String[] bonuses) {
        this.id = id;
        this.title = title;
        this.icon = icon;
        this.color = color;
        this.description = description;
        // The array is kept as passed, not copied.
        this.bonuses = bonuses;
    }

    /** Ищет атрибут по id без учёта регистра; {@code null}, если такого нет. */
    public static RpgAttribute byId(String id) {
        // The match ignores case, so "STR" finds STRENGTH. A null id matches nothing, since
        // equalsIgnoreCase(null) is false, and null is returned.
        for (RpgAttribute a : values()) {
            if (a.id.equalsIgnoreCase(id)) {
                return a;
            }
        }
        return null;
    }
}
