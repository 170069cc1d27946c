/*
 * Builds a fixed catalogue of quest definitions once, when the class is first initialized, and
 * answers lookups over it. The static block makes each quest through Quest.builder, chaining
 * summary, levels, npc, icon, one or more stage calls holding Objective factory results, and a
 * reward. It then passes the built Quest to register, which stores it in a LinkedHashMap under its
 * id. Lookup by id, lookup by giver and the full list all read that one map, so they see quests in
 * the order the block registered them: the seven-step main chain, then the side, faction and
 * repeatable quests.
 */
package io.melterix.quest;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.item.Items;

/**
 * Registry of all quests, keyed by id and kept in registration order.
 */
public final class Quests {
    /**
     * The private constructor leaves the class usable only through its static members; no instance
     * state exists.
     */
    private Quests() {}

    // ---- MAIN QUEST — "The Voice Under the Stone" (7 steps) ----
    public static final String MAIN_1 = "main_voice_under_stone";
    /**
     * These ids, together with MAIN_1 above, serve both as registry keys and as the arguments of
     * the requires and unlocks calls below. Changing one string therefore moves the key and every
     * link that names it at once, while a typo in a literal elsewhere would not be caught.
     */
    public static final String MAIN_2 = "main_seal_shards";
    public static final String MAIN_3 = "main_shadows_below";
    public static final String MAIN_4 = "main_choosing_sides";
    public static final String MAIN_5 = "main_ashen_gate";
    public static final String MAIN_6 = "main_frost_jarl";
    public static final String MAIN_7 = "main_awakening";

    /**
     * Static initializers run top to bottom, so this field has to stay above the static block.
     * register reads it, and a declaration placed after the block would still be null while the
     * block runs. LinkedHashMap keeps insertion order, which is the order all and byGiver report.
     */
    private static final Map<String, Quest> BY_ID = new LinkedHashMap<>();

    /**
     * Returns null both for a null id and for an id that was never registered, so callers cannot
     * tell the two cases apart and have to null-check the result.
     */
    public static Quest get(String id) { return id == null ? null : BY_ID.get(id); }
    /**
     * List.copyOf returns an unmodifiable snapshot, so callers cannot add or remove quests through
     * it. It throws on null elements, but none can be stored, because register reads quest.id
     * before calling put.
     */
    public static List<Quest> all() { return List.copyOf(BY_ID.values()); }

    /** Quests whose giver NPC is this id. */
    public static List<Quest> byGiver(String npcId) {
        // Scans every registered quest, so the cost grows with their count, and collects matches
        // into a new mutable list in registration order. An id that no quest matches gives an
        // empty list, not null.
        List<Quest> out = new ArrayList<>();
        // equals is called on the argument, so a null npcId throws NullPointerException, while a
        // quest whose giverNpc is null simply never matches.
        for (Quest q : BY_ID.values()) if (npcId.equals(q.giverNpc)) out.add(q);
        return out;
    }

