package io.melterix.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Весь прогресс игрока: уровень, очки, выученные способности, панель,
 * активные квесты, связи с фракциями, бестиарий, флаги и экономика.
 *
 * Профиль хранится как JSON-файл, его читает и пишет {@link ProfileStore}.
 */
public class PlayerProfile {

    /** Сколько слотов на панели приёмов. */
    public static final int ABILITY_SLOTS = 4;

    /** UUID игрока, строкой — так он пишется в JSON. */
    public String uuid;
    /** Последнее известное имя. */
    public String name;

    // --- персонаж ---
    public int level = 1;
    public long xp;
    /** id класса. */
    public String clazz;
    public Map<String, Integer> attributes = new LinkedHashMap<>();
    /** Незатраченные очки атрибутов. */
    public int unspentPoints;
    /** Сколько раз сбрасывали атрибуты. */
    public int respecCount;

    // --- мана ---
    /** Текущий запас маны. */
    public double mana;

    // --- способности и панель ---
    /** id приёма -> ранг, если приём выучен. */
    public Map<String, Integer> abilityRanks = new LinkedHashMap<>();
    /** Панель на {@link #ABILITY_SLOTS} слотов; {@code null} в слоте — пусто. */
    public List<String> abilityBar = new ArrayList<>();
    /** Выбранный слот панели. */
    public int selectedSlot;

    // --- квесты ---
    public Map<String, QuestProgress> activeQuests = new LinkedHashMap<>();
    public Set<String> completedQuests = new HashSet<>();
    /** id отслеживаемого квеста. */
    public String trackedQuest;

    // --- мир ---
    /** Отношения с фракциями: id фракции -> репутация (может быть отрицательной). */
    public Map<String, Integer> reputation = new LinkedHashMap<>();
    /** Бестиарий: id моба -> число убийств. */
    public Map<String, Integer> bestiary = new LinkedHashMap<>();
    public Set<String> discovered = new HashSet<>();

    /** Произвольные флаги: ключ -> число; 0 означает «не задан». */
    public Map<String, Integer> flags = new LinkedHashMap<>();

    // --- экономика и прочее ---
    public long soulShards;
    public int deaths;
    /** Сколько боссов убито суммарно. */
    public long bossKills;

    /** Когда профиль последний раз сохранялся, мс unix-времени. */
    public long lastSeen;

    /** Для Gson. */
    public PlayerProfile() {
    }

    /**
     * Every attribute starts at 1 and the bar is padded with nulls to ABILITY_SLOTS entries, so
     * setSlot can call set on any index from 0 to 3 without going out of range.
     */
    public PlayerProfile(UUID uuid, String name) {
        this.uuid = uuid.toString();
        this.name = name;
        for (RpgAttribute a : RpgAttribute.values()) {
            attributes.put(a.id, 1);
        }
        while (abilityBar.size() < ABILITY_SLOTS) {
            abilityBar.add(null);
        }
    }

    /**
     * Дозаполняет поля, которых нет в сохранении старого образца: у игроков
     * со старыми файлами такие поля приходят как {@code null}, а не как
     * «значение по умолчанию».
     */
    public void normalize() {
        if (attributes == null) {
            attributes = new LinkedHashMap<>();
        }
        // putIfAbsent keeps stored values and only adds missing attributes at 1, so an attribute
        // added to the enum later also appears in old profiles.
        for (RpgAttribute a : RpgAttribute.values()) {
            attributes.putIfAbsent(a.id, 1);
        }
        if (abilityRanks == null) {
            abilityRanks = new LinkedHashMap<>();
        }
        if (abilityBar == null) {
            abilityBar = new ArrayList<>();
        }
        // Pad, then trim, so the bar always holds exactly ABILITY_SLOTS entries. For example, a
        // saved bar of 6 loses its last two slots.
        while (abilityBar.size() < ABILITY_SLOTS) {
            abilityBar.add(null);
        }
        while (abilityBar.size() > ABILITY_SLOTS) {
            abilityBar.remove(abilityBar.size() - 1);
        }
        if (activeQuests == null) {
            activeQuests = new LinkedHashMap<>();
        }
        if (completedQuests == null) {
            completedQuests = new HashSet<>();
        }
        if (reputation == null) {
            reputation = new LinkedHashMap<>();
        }
        if (bestiary == null) {
            bestiary = new LinkedHashMap<>();
        }
        if (discovered == null) {
            discovered = new HashSet<>();
        }
        if (flags == null) {
            flags = new LinkedHashMap<>();
        }
        if (level < 1) {
            level = 1;
        }
        // A stored 7 becomes 3, and a stored -1 becomes 0.
        selectedSlot = Math.clamp(selectedSlot, 0, ABILITY_SLOTS - 1);
    }

