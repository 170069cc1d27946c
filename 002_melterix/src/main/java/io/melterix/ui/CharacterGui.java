/*
 * Builds the character menus that players open on the server: a hub, a stats screen, and a class
 * picker, each a framed chest GUI filled from the player's stored profile. Each screen reads the
 * profile from the services store when it opens, and its button callbacks keep that same profile
 * object. The click handlers (invest, respec, chooseClass) change the profile, mark it dirty in
 * the store, and reapply derived stats through StatEngine. They then reopen a screen so the labels
 * show the new values. Navigation is hub to sub-screen and back, and a successful class pick
 * returns to the hub.
 */
package io.melterix.ui;

import eu.pb4.sgui.api.elements.GuiElementBuilder;
import eu.pb4.sgui.api.gui.SimpleGui;

import io.melterix.RpgServices;
import io.melterix.RpgText;
import io.melterix.ability.Abilities;
import io.melterix.ability.Ability;
import io.melterix.ability.AbilityUnlocks;
import io.melterix.classes.Classes;
import io.melterix.classes.RpgClass;
import io.melterix.data.PlayerProfile;
import io.melterix.data.RpgAttribute;
import io.melterix.progression.Levels;
import io.melterix.progression.StatEngine;
import io.melterix.progression.XpService;
import io.melterix.util.Fx;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Items;

/**
 * Hub GUI: stats (core attributes), abilities, quests (journal), factions,
 * bestiary, classes, and soul shards.
 */
public final class CharacterGui {

    /**
     * The class has only static entry points and helpers, so it is never instantiated.
     */
    private CharacterGui() {}

    /* ------------------------------------------------------------------ */
    /*  Hub                                                                */
    /* ------------------------------------------------------------------ */

    public static void openHub(ServerPlayer player, RpgServices services) {
        // The profile is fetched on each open, so every label and lore line reflects the current
        // values at the moment the hub is built.
        PlayerProfile profile = services.store().get(player);
        // Every screen in this class follows the same build order: create the chest, paint the
        // coloured frame, set content slots, add a navigation control, then open.
        SimpleGui gui = GuiKit.chest(player, "Персонаж", RpgText.ICE);
        GuiKit.frame(gui, DyeColor.LIGHT_BLUE);

        // Self head — summary
        gui.setSlot(4, GuiKit.label(Items.PLAYER_HEAD,
                RpgText.bold(player.getGameProfile().name(), RpgText.ICE),
                summaryLore(profile)).setProfile(player.getGameProfile()).build());

        // Stats
        gui.setSlot(19, GuiKit.button(Items.ENCHANTED_BOOK,
                        RpgText.bold("Характеристики", RpgText.GOLD),
                        GuiKit.lore("Сила, Ловкость, Интеллект,",
                                "Стойкость и Дух.",
                                "",
                                profile.unspentPoints > 0
                                        ? "▸ Есть " + profile.unspentPoints + " нераспределённых очков!"
                                        : "Все очки распределены."),
                        () -> openStats(player, services))
                .build());

        // Abilities
        gui.setSlot(21, GuiKit.button(Items.BLAZE_ROD,
                        RpgText.bold("Способности", RpgText.PURPLE),
                        GuiKit.lore("Изучение и назначение",
                                "активных умений на слоты.",
                                "",
                                "Каст: клавиша R  ·  слот: G"),
                        () -> AbilitiesGui.open(player, services))
                .build());

        // Quests / journal
        gui.setSlot(23, GuiKit.button(Items.WRITABLE_BOOK,
                        RpgText.bold("Журнал заданий", RpgText.GREEN),
                        GuiKit.lore("Активных: " + profile.activeQuests.size(),
                                "Выполнено: " + profile.completedQuests.size()),
                        () -> JournalGui.openQuests(player, services))
                .build());

        // Factions
        gui.setSlot(25, GuiKit.button(Items.SHIELD,
                        RpgText.bold("Фракции", RpgText.BLUE),
                        GuiKit.lore("Репутация у четырёх сил мира",
                                "и скидки у их торговцев."),
                        () -> JournalGui.openFactions(player, services))
                .build());

        // Bestiary
        gui.setSlot(29, GuiKit.button(Items.SKELETON_SKULL,
                        RpgText.bold("Бестиарий", RpgText.ORANGE),
                        GuiKit.lore("Изученные виды дают прибавку",
                                "к урону по ним."),
                        () -> JournalGui.openBestiary(player, services))
                .build());

        // Class
        RpgClass rpgClass = Classes.get(profile.clazz);
        // A null lookup means no class is chosen yet. The button then shows a nether star and gold
        // "choose" text, and its lore depends on whether the level has reached
        // Classes.UNLOCK_LEVEL. Otherwise it uses the class's own icon, colour and tagline. Either
        // way the click leads to the class picker.
        gui.setSlot(31, GuiKit.button(rpgClass == null ? Items.NETHER_STAR : rpgClass.icon,
                        RpgText.bold(rpgClass == null ? "Выбрать класс" : "Класс: " + rpgClass.title,
                                rpgClass == null ? RpgText.GOLD : rpgClass.color),
                        rpgClass == null
                                ? GuiKit.lore("Доступно с 3 уровня.", "",
                                profile.level >= Classes.UNLOCK_LEVEL ? "▸ Нажмите, чтобы выбрать" : "Ещё рано.")
                                : GuiKit.lore(rpgClass.tagline, "", "Нажмите, чтобы посмотреть детали."),
                        () -> openClasses(player, services))
                .build());

        // Soul shards
        gui.setSlot(33, GuiKit.label(Items.AMETHYST_SHARD,
                RpgText.bold("Душевные осколки", RpgText.PURPLE),
                GuiKit.lore("В наличии: " + RpgText.big(profile.soulShards),
                        "",
                        "Валюта RPG: тратится у торговцев",
                        "и на сброс характеристик.")).build());

        // The hub is the top-level screen, so it gets a close control, while the sub-screens get a
        // back control that rebuilds the hub.
        GuiKit.close(gui, player);
        gui.open();
    }

