/*
 * Keeps a fixed table of NPC definitions keyed by string id. A static initializer fills the table
 * once when the class loads, and the lookup methods only read it after that. Each definition
 * bundles display text, a base Minecraft entity type, a faction key, a packed color, a merchant
 * flag and short lines of speech. Lookups return null for an unknown or null id, and nameOf turns
 * that null into a fallback label.
 */
package io.melterix.npc;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;

/** Реестр NPC мира Колоса — имена, титулы, фракции, описания и реплики.
 *  Каждому назначен базовый моб Майнкрафта. */
public final class Npcs {

    /** id NPC — строковые константы. */
    public static final String VIGRED   = "vigred";
    public static final String SOLVEIG  = "solveig";
    public static final String KARN     = "karn";
    public static final String BREGGA   = "bregga";
    public static final String MIRRA    = "mirra";
    public static final String TORVALD  = "torvald";

    /** Анкета одного NPC. */
    public static final class NpcDef {
        public final String id;           // стабильный идентификатор ("vigred")
        public final String name;         // отображаемое имя ("Хранитель Вигред")
        public final String title;        // короткий титул
        public final EntityType<?> entityType; // базовый моб Майнкрафта, который несёт NPC
        public final String factionId;    // фракция
        /**
         * Packed as 0xRRGGBB with no alpha byte, so 0xFFC94A has red FF, green C9 and blue 4A.
         */
        public final int color;           // цвет (RGB)
        public final boolean merchant;    // торговец ли
        public final String about;        // краткое описание персонажа
        /** Короткие реплики NPC. */
        public final String[] smallTalk;

        /**
         * Stores every argument as given, with no null checks. The smallTalk array reference is
         * kept, not copied, so its elements can still change even though the field is final.
         */
        public NpcDef(String id, String name, String title, EntityType<?> entityType,
                      String factionId, int color, boolean merchant,
                      String about, String[] smallTalk) {
            this.id = id;
            this.name = name;
            this.title = title;
            this.entityType = entityType;
            this.factionId = factionId;
            this.color = color;
            this.merchant = merchant;
            this.about = about;
            this.smallTalk = smallTalk;
        }
    }

    /**
     * LinkedHashMap keeps insertion order, which all() relies on. The map is not synchronized, but
     * it is written only during class initialization, which the JVM completes before any other
     * thread can use the class.
     */
    private static final Map<String, NpcDef> BY_ID = new LinkedHashMap<>();
    static {
        // The order of these register calls decides the order that all() returns. Some NPCs share
        // a faction key and color: SOLVEIG and MIRRA both use "mystics", and BREGGA and TORVALD
        // both use "traders". Code grouping NPCs by faction must expect several entries per key.
        register(new NpcDef(VIGRED,
            "Хранитель Вигред", "Стража Колоса",
            EntityTypes.VILLAGER, "guard", 0xFFC94A,
            false,
            "Седой латник, который сторожит камень печати дольше, чем стоит "
              + "поселение. Говорит мало и всегда по делу.",
            new String[]{
                "Стой. Слышишь? Земля гудит. Она не гудела так триста лет.",
                "Печать держится на честном слове и на моём упрямстве.",
                "Если ты пришёл за славой — иди мимо. Здесь платят только усталостью."
            }));

        register(new NpcDef(SOLVEIG,
            "Архивариус Сольвейг", "Круг Мистиков",
            EntityTypes.VILLAGER, "mystics", 0xB56BFF,
            false,
            "Женщина, зарывшаяся в карты и черновики. Знает про Колоса больше, "
              + "чем считает нужным рассказывать.",
            new String[]{
                "Не трогай левую стопку. Там всё в правильном беспорядке.",
                "Колос — не чудовище. Чудовищем его сделали те, кто его запер.",
                "Каждая руна печати — это чей-то договор. И все они истекли."
            }));

        register(new NpcDef(KARN,
            "Карн Молчаливый", "Гильдия Теней",
            EntityTypes.WANDERING_TRADER, "shadows", 0x8ED14F,
            false,
            "Человек без прошлого и с очень конкретным настоящим. Платит вперёд, "
              + "вопросов не любит.",
            new String[]{
                "Тише. У стен тут не уши — у стен тут счета.",
                "Стража охраняет печать. Мы охраняем возможность.",
                "Я не спрашиваю, откуда товар. И ты не спрашивай, куда он."
            }));

        register(new NpcDef(BREGGA,
            "Брегга Златорукая", "Вольные Торговцы",
            EntityTypes.VILLAGER, "traders", 0x4FC08D,
            true,
            "Караванщица, у которой всегда есть работа и почти всегда есть товар.",
            new String[]{
                "Живой? Отлично. Живые покупают чаще мёртвых.",
                "У меня контракт, у тебя меч. Дальше сам догадаешься.",
                "Дорогу до северных руин я бы тебе не советовала. Но и не отговариваю."
            }));

        register(new NpcDef(MIRRA,
            "Мирра Пепельная", "Круг Мистиков",
            EntityTypes.WITCH, "mystics", 0xB56BFF,
            false,
            "Алхимик и наставница. Учит заклинаниям тех, кто готов за них платить "
              + "временем и ингредиентами.",
            new String[]{
                "Магия — это привычка. Заклинание, которым не пользуются, забывается.",
                "Не нюхай синий котёл. Просто поверь мне.",
                "Хочешь силы — принеси реагенты. Хочешь понимания — принеси терпение."
            }));

        register(new NpcDef(TORVALD,
            "Кузнец Торвальд", "Вольные Торговцы",
            EntityTypes.VILLAGER, "traders", 0x4FC08D,
            true,
            "Кузнец с руками как наковальни. Умеет улучшать снаряжение — за осколки, "
              + "разумеется.",
            new String[]{
                "Металл не врёт. Врут те, кто им торгует.",
                "Принеси руду — сделаю клинок. Принеси осколки — сделаю чудо.",
                "Твоя броня скрипит. Это она жалуется на хозяина."
            }));
    }

    /**
     * Blocks instantiation, because the class exposes only static members.
     */
    private Npcs() {}

    /**
     * Returns null both for a null id and for an id that was never registered. Keys are
     * case-sensitive, so get("VIGRED") returns null, while get(VIGRED) finds the entry.
     */
    public static NpcDef get(String id) {
        return id == null ? null : BY_ID.get(id);
    }

    /**
     * List.copyOf builds an unmodifiable snapshot in registration order, so adding to or removing
     * from the result throws UnsupportedOperationException. The NpcDef objects inside the list are
     * the same instances held in the map.
     */
    public static List<NpcDef> all() { return List.copyOf(BY_ID.values()); }

    /** Отображаемое имя NPC или «неизвестный». */
    public static String nameOf(String id) {
        // Uses get, so a null id and an unknown id behave alike. For example, nameOf(null) and
        // nameOf("nobody") both return "неизвестный".
        NpcDef d = get(id);
        return d == null ? "неизвестный" : d.name;
    }

    /**
     * Keys the entry by d.id. Registering a second definition with the same id replaces the first
     * but keeps the first one's position in iteration order.
     */
    private static void register(NpcDef d) { BY_ID.put(d.id, d); }
}
