/*
 * Builds the six class definitions once, in a static initializer, and keeps them in an
 * insertion-ordered map keyed by id, so all() lists them in the order they are registered below.
 * Lookups go through get, which colorOf and titleOf reuse to fall back to gray or a fixed title
 * when the id is null or unknown. The registry cannot grow after class loading, since register is
 * private and called only from the static block.
 */
package io.melterix.classes;

import io.melterix.RpgText;
import io.melterix.data.RpgAttribute;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.item.Items;

/**
 * The six playable classes, kept in registration order. Each supplies a body,
 * offence and magic matrix plus its ability ids.
 */
public final class Classes {

    /** Level at which a class can be chosen. */
    public static final int UNLOCK_LEVEL = 3;

    /**
     * LinkedHashMap preserves registration order for all(); registering the same id again would
     * replace the value but keep its first position.
     */
    private static final Map<String, RpgClass> BY_ID = new LinkedHashMap<>();

    static {
        // Each chain maps positional numbers onto named bonuses: for the warrior, body(6.0, 2.0,
        // 1.0, 0.10) sets health 6, armor 2, toughness 1 and knockback resist 0.10; offence(1.0,
        // 0.020, 0.0) sets damage 1, crit 0.020 and speed 0; magic(-20, 0.7, 0.8) sets mana -20
        // with 0.7 regen and 0.8 spell power multipliers.
        register(RpgClass.builder("warrior", "Воин", Items.IRON_SWORD, 0xE05A4A)
                .lore("Сталь и упрямство", "Мастер ближнего боя. Держит удар там, где остальные отступают, и разменивает собственную кровь на чужую.")
                .attributes(RpgAttribute.STRENGTH, RpgAttribute.ENDURANCE)
                .body(6.0, 2.0, 1.0, 0.10).offence(1.0, 0.020, 0.0).magic(-20, 0.7, 0.8)
                .abilities("charge", "whirlwind", "warcry", "unbreakable", "execute")
                .build());

        // Negative health and zero offence make the mage the frailest in melee, while magic(60,
        // 1.40, 1.35) gives the largest mana bonus and multipliers of the six.
        register(RpgClass.builder("mage", "Маг", Items.BLAZE_ROD, 0x5AA9FF)
                .lore("Знание как оружие", "Повелитель стихий. Хрупок в ближнем бою, но способен стереть отряд нежити одним заклинанием.")
                .attributes(RpgAttribute.INTELLECT, RpgAttribute.SPIRIT)
                .body(-2.0, 0, 0, 0).offence(0, 0, 0).magic(60, 1.40, 1.35)
                .abilities("firebolt", "frostnova", "chainlightning", "blink", "meteor")
                .build());

        register(RpgClass.builder("rogue", "Разбойник", Items.SPIDER_EYE, 0x8ED14F)
                .lore("Один удар — один труп", "Живёт скоростью и внезапностью. Бьёт из тени, уходит раньше, чем противник успевает развернуться.")
                .attributes(RpgAttribute.AGILITY, RpgAttribute.STRENGTH)
                .body(0, 0, 0, 0).offence(0.5, 0.100, 0.012).magic(0, 1.0, 0.9)
                .abilities("backstab", "poisonblade", "shadowstep", "vanish", "bladestorm")
                .build());

        register(RpgClass.builder("ranger", "Следопыт", Items.BOW, 0x4FC08D)
                .lore("Расстояние — лучшая броня", "Охотник дальнего боя. Метит слабые места, поднимает стрелы дождём и никогда не ходит один.")
                .attributes(RpgAttribute.AGILITY, RpgAttribute.SPIRIT)
                .body(2, 0, 0, 0).offence(0, 0.050, 0.008).magic(10, 1.10, 1.0)
                .abilities("piercing_shot", "arrow_rain", "hunters_mark", "wolf_call", "eagle_eye")
                .build());

        // Every body value here is the highest of the six, offset by a small speed penalty of
        // -0.0020.
        register(RpgClass.builder("paladin", "Паладин", Items.SHIELD, 0xFFC94A)
                .lore("Свет не отступает", "Латник со священными клятвами. Лечит союзников, жжёт нежить и умеет пережить то, что убивает остальных.")
                .attributes(RpgAttribute.ENDURANCE, RpgAttribute.SPIRIT)
                .body(8.0, 3.0, 2.0, 0.15).offence(0.5, 0, -0.0020).magic(30, 1.10, 1.10)
                .abilities("smite", "lay_on_hands", "aura_light", "divine_shield", "judgement")
                .build());

        register(RpgClass.builder("necromancer", "Некромант", Items.WITHER_SKELETON_SKULL, 0xB56BFF)
                .lore("Смерть — это ресурс", "Забирает жизнь у живых и отдаёт её себе. Поднимает павших, проклинает сильных, собирает жатву душ.")
                .attributes(RpgAttribute.INTELLECT, RpgAttribute.ENDURANCE)
                .body(2.0, 0, 0, 0).offence(0, 0, 0).magic(40, 1.20, 1.20)
                .abilities("drain_life", "raise_dead", "curse", "bone_wall", "soul_harvest")
                .build());
    }

    /**
     * Private constructor, so only the static lookups are used.
     */
    private Classes() {
    }

    public static RpgClass get(String id) {
        // A null id returns null without touching the map, and an unknown id also yields null, so
        // callers must check.
        return id == null ? null : BY_ID.get(id);
    }

    public static List<RpgClass> all() {
        // Returns an unmodifiable copy in registration order, so callers cannot change the
        // registry through it.
        return List.copyOf(BY_ID.values());
    }

    private static void register(RpgClass rpgClass) {
        BY_ID.put(rpgClass.id, rpgClass);
    }

    public static int colorOf(String classId) {
        RpgClass rpgClass = get(classId);
        return rpgClass == null ? RpgText.GRAY : rpgClass.color;
    }

    /**
     * Uses the same lookup as colorOf, with a fixed fallback title when no class matches.
     */
    public static String titleOf(String classId) {
        RpgClass rpgClass = get(classId);
        return rpgClass == null ? "Странник" : rpgClass.title;
    }
}