    /**
     * Builds the lore under the player's head icon: level, class, XP progress, a few derived
     * combat values, and death and boss counters, separated by empty lines.
     */
    private static List<Component> summaryLore(PlayerProfile profile) {
        List<Component> lore = new ArrayList<>();
        // The "/ 50" after the level is fixed text in this line and is not read from any level
        // constant.
        lore.add(RpgText.t("Уровень " + profile.level + " / 50", RpgText.GOLD));
        // Classes.titleOf and colorOf receive the raw class id, which may be null before a class
        // is chosen.
        lore.add(RpgText.t("Класс: " + Classes.titleOf(profile.clazz), Classes.colorOf(profile.clazz)));
        lore.add(Component.empty());
        // The XP requirement is the amount needed to leave the current level. For example, a
        // profile at level 7 shows xp against Levels.xpToNext(7).
        long need = Levels.xpToNext(profile.level);
        lore.add(RpgText.t("Опыт: " + RpgText.big(profile.xp) + " / " + RpgText.big(need), RpgText.XP));
        // The progress fraction from XpService is drawn as a bar 20 units wide.
        lore.add(RpgText.t(GuiKit.progressBar(XpService.progress(profile), 20), RpgText.XP));
        lore.add(Component.empty());
        // Both current and maximum mana are rounded to whole numbers for display only. The stored
        // profile.mana is not changed.
        lore.add(RpgText.t("Мана: " + Math.round(profile.mana) + " / " + Math.round(StatEngine.maxMana(profile)), RpgText.MANA));
        lore.add(RpgText.t("Шанс крита: " + RpgText.percent(StatEngine.critChance(profile)), RpgText.ORANGE));
        lore.add(RpgText.t("Сила заклинаний: ×" + RpgText.num(StatEngine.spellPower(profile)), RpgText.PURPLE));
        lore.add(Component.empty());
        lore.add(RpgText.t("Смертей: " + profile.deaths + "  ·  Боссов: " + profile.bossKills, RpgText.DARK));
        return lore;
    }