    static {
        // =====================================================================
        // MAIN — "The Voice Under the Stone"
        // Each step requires the previous one and unlocks the next.
        // =====================================================================

        register(Quest.builder(MAIN_1, "Голос под камнем", Quest.Kind.MAIN)
                .summary("Хранитель Вигред слышит по ночам гул из-под земли. Мертвецы поднимаются сами "
                        + "собой — а это верный знак, что печать ослабла.")
                .levels(1, 1).npc("vigred", "vigred").icon(Items.SKELETON_SKULL)
                .stage("Упокоить нежить, что бродит вокруг поселения.",
                        "Ищите зомби и скелетов ночью рядом со спавном.",
                        Objective.kill("undead", "zombie", 8, "Упокоить зомби"),
                        Objective.kill("bones", "skeleton", 6, "Упокоить скелетов"))
                .stage("Вернуться к Вигреду с докладом.",
                        "Хранитель Вигред ждёт у камня печати.",
                        Objective.talk("report", "vigred", "Доложить Вигреду"))
                .reward(Quest.Rewards.of().xp(220).shards(25)
                        .reputation("guard", 60)
                        .gear(Items.IRON_SWORD, 4, "UNCOMMON", "Клинок дозорного")
                        .item(Items.COOKED_BEEF, 16)
                        .unlocks(MAIN_2)
                        .build())
                .build());

        // MAIN_1 makes no requires call, so it starts the chain. From here on, each main quest
        // names its predecessor in requires, and that predecessor names it in its own reward's
        // unlocks. Inserting a step therefore means editing both the requires of the new neighbour
        // and the unlocks of the previous one.
        register(Quest.builder(MAIN_2, "Осколки печати", Quest.Kind.MAIN)
                .requires(MAIN_1)
                .summary("Архивариус Сольвейг утверждает: печать состояла из семи рун. Часть рассыпалась в прах, "
                        + "часть растащили твари. Нужны образцы.")
                .levels(5, 3).npc("solveig", "solveig").icon(Items.AMETHYST_SHARD)
                .stage("Собрать материал для Сольвейг.",
                        "Кости выпадают из скелетов, гниль — из зомби.",
                        Objective.collect("bone", "bone", 12, "Собрать кости"),
                        Objective.collect("flesh", "rotten_flesh", 10, "Собрать гнилую плоть"))
                .stage("Проверить догадку в бою: рунная пыль отзывается на смерть пауков.",
                        "Пауки водятся в пещерах и на поверхности ночью.",
                        Objective.kill("spiders", "spider", 10, "Убить пауков"))
                .stage("Принести всё Сольвейг.",
                        "Архивариус Сольвейг сидит за столом с картами.",
                        Objective.talk("deliver", "solveig", "Отдать образцы Сольвейг"))
                .reward(Quest.Rewards.of().xp(420).shards(45)
                        .reputation("mystics", 80)
                        .gear(Items.LEATHER_CHESTPLATE, 7, "RARE", "Мантия послушника")
                        .unlocks(MAIN_3)
                        .build())
                .build());

        // killUnderground takes no mob argument, unlike kill, so only the objective id, count and
        // label are passed. The depth rule appears only in the stage hint text, not in any value
        // this file supplies. killElite likewise takes a count but no mob type.
        register(Quest.builder(MAIN_3, "Тени под городом", Quest.Kind.MAIN)
                .requires(MAIN_2)
                .summary("Карн Молчаливый знает больше, чем говорит. По его словам, под поселением есть ходы, "
                        + "и оттуда лезет что-то новое.")
                .levels(9, 6).npc("karn", "karn").icon(Items.SOUL_LANTERN)
                .stage("Спуститься под землю и вычистить туннели.",
                        "Считаются только враги, убитые ниже 30 блоков по высоте.",
                        Objective.killUnderground("depths", 15, "Убить врагов под землёй"))
                .stage("Найти и убить то, что там командует.",
                        "Элитные враги светятся и носят метку ⚔ в имени.",
                        Objective.killElite("elite", 1, "Убить элитного врага"))
                .stage("Рассказать Карну об увиденном.",
                        "Карн ждёт в тени у стены.",
                        Objective.talk("tell", "karn", "Поговорить с Карном"))
                .reward(Quest.Rewards.of().xp(780).shards(70)
                        .reputation("shadows", 90)
                        .gear(Items.IRON_LEGGINGS, 11, "RARE", "Поножи скрытника")
                        .unlocks(MAIN_4)
                        .build())
                .build());

        // This is the only main quest whose reward has no reputation entry and whose only stage
        // has a single talk objective. Its talk target is story_choice, not one of the NPC ids
        // passed to npc elsewhere in this file.
        register(Quest.builder(MAIN_4, "Выбор стороны", Quest.Kind.MAIN)
                .requires(MAIN_3)
                .summary("В туннелях нашёлся целый осколок печати. Стража требует сдать его. Гильдия предлагает "
                        + "вдвое больше, чем стоит ваша совесть.")
                .levels(13, 10).npc("vigred", "vigred").icon(Items.ENDER_EYE)
                .stage("Решить, кому достанется осколок.",
                        "Поговорите с Вигредом или с Карном — решение необратимо.",
                        Objective.talk("decide", "story_choice", "Принять решение"))
                .reward(Quest.Rewards.of().xp(1100).shards(120)
                        .gear(Items.DIAMOND_SWORD, 15, "EPIC", "Осколок клятвы")
                        .unlocks(MAIN_5)
                        .build())
                .build());

        // killIn takes a place name, here nether, where kill takes a mob id. The collect ids, such
        // as blaze_rod here, follow the same lowercase form as the kill targets zombie or spider.
        register(Quest.builder(MAIN_5, "Пепельные врата", Quest.Kind.MAIN)
                .requires(MAIN_4)
                .summary("Вторая печать держится на огне. Значит, идти придётся туда, где огонь никогда не гаснет.")
                .levels(18, 14).npc("solveig", "solveig").icon(Items.BLAZE_POWDER)
                .stage("Пройти в Нижний мир и выжить.",
                        "Считаются враги, убитые в Нижнем мире.",
                        Objective.killIn("nether_kills", "nether", 14, "Убить врагов в Нижнем мире"))
                .stage("Добыть огненные стержни для повторного розжига печати.",
                        "Ифриты водятся в крепостях Нижнего мира.",
                        Objective.collect("rods", "blaze_rod", 6, "Собрать огненные стержни"))
                .stage("Вернуться к Сольвейг.",
                        "Архивариус ждёт результата.",
                        Objective.talk("back", "solveig", "Вернуться к Сольвейг"))
                .reward(Quest.Rewards.of().xp(1900).shards(180)
                        .reputation("mystics", 150)
                        .gear(Items.DIAMOND_CHESTPLATE, 20, "EPIC", "Нагрудник пепельного дозора")
                        .unlocks(MAIN_6)
                        .build())
                .build());

        // The reachLevel target of 20 equals the second argument of levels(24, 20), just as 28
        // equals the second argument of levels(32, 28) in MAIN_7. Changing one without the other
        // makes the stage hint and the level pair disagree. boss takes an objective id, a boss id
        // and a label but no count, unlike the kill and collect factories.
        register(Quest.builder(MAIN_6, "Ледяной Ярл", Quest.Kind.MAIN)
                .requires(MAIN_5)
                .summary("Третью печать стережёт то, что когда-то было человеком. Ярл не отдаст её живым — "
                        + "придётся забрать.")
                .levels(24, 20).npc("vigred", "vigred").icon(Items.BLUE_ICE)
                .stage("Подготовиться: Ярл не выйдет к слабому противнику.",
                        "Достигните 20 уровня персонажа.",
                        Objective.reachLevel("level", 20, "Достичь 20 уровня"))
                .stage("Призвать и одолеть Ледяного Ярла.",
                        "Алтарь призыва: /rpg boss frost_jarl рядом с алтарём.",
                        Objective.boss("kill_jarl", "frost_jarl", "Победить Ледяного Ярла"))
                .reward(Quest.Rewards.of().xp(3600).shards(320)
                        .reputation("guard", 200)
                        .gear(Items.NETHERITE_AXE, 26, "LEGENDARY", "Хладорез")
                        .unlocks(MAIN_7)
                        .build())
                .build());

        // This is the last link of the chain: its reward makes no unlocks call. It is also the
        // only main quest that mixes two factory kinds, reachLevel and killElite, in one stage.
        // Its reward adds both gear and a plain item, as MAIN_1 does.
        register(Quest.builder(MAIN_7, "Пробуждение Колоса", Quest.Kind.MAIN)
                .requires(MAIN_6)
                .summary("Печати больше нет. Титан открывает глаза, и весь мир слышит это. "
                        + "Осталось только одно — встретить его.")
                .levels(32, 28).npc("solveig", "solveig").icon(Items.NETHER_STAR)
                .stage("Собрать силы перед последней битвой.",
                        "Достигните 28 уровня и приготовьте лучшее снаряжение.",
                        Objective.reachLevel("level", 28, "Достичь 28 уровня"),
                        Objective.killElite("elites", 10, "Убить элитных врагов"))
                .stage("Встретить Колоса.",
                        "Призыв: /rpg boss kolos. Лучше не в одиночку.",
                        Objective.boss("kill_kolos", "kolos", "Победить Колоса"))
                .reward(Quest.Rewards.of().xp(9000).shards(1000)
                        .reputation("guard", 400)
                        .gear(Items.NETHERITE_SWORD, 40, "MYTHIC", "Клятва Колоса")
                        .item(Items.NETHER_STAR, 1)
                        .build())
                .build());

        // =====================================================================
        // SIDE QUESTS
        // =====================================================================

        register(Quest.builder("side_wolves", "Волчья напасть", Quest.Kind.SIDE)
                .summary("Караваны Брегги теряют лошадей. Виноваты не только волки, но начать она предлагает с них.")
                .levels(3, 1).npc("bregga", "bregga").icon(Items.BONE)
                .stage("Проредить хищников вокруг торговых троп.",
                        "Волки и пауки на поверхности.",
                        Objective.kill("wolves", "wolf", 6, "Убить волков"),
                        Objective.kill("spiders", "spider", 8, "Убить пауков"))
                .reward(Quest.Rewards.of().xp(180).shards(30)
                        .reputation("traders", 70).item(Items.EMERALD, 8).build())
                .build());

        // None of the quests registered after the main chain calls requires or unlocks. As far as
        // this file shows, they are independent of the chain and of each other, and only the
        // levels pair and the npc call tie them to progress and to a giver.
        register(Quest.builder("side_alchemy", "Пропавший реагент", Quest.Kind.SIDE)
                .summary("Мирра Пепельная варит что-то, о чём предпочитает не рассказывать. Ей нужны глаза пауков, "
                        + "и побольше.")
                .levels(6, 3).npc("mirra", "mirra").icon(Items.SPIDER_EYE)
                .stage("Добыть реагенты.",
                        "Паучьи глаза выпадают из пауков.",
                        Objective.collect("eyes", "spider_eye", 10, "Собрать паучьи глаза"),
                        Objective.collect("gunpowder", "gunpowder", 8, "Собрать порох"))
                .reward(Quest.Rewards.of().xp(320).shards(40)
                        .reputation("mystics", 60).item(Items.EXPERIENCE_BOTTLE, 12).build())
                .build());

        // Objective ids are distinct within each quest in this file, but the same id recurs across
        // quests. Examples are spiders in MAIN_2 and side_wolves, level in MAIN_6 and MAIN_7,
        // elites in several quests, and any in side_field_notes and repeat_hunt.
        register(Quest.builder("side_forge", "Металл для клинка", Quest.Kind.SIDE)
                .summary("Кузнец Торвальд возьмётся выковать что-то приличное, если принести материал. "
                        + "Своего у него, разумеется, нет.")
                .levels(8, 5).npc("torvald", "torvald").icon(Items.IRON_INGOT)
                .stage("Принести металл.",
                        "Железо добывается в пещерах.",
                        Objective.collect("iron", "iron_ingot", 16, "Принести железные слитки"),
                        Objective.collect("coal", "coal", 24, "Принести уголь"))
                .reward(Quest.Rewards.of().xp(400).shards(55)
                        .reputation("traders", 80)
                        .gear(Items.IRON_HELMET, 9, "RARE", "Шлем горна").build())
                .build());

        // cast takes a target string in the same position as kill, and here it is the wildcard
        // "*", the same value kill receives in side_field_notes and repeat_hunt. The reward gives
        // an item but no gear.
        register(Quest.builder("side_training", "Испытание силы", Quest.Kind.SIDE)
                .summary("Мирра считает, что заклинание, которым не пользуются, забывается. "
                        + "Она предлагает проверить это на практике.")
                .levels(7, 4).npc("mirra", "mirra").icon(Items.ENCHANTED_BOOK)
                .stage("Применять способности в бою.",
                        "Приседание + клавиша смены рук (F) — быстрый каст.",
                        Objective.cast("casts", "*", 25, "Применить способности"))
                .reward(Quest.Rewards.of().xp(450).shards(50)
                        .reputation("mystics", 70)
                        .item(Items.ENCHANTED_GOLDEN_APPLE, 1).build())
                .build());

        // =====================================================================
        // HIGHER-LEVEL SIDE QUESTS
        // =====================================================================

        register(Quest.builder("side_depths", "Что-то в глубине", Quest.Kind.SIDE)
                .summary("Карн платит за головы элитных тварей. Зачем они ему — вопрос, который лучше не задавать.")
                .levels(14, 10).npc("karn", "karn").icon(Items.ECHO_SHARD)
                .stage("Выследить элиту.",
                        "Элитные враги светятся и помечены ⚔.",
                        Objective.killElite("elites", 5, "Убить элитных врагов"))
                .reward(Quest.Rewards.of().xp(900).shards(110)
                        .reputation("shadows", 120)
                        .gear(Items.DIAMOND_BOOTS, 16, "EPIC", "Поступь без эха").build())
                .build());

        // In most registrations the second levels argument is lower than the first, here 10 and 5.
        // The two are equal only in MAIN_1 and repeat_hunt, both levels(1, 1). No registration has
        // the second value above the first.
        register(Quest.builder("side_field_notes", "Полевые заметки", Quest.Kind.SIDE)
                .summary("Сольвейг составляет бестиарий и предлагает вам стать его соавтором. "
                        + "Полевая часть работы — на вас.")
                .levels(10, 5).npc("solveig", "solveig").icon(Items.WRITABLE_BOOK)
                .stage("Собрать наблюдения в бою.",
                        "Подойдёт любой враждебный противник.",
                        Objective.kill("any", "*", 40, "Убить врагов"))
                .reward(Quest.Rewards.of().xp(600).shards(60)
                        .reputation("mystics", 90).item(Items.BOOK, 3).build())
                .build());

        // =====================================================================
        // FACTION QUESTS
        // =====================================================================

        register(Quest.builder("faction_guard_1", "Долг Стражи", Quest.Kind.FACTION)
                .summary("Стража не спрашивает, устали ли вы. Стража спрашивает, сколько тварей вы упокоили сегодня.")
                .levels(12, 8).npc("vigred", "vigred").faction("guard").icon(Items.SHIELD)
                .stage("Держать периметр.",
                        "Нежить: зомби, скелеты, утопленники.",
                        Objective.kill("zombies", "zombie", 20, "Упокоить зомби"),
                        Objective.kill("skeletons", "skeleton", 20, "Упокоить скелетов"))
                .reward(Quest.Rewards.of().xp(850).shards(90)
                        .reputation("guard", 220)
                        .gear(Items.IRON_CHESTPLATE, 13, "RARE", "Нагрудник присяги").build())
                .build());

        // Only the two faction quests call faction, and in both the faction string matches the
        // reputation key in their reward: guard for faction_guard_1 and shadows here. The
        // reputation keys used anywhere in this file are guard, mystics, shadows and traders.
        register(Quest.builder("faction_shadows_1", "Тихая работа", Quest.Kind.FACTION)
                .summary("Карн не объясняет, зачем ему столько пороха и жемчуга. Он объясняет только, сколько заплатит.")
                .levels(12, 8).npc("karn", "karn").faction("shadows").icon(Items.ENDER_PEARL)
                .stage("Достать товар, не задавая вопросов.",
                        "Жемчуг Края — из эндерменов, порох — из крипперов.",
                        Objective.collect("pearls", "ender_pearl", 6, "Достать жемчуг Края"),
                        Objective.collect("powder", "gunpowder", 16, "Достать порох"))
                .reward(Quest.Rewards.of().xp(850).shards(140)
                        .reputation("shadows", 220)
                        .gear(Items.DIAMOND_HELMET, 13, "EPIC", "Капюшон безмолвия").build())
                .build());

        // =====================================================================
        // REPEATABLE QUESTS
        // =====================================================================

        register(Quest.builder("repeat_hunt", "Охотничий контракт", Quest.Kind.REPEATABLE)
                .summary("Брегга всегда найдёт, кого нужно убрать с дороги каравана. Контракт можно брать снова и снова.")
                .levels(1, 1).npc("bregga", "bregga").icon(Items.PAPER)
                .stage("Выполнить контракт.",
                        "Любые враждебные существа.",
                        Objective.kill("any", "*", 25, "Убить врагов"))
                .reward(Quest.Rewards.of().xp(300).shards(40)
                        .reputation("traders", 30).item(Items.EMERALD, 5).build())
                .build());

        // This quest's reward carries xp, shards and reputation but neither gear nor an item. Its
        // icon, AMETHYST_SHARD, is also used by MAIN_2, so icons are not unique per quest. Its
        // collect id, amethyst_shard, is in the same form as the other collect targets.
        register(Quest.builder("repeat_relics", "Сбор реликвий", Quest.Kind.REPEATABLE)
                .summary("Сольвейг скупает всё, что старше её самой. Реликвии выпадают из элитных врагов чаще всего.")
                .levels(10, 8).npc("solveig", "solveig").icon(Items.AMETHYST_SHARD)
                .stage("Принести добычу.",
                        "Элитные враги и глубокие пещеры.",
                        Objective.killElite("elites", 3, "Убить элитных врагов"),
                        Objective.collect("amethyst", "amethyst_shard", 6, "Принести аметистовые осколки"))
                .reward(Quest.Rewards.of().xp(700).shards(85).reputation("mystics", 40).build())
                .build());
    }

    /**
     * put does not check for an existing key. Registering a second quest under an id already
     * present would replace the first one for get, all and byGiver, yet keep the earlier position
     * in the iteration order. Nothing in this class reports that case.
     */
    private static void register(Quest quest) {
        BY_ID.put(quest.id, quest);
    }
}
