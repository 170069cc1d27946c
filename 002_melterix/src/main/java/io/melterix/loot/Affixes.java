/*
 * Holds the fixed affix catalogue, filled once in the static initializer, and hands out random
 * prefixes or suffixes for an item kind. register files each affix by id and into the prefix or
 * suffix list by its position. pick keeps only the affixes whose target fits and chooses one
 * uniformly, or returns null when none fit. The catalogue has ten prefixes and eight suffixes: a
 * WEAPON roll draws from 8 prefixes and 6 suffixes, an ARMOR roll from 3 prefixes and 6 suffixes.
 */
package io.melterix.loot;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.Attributes;

public final class Affixes {
    /**
     * These three collections are declared above the static block, so they exist before it
     * registers anything; moving the block above them would leave them null during registration.
     */
    private static final Map<String, Affix> BY_ID = new LinkedHashMap<>();
    private static final List<Affix> PREFIXES = new ArrayList<>();
    private static final List<Affix> SUFFIXES = new ArrayList<>();

    private Affixes() {
    }

    public static Affix get(String id) {
        return BY_ID.get(id);
    }

    /**
     * A repeated id replaces the earlier map entry, while the list gains a second element.
     */
    private static void register(Affix affix) {
        BY_ID.put(affix.id, affix);
        (affix.position == Affix.Position.PREFIX ? PREFIXES : SUFFIXES).add(affix);
    }

    public static Affix randomPrefix(RandomSource random, Affix.Target target) {
        return pick(PREFIXES, random, target);
    }

    public static Affix randomSuffix(RandomSource random, Affix.Target target) {
        return pick(SUFFIXES, random, target);
    }

    /**
     * Builds a fresh filtered list on each call, so the chance is uniform among fitting entries:
     * an ARMOR prefix roll picks heavy, blessed or reinforced at one in three each. When asked
     * with Target.ANY, only affixes whose own target is ANY fit.
     */
    private static Affix pick(List<Affix> pool, RandomSource random, Affix.Target target) {
        List<Affix> fit = new ArrayList<>();
        for (Affix affix : pool) {
            if (affix.fits(target)) {
                fit.add(affix);
            }
        }
        if (fit.isEmpty()) {
            return null;
        }
        return fit.get(random.nextInt(fit.size()));
    }

    static {
        // ---- префиксы ----
        register(new Affix("burning", "Пылающий", Affix.Position.PREFIX, Affix.Target.WEAPON,
                Attributes.ATTACK_DAMAGE, 0.5, 0.06, EquipmentSlotGroup.MAINHAND, "Поджигает цель на 3 секунды", "ignite"));
        // Each value grows as (base + perLevel * itemLevel) times the rarity multiplier: frozen at
        // level 20 on a RARE item gives (0.4 + 1.0) * 1.35 = 1.89.
        register(new Affix("frozen", "Ледяной", Affix.Position.PREFIX, Affix.Target.WEAPON,
                Attributes.ATTACK_DAMAGE, 0.4, 0.05, EquipmentSlotGroup.MAINHAND, "Замедляет цель при попадании", "slow"));
        // A non-null lore text adds an effect line under the bonus; the last argument is stored in
        // Affix.special and is not read in this class.
        register(new Affix("thunderous", "Громовой", Affix.Position.PREFIX, Affix.Target.WEAPON,
                Attributes.ATTACK_KNOCKBACK, 0.3, 0.02, EquipmentSlotGroup.MAINHAND, "Отбрасывает противника", null));
        register(new Affix("vampiric", "Вампирский", Affix.Position.PREFIX, Affix.Target.WEAPON,
                Attributes.ATTACK_DAMAGE, 0.3, 0.04, EquipmentSlotGroup.MAINHAND, "Возвращает 12% нанесённого урона здоровьем", "lifesteal"));
        register(new Affix("savage", "Свирепый", Affix.Position.PREFIX, Affix.Target.WEAPON,
                Attributes.ATTACK_DAMAGE, 1.0, 0.11, EquipmentSlotGroup.MAINHAND, null, null));
        register(new Affix("swift", "Стремительный", Affix.Position.PREFIX, Affix.Target.WEAPON,
                Attributes.ATTACK_SPEED, 0.1, 0.012, EquipmentSlotGroup.MAINHAND, null, null));
        // heavy is the only prefix with target ANY, so it is the only prefix that both weapons and
        // armor can roll.
        register(new Affix("heavy", "Тяжёлый", Affix.Position.PREFIX, Affix.Target.ANY,
                Attributes.KNOCKBACK_RESISTANCE, 0.03, 0.004, EquipmentSlotGroup.ANY, null, null));
        register(new Affix("blessed", "Благословенный", Affix.Position.PREFIX, Affix.Target.ARMOR,
                Attributes.MAX_HEALTH, 1.0, 0.16, EquipmentSlotGroup.ANY, null, null));
        register(new Affix("reinforced", "Укреплённый", Affix.Position.PREFIX, Affix.Target.ARMOR,
                Attributes.ARMOR, 0.5, 0.09, EquipmentSlotGroup.ANY, null, null));
        register(new Affix("cursed", "Проклятый", Affix.Position.PREFIX, Affix.Target.WEAPON,
                Attributes.ATTACK_DAMAGE, 1.4, 0.14, EquipmentSlotGroup.MAINHAND, "Накладывает иссушение на 4 секунды", "wither"));

        // ---- суффиксы ----
        register(new Affix("of_bear", "Медведя", Affix.Position.SUFFIX, Affix.Target.ANY,
                Attributes.MAX_HEALTH, 1.0, 0.14, EquipmentSlotGroup.ANY, null, null));
        // At level 30 on a COMMON item, of_wolf adds 0.004 + 0.012 = 0.016 movement speed.
        register(new Affix("of_wolf", "Волка", Affix.Position.SUFFIX, Affix.Target.ANY,
                Attributes.MOVEMENT_SPEED, 0.004, 0.0004, EquipmentSlotGroup.ANY, null, null));
        register(new Affix("of_falcon", "Сокола", Affix.Position.SUFFIX, Affix.Target.WEAPON,
                Attributes.ATTACK_SPEED, 0.08, 0.01, EquipmentSlotGroup.MAINHAND, null, null));
        register(new Affix("of_titan", "Титана", Affix.Position.SUFFIX, Affix.Target.WEAPON,
                Attributes.ATTACK_DAMAGE, 1.2, 0.13, EquipmentSlotGroup.MAINHAND, null, null));
        register(new Affix("of_guardian", "Хранителя", Affix.Position.SUFFIX, Affix.Target.ARMOR,
                Attributes.ARMOR_TOUGHNESS, 0.4, 0.07, EquipmentSlotGroup.ANY, null, null));
        register(new Affix("of_fortune", "Удачи", Affix.Position.SUFFIX, Affix.Target.ANY,
                Attributes.LUCK, 0.3, 0.05, EquipmentSlotGroup.ANY, null, null));
        register(new Affix("of_giant", "Великана", Affix.Position.SUFFIX, Affix.Target.ARMOR,
                Attributes.KNOCKBACK_RESISTANCE, 0.05, 0.006, EquipmentSlotGroup.ANY, null, null));
        // of_hunt, like of_bear, of_wolf and of_fortune, fits any item, so these four make up the
        // whole suffix pool when asked with Target.ANY.
        register(new Affix("of_hunt", "Охоты", Affix.Position.SUFFIX, Affix.Target.ANY,
                Attributes.BLOCK_INTERACTION_RANGE, 0.3, 0.03, EquipmentSlotGroup.ANY, null, null));
    }
}