    /* ------------------------------------------------------------------ */
    /*  Stats & attribute investment                                       */
    /* ------------------------------------------------------------------ */

    public static void openStats(ServerPlayer player, RpgServices services) {
        PlayerProfile profile = services.store().get(player);
        SimpleGui gui = GuiKit.chest(player, "Характеристики", RpgText.GOLD);
        GuiKit.frame(gui, DyeColor.YELLOW);

        // This header shows the free point count and explains the click bindings: left click
        // invests 1 point and right click invests 5.
        gui.setSlot(4, GuiKit.label(Items.EXPERIENCE_BOTTLE,
                RpgText.bold("Свободных очков: " + profile.unspentPoints, RpgText.ICE),
                GuiKit.lore("За каждый уровень даётся 3 очка.",
                        "",
                        "ЛКМ — вложить 1 очко",
                        "ПКМ — вложить 5 очков")).build());

        // Attribute buttons are placed in slot order following RpgAttribute declaration order, so
        // the first enum constant takes slot 19, the second slot 21, and so on.
        int[] slots = {19, 21, 23, 29, 31};
        RpgAttribute[] attributes = RpgAttribute.values();
        for (int i = 0; i < attributes.length; i++) {
            RpgAttribute attribute = attributes[i];
            gui.setSlot(slots[i], attributeButton(player, services, profile, attribute).build());
        }

        // This panel lists the derived values computed by StatEngine from the current attributes,
        // so it changes after every invest or respec.
        gui.setSlot(33, GuiKit.label(Items.PAPER,
                RpgText.bold("Итоговые показатели", RpgText.ICE),
                derivedLore(profile)).build());

        // The cost is computed once when the screen is built for the lore. respec recomputes it on
        // click, so the charge always uses the current respec count.
        long respecCost = respecCost(profile);
        gui.setSlot(43, GuiKit.button(Items.BARRIER,
                        RpgText.bold("Сбросить характеристики", RpgText.RED),
                        GuiKit.lore("Вернёт все вложенные очки.",
                                "Стоимость: " + respecCost + " душевных осколков",
                                "У вас: " + profile.soulShards, "",
                                profile.soulShards >= respecCost
                                        ? "▸ Нажмите, чтобы сбросить"
                                        : "Не хватает осколков."),
                        () -> respec(player, services, profile))
                .build());

        // Back rebuilds the hub from scratch rather than returning to an older instance, so hub
        // labels pick up any points spent here.
        GuiKit.back(gui, () -> openHub(player, services));
        gui.open();
    }

    /**
     * Builds one attribute button. Its lore shows the current value, the bonus lines, and a status
     * line. Left click is wired to invest 1 and right click to invest 5, both using the profile
     * captured when the screen was built.
     */
    private static GuiElementBuilder attributeButton(ServerPlayer player, RpgServices services,
                                                     PlayerProfile profile, RpgAttribute attribute) {
        int value = profile.attribute(attribute);
        List<Component> lore = new ArrayList<>();
        lore.add(RpgText.t(attribute.description, RpgText.GRAY));
        lore.add(Component.empty());
        lore.add(RpgText.t("Текущее значение: " + value, RpgText.WHITE));
        for (String bonus : attribute.bonuses) {
            lore.add(RpgText.t("  " + bonus, RpgText.ICE));
        }
        lore.add(Component.empty());
        // The cap check comes first, so a capped attribute reads as capped even while free points
        // remain. Only below the cap does the lore distinguish having points from having none.
        if (value >= Levels.ATTRIBUTE_SOFT_CAP) {
            lore.add(RpgText.t("Достигнут предел (100)", RpgText.GOLD));
        } else if (profile.unspentPoints > 0) {
            lore.add(RpgText.t("ЛКМ +1   ·   ПКМ +5", RpgText.GREEN));
        } else {
            lore.add(RpgText.t("Нет свободных очков", RpgText.RED));
        }
        return GuiKit.leftRightButton(attribute.icon, RpgText.bold(attribute.title + "  " + value, attribute.color), lore,
                () -> invest(player, services, profile, attribute, 1),
                () -> invest(player, services, profile, attribute, 5));
    }

