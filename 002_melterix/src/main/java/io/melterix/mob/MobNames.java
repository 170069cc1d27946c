/*
 * Turns an entity type into a Russian display name by looking up the type's registry path in a
 * fixed table. A path not in the table is shown with its underscores as spaces and its first
 * letter capitalised. MobScaling uses of(Mob) to build the coloured names of levelled mobs, and
 * keyOf returns the same path the table is keyed by.
 */
package io.melterix.mob;

import static java.util.Map.entry;

import java.util.Map;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/** Russian display names for vanilla mobs. */
public final class MobNames {

    /**
     * The table is keyed by registry path alone, so a type from another namespace whose path is
     * zombie also gets Зомби. Map.ofEntries rejects duplicate keys, so a repeated id makes class
     * initialisation fail.
     */
    private static final Map<String, String> NAMES = Map.ofEntries(
            entry("zombie", "Зомби"),
            entry("husk", "Кадавр"),
            entry("drowned", "Утопленник"),
            entry("zombie_villager", "Зомби-житель"),
            entry("skeleton", "Скелет"),
            entry("stray", "Скиталец"),
            entry("bogged", "Трясинник"),
            entry("wither_skeleton", "Скелет-иссушитель"),
            entry("creeper", "Крипер"),
            entry("spider", "Паук"),
            entry("cave_spider", "Пещерный паук"),
            entry("enderman", "Эндермен"),
            entry("witch", "Ведьма"),
            entry("slime", "Слизень"),
            entry("magma_cube", "Магмовый куб"),
            entry("blaze", "Ифрит"),
            entry("ghast", "Гаст"),
            entry("piglin", "Пиглин"),
            entry("piglin_brute", "Пиглин-громила"),
            entry("hoglin", "Хоглин"),
            entry("zoglin", "Зоглин"),
            entry("zombified_piglin", "Зомби-пиглин"),
            entry("phantom", "Фантом"),
            entry("silverfish", "Чешуйница"),
            entry("endermite", "Эндермит"),
            entry("guardian", "Страж"),
            entry("elder_guardian", "Древний страж"),
            entry("shulker", "Шалкер"),
            entry("vex", "Досаждатель"),
            entry("evoker", "Заклинатель"),
            entry("vindicator", "Поборник"),
            entry("pillager", "Разбойник"),
            entry("ravager", "Опустошитель"),
            entry("illusioner", "Иллюзионист"),
            entry("warden", "Хранитель"),
            entry("breeze", "Вихрь"),
            entry("creaking", "Скрипун"),
            entry("wither", "Иссушитель"),
            entry("ender_dragon", "Дракон Края"),
            // Passive and neutral mobs.
            entry("wolf", "Волк"),
            entry("polar_bear", "Белый медведь"),
            entry("iron_golem", "Железный голем"),
            entry("villager", "Житель"),
            entry("bee", "Пчела"),
            entry("goat", "Коза"),
            entry("llama", "Лама"));

    private MobNames() {}

    public static String of(Entity entity) {
        return of(entity.getType());
    }

    public static String of(EntityType<?> type) {
        // getPath drops the namespace. For example, glow_squid is not in the table, so it comes
        // out as Glow squid.
        String id = EntityType.getKey(type).getPath();
        String known = NAMES.get(id);
        if (known != null) return known;
        // Fall back to a humanised form of the id: "some_mob" -> "Some mob".
        String spaced = id.replace('_', ' ');
        return Character.toUpperCase(spaced.charAt(0)) + spaced.substring(1);
    }

    /** Registry path of the entity's type, e.g. "zombie". */
    public static String keyOf(Entity entity) {
        // This is the same path that of uses for its lookup, so it can be compared directly with
        // the table's keys.
        return EntityType.getKey(entity.getType()).getPath();
    }
}
