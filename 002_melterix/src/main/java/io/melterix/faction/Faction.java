/*
 * Defines a fixed registry of four factions, built once in the static block and looked up by
 * string id. It also holds a reputation ladder that maps a raw reputation number to a named
 * standing and a trade discount. standing finds the highest step reached, nextStanding the first
 * step not yet reached, and discount keys off the title that standing returns.
 */
package io.melterix.faction;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/**
 * Фракция: идентификатор, название, описание, иконка, цвет и соперница
 * (или null). Здесь же лестница репутации и скидка по её уровню.
 */
public final class Faction {

    public static final String GUARD = "guard";
    public static final String SHADOWS = "shadows";
    public static final String MYSTICS = "mystics";
    public static final String TRADERS = "traders";

    /**
     * rival holds another faction's id, not an object: guard and shadows name each other, while
     * mystics and traders have null.
     */
    public final String id, title, description, rival;
    public final Item icon;
    public final int color;

    /**
     * Insertion order is kept, so all() lists guard, shadows, mystics, traders.
     */
    private static final Map<String, Faction> BY_ID = new LinkedHashMap<>();

    private Faction(String id, String title, String description, Item icon,
            int color, String rival) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.icon = icon;
        this.color = color;
        this.rival = rival;
    }

    static {
        BY_ID.put(GUARD, new Faction(GUARD, "Стража Колоса",
                "Орден латников, столетиями удерживающий печати. Верят в "
                        + "порядок и долг.",
                Items.SHIELD, 0xFFC94A, SHADOWS));
        BY_ID.put(SHADOWS, new Faction(SHADOWS, "Гильдия Теней",
                "Воры, лазутчики и те, кто считает, что печати давно пора "
                        + "продать.",
                Items.SPIDER_EYE, 0x8ED14F, GUARD));
        BY_ID.put(MYSTICS, new Faction(MYSTICS, "Круг Мистиков",
                "Исследователи древней магии. Хотят понять Колоса, а не "
                        + "удержать его.",
                Items.ENCHANTED_BOOK, 0xB56BFF, null));
        BY_ID.put(TRADERS, new Faction(TRADERS, "Вольные Торговцы",
                "Караванщики и скупщики. Дружба с ними — это скидки и "
                        + "редкий товар.",
                Items.EMERALD, 0x4FC08D, null));
    }

    public static Faction get(String id) {
        return id == null ? null : BY_ID.get(id);
    }

    public static List<Faction> all() {
        // Returns an unmodifiable copy, so callers cannot change the registry through it.
        return List.copyOf(BY_ID.values());
    }

    // --- лестница репутации --------------------------------------------

    public record Standing(String title, int color, int min) {
    }

    /**
     * Entries must stay sorted by ascending min, since both lookups depend on it; the first min is
     * Integer.MIN_VALUE, so every reputation reaches at least the bottom step.
     */
    private static final Standing[] LADDER = {
            new Standing("Враждебный", 0xFF4D6D, Integer.MIN_VALUE),
            new Standing("Недоверчивый", 0xFF9A3C, -199),
            new Standing("Нейтральный", 0x9AA6B2, 0),
            new Standing("Дружелюбный", 0x6BE86B, 250),
            new Standing("Уважаемый", 0x5AA9FF, 750),
            new Standing("Почитаемый", 0xB56BFF, 1800),
            new Standing("Легенда", 0xFFC94A, 4000)
    };

    public static Standing standing(int rep) {
        // Keeps the last step whose min is reached: rep 800 passes 0, 250 and 750, giving
        // Уважаемый, while -200 misses -199 and stays Враждебный.
        Standing best = LADDER[0];
        for (Standing s : LADDER)
            if (rep >= s.min)
                best = s;
        return best;
    }

    /** Следующий уровень выше, или null, если уже предел. */
    public static Standing nextStanding(int rep) {
        // Returns the first step above rep, e.g. 800 gives the 1800 step; at 4000 or more nothing
        // is left, so null.
        for (Standing s : LADDER)
            if (rep < s.min)
                return s;
        return null;
    }

    /** Скидка по уровню репутации: 0% … 25%. */
    public static double discount(int rep) {
        // Matches on the title string, so these labels must equal the ladder titles exactly; any
        // other title, including the three lower steps, gives 0. Rep 1000 is Уважаемый, so 10%.
        return switch (standing(rep).title) {
            case "Дружелюбный" -> 0.05;
            case "Уважаемый" -> 0.10;
            case "Почитаемый" -> 0.17;
            case "Легенда" -> 0.25;
            default -> 0.0;
        };
    }
}