    /**
     * Each line calls StatEngine directly on the profile, so these values are computed at display
     * time and never cached here.
     */
    private static List<Component> derivedLore(PlayerProfile profile) {
        List<Component> lore = new ArrayList<>();
        lore.add(RpgText.t("Максимум маны: " + Math.round(StatEngine.maxMana(profile)), RpgText.MANA));
        lore.add(RpgText.t("Восстановление маны: " + RpgText.num(StatEngine.manaRegen(profile)) + "/с", RpgText.MANA));
        lore.add(RpgText.t("Шанс крита: " + RpgText.percent(StatEngine.critChance(profile)), RpgText.ORANGE));
        lore.add(RpgText.t("Множитель крита: ×" + RpgText.num(StatEngine.critMultiplier(profile)), RpgText.ORANGE));
        lore.add(RpgText.t("Сила заклинаний: ×" + RpgText.num(StatEngine.spellPower(profile)), RpgText.PURPLE));
        lore.add(RpgText.t("Сопротивление магии: " + RpgText.percent(StatEngine.magicResist(profile)), RpgText.BLUE));
        lore.add(RpgText.t("Реген здоровья: " + RpgText.num(StatEngine.healthRegen(profile)) + "/с", RpgText.HEALTH));
        return lore;
    }

    /**
     * Invests up to amount points but never more than the free points or the room left below
     * Levels.ATTRIBUTE_SOFT_CAP. For example, amount 5 with 3 free points and the attribute 2
     * below the cap gives min(5,3)=3, then min(3,2)=2, so 2 points are spent.
     */
    private static void invest(ServerPlayer player, RpgServices services, PlayerProfile profile,
                               RpgAttribute attribute, int amount) {
        int spend = Math.min(amount, profile.unspentPoints);
        int room = Levels.ATTRIBUTE_SOFT_CAP - profile.attribute(attribute);
        spend = Math.min(spend, room);
        // spend is zero or less when there are no free points or the attribute is at or above the
        // cap. Then nothing is changed and only a fail sound plays.
        if (spend <= 0) {
            Fx.sound(player, SoundEvents.DISPENSER_FAIL, 0.5f, 1.2f);
            return;
        }
        profile.setAttribute(attribute, profile.attribute(attribute) + spend);
        profile.unspentPoints -= spend;
        // After changing the attribute, the profile is marked dirty so the store persists it, and
        // StatEngine.apply pushes the new derived stats onto the live player before the screen
        // refreshes.
        services.store().markDirty(profile);
        StatEngine.apply(player, profile);
        Fx.sound(player, SoundEvents.AMETHYST_BLOCK_CHIME, 0.8f, 1.4f);
        // Reopening rebuilds the stats screen so the button titles, lore and free point count show
        // the new values.
        openStats(player, services);
    }

    /**
     * The cost grows linearly with each respec already done: 150 shards for the first, 350 for the
     * second, 550 for the third. The 200L literal makes the multiplication run in long arithmetic.
     */
    private static long respecCost(PlayerProfile profile) {
        return 150L + profile.respecCount * 200L;
    }