    /** Значение атрибута, по умолчанию 1. */
    public int attribute(RpgAttribute attribute) {
        return attributes.getOrDefault(attribute.id, 1);
    }

    /** Задаёт значение атрибута, не ниже единицы. */
    public void setAttribute(RpgAttribute attribute, int value) {
        // Values below 1 are stored as 1, so setAttribute(a, -3) stores 1.
        attributes.put(attribute.id, Math.max(1, value));
    }

    public int abilityRank(String abilityId) {
        // An unknown ability reads as rank 0, which hasAbility counts as not learned.
        return abilityRanks.getOrDefault(abilityId, 0);
    }

    public boolean hasAbility(String abilityId) {
        return abilityRank(abilityId) > 0;
    }

    /** id приёма в слоте или {@code null}. */
    public String slot(int index) {
        // An index outside the bar reads the same as an empty slot.
        return index >= 0 && index < abilityBar.size() ? abilityBar.get(index) : null;
    }

    /**
     * Кладёт приём в слот. Один приём может стоять лишь в одном слоте:
     * со старого места он убирается.
     */
    public void setSlot(int index, String abilityId) {
        if (index < 0 || index >= ABILITY_SLOTS) {
            return;
        }
        // This loop clears any other slot that holds the same id. With the id in slot 2,
        // setSlot(0, id) leaves slot 2 empty. A null id skips this and only empties the target
        // slot.
        for (int i = 0; i < abilityBar.size(); i++) {
            if (i != index && abilityId != null && abilityId.equals(abilityBar.get(i))) {
                abilityBar.set(i, null);
            }
        }
        abilityBar.set(index, abilityId);
    }

    /** Значение флага или 0. */
    public int flag(String key) {
        return flags.getOrDefault(key, 0);
    }

    /**
     * A value of 0 stays in the map but reads as unset through hasFlag.
     */
    public void setFlag(String key, int value) {
        flags.put(key, value);
    }

    public boolean hasFlag(String key) {
        return flag(key) != 0;
    }

    public int reputation(String factionId) {
        return reputation.getOrDefault(factionId, 0);
    }

    public void addReputation(String factionId, int delta) {
        // There are no bounds: the sum may go negative, and int addition wraps past
        // Integer.MAX_VALUE.
        reputation.put(factionId, reputation(factionId) + delta);
    }

    public int bestiaryKills(String mobId) {
        return bestiary.getOrDefault(mobId, 0);
    }

    /** UUID игрока как объект. */
    public UUID uuid() {
        // This throws IllegalArgumentException if the string is not a UUID. ProfileStore.load
        // overwrites the string with the UUID taken from the file name.
        return UUID.fromString(uuid);
    }

    /** Активный ли квест. */
    public boolean isQuestActive(String questId) {
        return activeQuests.containsKey(questId);
    }

    /** Завершённый ли квест. */
    public boolean isQuestCompleted(String questId) {
        return completedQuests.contains(questId);
    }

    public Set<String> knownMobs() {
        return new HashSet<>(bestiary.keySet());
    }

    /** Копия набора атрибутов. */
    public Map<String, Integer> attributeSnapshot() {
        // The copy is a HashMap, so the attribute order is not kept.
        return new HashMap<>(attributes);
    }
}