    private static void respec(ServerPlayer player, RpgServices services, PlayerProfile profile) {
        long cost = respecCost(profile);
        // The shard check happens at click time, so a player whose shards dropped after the screen
        // opened is still refused here.
        if (profile.soulShards < cost) {
            Fx.sound(player, SoundEvents.DISPENSER_FAIL, 0.6f, 0.8f);
            player.sendSystemMessage(RpgText.t("Не хватает душевных осколков: нужно " + cost, RpgText.RED));
            return;
        }
        // Every attribute is set back to 1, and the points above 1 are refunded. For example,
        // attributes 10, 5, 1, 1, 1 return 9 + 4 = 13 points. An attribute already at 1 adds
        // nothing.
        int returned = 0;
        for (RpgAttribute attribute : RpgAttribute.values()) {
            returned += profile.attribute(attribute) - 1;
            profile.setAttribute(attribute, 1);
        }
        profile.unspentPoints += returned;
        // The shards are deducted and respecCount is incremented only after the refund, so the
        // next respec is priced 200 shards higher.
        profile.soulShards -= cost;
        profile.respecCount++;
        services.store().markDirty(profile);
        StatEngine.apply(player, profile);
        Fx.sound(player, SoundEvents.ENCHANTMENT_TABLE_USE, 1.0f, 0.9f);
        player.sendSystemMessage(RpgText.t("✔ Характеристики сброшены, возвращено очков: " + returned, RpgText.GREEN));
        openStats(player, services);
    }

    /* ------------------------------------------------------------------ */
    /*  Classes                                                            */
    /* ------------------------------------------------------------------ */

    public static void openClasses(ServerPlayer player, RpgServices services) {
        // Builds the class picker. The unlock state is computed once here and passed to every
        // class button and its click handler.
        PlayerProfile profile = services.store().get(player);
        SimpleGui gui = GuiKit.chest(player, "Выбор класса", RpgText.PURPLE);
        GuiKit.frame(gui, DyeColor.PURPLE);

        boolean unlocked = profile.level >= Classes.UNLOCK_LEVEL;
        gui.setSlot(4, GuiKit.label(Items.NETHER_STAR,
                RpgText.bold(profile.clazz == null ? "Класс ещё не выбран"
                        : "Ваш класс: " + Classes.titleOf(profile.clazz), RpgText.ICE),
                GuiKit.lore(unlocked
                                ? "Выберите путь — он определит"
                                : "Класс открывается с 3 уровня.",
                        unlocked ? "ваши активные способности." : "",
                        "",
                        profile.clazz != null
                                ? "Смена класса: 1000 осколков (у вас " + profile.soulShards + ")"
                                : "")).build());

        // Six slots are available, and the loop stops at whichever runs out first: the class list
        // or the slots. Any class past the sixth gets no button.
        int[] slots = {19, 21, 23, 29, 31, 33};
        List<RpgClass> classes = Classes.all();
        for (int i = 0; i < classes.size() && i < slots.length; i++) {
            RpgClass rpgClass = classes.get(i);
            gui.setSlot(slots[i], classButton(player, services, profile, rpgClass, unlocked).build());
        }

        GuiKit.back(gui, () -> openHub(player, services));
        gui.open();
    }

    /**
     * Builds the card for one class: tagline, description wrapped at 40 characters, main
     * attributes, ability list, and a status line.
     */
    private static GuiElementBuilder classButton(ServerPlayer player, RpgServices services, PlayerProfile profile,
                                                 RpgClass rpgClass, boolean unlocked) {
        // Calling equals on the class id tolerates a null profile.clazz, which simply makes
        // current false before any class is chosen.
        boolean current = rpgClass.id.equals(profile.clazz);
        List<Component> lore = new ArrayList<>();
        lore.add(RpgText.italic(rpgClass.tagline, RpgText.DARK));
        lore.addAll(RpgText.wrap(rpgClass.description, 40, RpgText.GRAY));
        lore.add(Component.empty());
        lore.add(RpgText.t("Основные характеристики: " + rpgClass.primary.title + ", " + rpgClass.secondary.title, RpgText.ICE));
        lore.add(Component.empty());
        lore.add(RpgText.t("Способности:", RpgText.WHITE));
        for (String abilityId : rpgClass.abilities) {
            Ability ability = Abilities.get(abilityId);
            // Ability ids that Abilities.get cannot resolve are skipped, so the list may be
            // shorter than rpgClass.abilities.
            if (ability != null) {
                lore.add(RpgText.t("  • " + ability.title + " (ур. " + ability.unlockLevel + ")", RpgText.GRAY));
            }
        }
        lore.add(Component.empty());
        // The status line is chosen in this priority order: already this class, level too low,
        // first free pick, or a paid switch.
        if (current) {
            lore.add(RpgText.bold("✔ Ваш текущий класс", RpgText.GREEN));
        } else if (!unlocked) {
            lore.add(RpgText.t("Нужен 3 уровень", RpgText.RED));
        } else if (profile.clazz == null) {
            lore.add(RpgText.t("▸ Нажмите, чтобы выбрать", RpgText.GREEN));
        } else {
            lore.add(RpgText.t("▸ Сменить класс за 1000 осколков", RpgText.GOLD));
        }
        return GuiKit.button(rpgClass.icon, RpgText.bold(rpgClass.title, rpgClass.color), lore,
                () -> chooseClass(player, services, profile, rpgClass, unlocked));
    }

    /**
     * Applies a class choice. A first pick is free and grants bonus points. A switch costs 1000
     * shards and clears ability ranks and slots. Both paths then persist the profile, sync ability
     * unlocks, reapply stats, play effects, announce the choice server-wide, and return to the
     * hub.
     */
    private static void chooseClass(ServerPlayer player, RpgServices services, PlayerProfile profile,
                                    RpgClass rpgClass, boolean unlocked) {
        // unlocked is the value computed when the picker was built, not rechecked here. Picking
        // the class the player already has is refused with a sound and changes nothing.
        if (!unlocked || rpgClass.id.equals(profile.clazz)) {
            Fx.sound(player, SoundEvents.DISPENSER_FAIL, 0.5f, 1.0f);
            return;
        }
        boolean switching = profile.clazz != null;
        if (switching) {
            // The fee is checked before anything is cleared, so a player without 1000 shards keeps
            // their ranks and slots untouched.
            if (profile.soulShards < 1000) {
                player.sendSystemMessage(RpgText.t("Смена класса стоит 1000 душевных осколков.", RpgText.RED));
                Fx.sound(player, SoundEvents.DISPENSER_FAIL, 0.6f, 0.8f);
                return;
            }
            profile.soulShards -= 1000;
            // Reset class-specific rank progress on switch
            profile.abilityRanks.clear();
            for (int i = 0; i < PlayerProfile.ABILITY_SLOTS; i++) {
                profile.setSlot(i, null);
            }
        } else {
            // First pick is free plus a few bonus points
            profile.unspentPoints += Levels.CLASS_BONUS_POINTS;
        }
        // The new class id must be stored before AbilityUnlocks.sync and StatEngine.apply run,
        // since both read the profile and would otherwise work from the old class.
        profile.clazz = rpgClass.id;
        services.store().markDirty(profile);
        AbilityUnlocks.sync(player, profile, services);
        StatEngine.apply(player, profile);
        Fx.title(player, RpgText.bold(rpgClass.title, rpgClass.color), RpgText.t(rpgClass.tagline, RpgText.ICE), 6, 60, 15);
        Fx.sound(player, SoundEvents.BEACON_ACTIVATE, 1.0f, 1.0f);
        Fx.helix(player.level(), ParticleTypes.ENCHANT, player.position(), 0.9, 2.2, 40);
        // The announcement goes to every player on the server as a system message, not just the
        // one who chose.
        player.level().getServer().getPlayerList().broadcastSystemMessage(
                RpgText.t("✦ ", rpgClass.color)
                        .append(RpgText.bold(player.getGameProfile().name(), RpgText.ICE))
                        .append(RpgText.t(" вступает на путь: ", RpgText.WHITE))
                        .append(RpgText.bold(rpgClass.title, rpgClass.color)), false);
        // After a successful pick the flow returns to the hub rather than the picker, so the hub's
        // class button shows the new class.
        openHub(player, services);
    }
}
