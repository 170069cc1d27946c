/*
 * Drives the /rpg chest menus through console commands and slot clicks, then checks both the lines
 * drawn and the profile behind them. A left click acts once and a right click acts in bulk or
 * clears. Several clicks only work after an admin level or shard grant, so each test sets these up
 * before clicking. Menus switch in place: one click can open another menu, whose lines come back
 * in the same list.
 */
package io.melterix.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.melterix.MelteRix;
import io.melterix.data.RpgAttribute;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The /rpg menus — hub, stats, class, abilities, quests, factions, bestiary, help. */
class MenuJobsTest extends HostTest {

    @Test
    void statsInvestOneOrFiveCapAtHundredAndRespecForShards() {
        List<String> hub = run("/rpg");
        assertShown(hub, "[menu] ✦ Персонаж");
        // Below level 3, hub slot 31 shows the class choice as locked.
        assertShown(hub, "31: Выбрать класс | Доступно с 3 уровня. | Ещё рано.");
        run("op");
        run("/rpgadmin level Steve 3");
        // Reaching level 3 leaves 6 free points, shown in slot 4 of the stats menu.
        assertShown(run("click 19"), "4: Свободных очков: 6");
        run("click 19");
        // One left click and one right click put 1 + 5 points into strength, which starts at 1, so
        // it shows 7 with 0 points left.
        List<String> stats = run("click 19 right");
        assertShown(stats, "19: Сила  7");
        assertShown(stats, "4: Свободных очков: 0");
        // With no points left, the agility click changes nothing and agility stays at 1.
        run("click 21");
        assertEquals(1, profile().attribute(RpgAttribute.AGILITY));

        profile().unspentPoints = 10;
        float health = player.getMaxHealth();
        // A right click on slot 29 invests 5 endurance points: 5·0.6 = 3.0 more max health, and 10
        // − 5 leaves 5 points.
        run("click 29 right");
        assertEquals(health + 3.0, player.getMaxHealth(), 1e-4);
        profile().setAttribute(RpgAttribute.STRENGTH, 98);
        // Strength at 98 takes only the 2 points up to the cap of 100, so 5 − 2 leaves 3 points.
        run("click 19 right");
        assertEquals(100, profile().attribute(RpgAttribute.STRENGTH));
        assertEquals(3, profile().unspentPoints);

        // The respec costs 150 shards and the player has none, so nothing is reset.
        assertShown(run("click 43"), "Не хватает душевных осколков: нужно 150");
        assertEquals(100, profile().attribute(RpgAttribute.STRENGTH));
        run("/rpgadmin shards Steve 400");
        List<String> respec = run("click 43");
        // The refund counts every point above the base of 1: strength 99 + endurance 5 = 104,
        // giving 3 + 104 = 107 unspent. Shards go from 400 − 150 to 250, and the next respec is
        // priced at 350.
        assertShown(respec, "Характеристики сброшены, возвращено очков: 104");
        assertShown(respec, "Стоимость: 350 душевных осколков");
        assertEquals(107, profile().unspentPoints);
        assertEquals(250, profile().soulShards);
        assertEquals(1, profile().attribute(RpgAttribute.ENDURANCE));
        // Slot 49 goes back to the hub.
        assertShown(run("click 49"), "[menu] ✦ Персонаж");
    }

    @Test
    void classNeedsLevelThreeFirstPickIsFreeAndSwitchCostsThousand() {
        run("/rpg class");
        // Below level 3 the pick is ignored and the class stays null.
        run("click 21");
        assertNull(profile().clazz);
        run("op");
        run("/rpgadmin level Steve 5");
        run("/rpg class");
        List<String> chosen = run("click 21");
        assertEquals("mage", profile().clazz);
        // Level 5 brings 12 points, and the first class adds 5 more.
        assertEquals(12 + 5, profile().unspentPoints);
        assertTrue(profile().hasAbility("firebolt"));
        assertShown(chosen, "Steve вступает на путь: Маг");
        assertShown(chosen, "31: Класс: Маг");

        run("/rpg class");
        // Picking the class already held changes nothing.
        run("click 21");
        assertEquals(17, profile().unspentPoints);
        assertShown(run("click 19"), "Смена класса стоит 1000 душевных осколков.");
        assertEquals("mage", profile().clazz);
        run("/rpgadmin shards Steve 1200");
        // With 1200 shards the switch succeeds and costs 1000. Points stay at 17, mage abilities
        // are removed, and warrior's charge fills slot 0.
        run("click 19");
        assertEquals("warrior", profile().clazz);
        assertEquals(200, profile().soulShards);
        assertEquals(17, profile().unspentPoints);
        assertFalse(profile().hasAbility("firebolt"));
        assertEquals("charge", profile().slot(0));
    }

    @Test
    void abilityBookAssignsSelectsClearsAndCastsOnRightClick() {
        // Without a class the book offers a link that opens the class menu.
        assertShown(run("/rpg abilities"), "22: Сначала выберите класс");
        assertShown(run("click 22"), "[menu] ✦ Выбор класса");
        run("op");
        run("/rpgadmin level Steve 5");
        run("/rpg class");
        run("click 19");
        run("/rpg abilities");
        // Slot 39 selects bar slot 1, so the next assignment goes there.
        run("click 39");
        assertEquals(1, profile().selectedSlot);
        List<String> book = run("click 19");
        assertEquals("charge", profile().slot(1));
        assertTrue(line(book, "20: Вихрь клинков").contains("Не назначено"));
        // A left click assigns warcry and a right click on the same entry removes it from the bar.
        run("click 21");
        run("click 21 right");
        assertFalse(profile().abilityBar.contains("warcry"));
        // A right click on slot 38 clears bar slot 0.
        run("click 38 right");
        assertNull(profile().slot(0));

        double mana = profile().mana;
        // A right click on a learned ability casts it for 15 mana. A second cast right away hits
        // the cooldown, which the bar line shows as 8 s.
        assertShown(run("click 19 right"), "[bar] Рывок");
        assertEquals(mana - 15, profile().mana, 1e-6);
        assertShown(run("click 19 right"), "[bar] Рывок · 8 с");
    }

    @Test
    void journalTracksAndAbandonsAndShowsFactionsBestiaryAndHelp() {
        assertShown(run("/rpg quests"), "22: Заданий пока нет");
        run("op");
        run("/rpgadmin level Steve 5");
        // The first quest accepted becomes the tracked one, and later ones are only offered for
        // tracking.
        MelteRix.services().quests().accept(player, "main_voice_under_stone");
        MelteRix.services().quests().accept(player, "side_wolves");
        List<String> journal = run("/rpg quests");
        assertTrue(line(journal, "10: Голос под камнем").contains("▸ Отслеживается"));
        assertTrue(line(journal, "11: Волчья напасть").contains("ЛКМ — отслеживать"));
        run("click 11");
        assertEquals("side_wolves", profile().trackedQuest);
        // A right click abandons the quest, and tracking falls back to the remaining main quest.
        assertShown(run("click 11 right"), "Задание отброшено: Волчья напасть");
        assertFalse(profile().activeQuests.containsKey("side_wolves"));
        assertEquals("main_voice_under_stone", profile().trackedQuest);

        profile().addReputation("guard", 800);
        String guard = line(run("/rpg factions"), "20: Стража Колоса");
        // At 800 reputation the guard are at the tier shown, with 1000 needed for the next one and
        // a 10% discount.
        assertTrue(guard.contains("Отношение: Уважаемый | Репутация: 800 | ▮▯"), guard);
        assertTrue(guard.contains("До «Почитаемый»: 1000 | Скидка у торговцев: 10%"), guard);

        profile().bestiary.put("zombie", 12);
        profile().bestiary.put("skeleton", 60);
        List<String> bestiary = run("/rpg bestiary");
        // Species and kills add up across the bestiary: 12 + 60 = 72.
        assertShown(bestiary, "4: Полевые записи | Видов изучено: 2 | Всего убито: 72");
        assertShown(bestiary, "10: Скелет | Убито: 60 | Изучение: уверенное | Прибавка к урону: +4%");
        // Twelve zombie kills and 38 to go put the next rank at 50 kills.
        assertTrue(line(bestiary, "11: Зомби").endsWith("До следующего ранга: 38"));

        List<String> help = run("/rpg help");
        assertShown(help, "/rpg stats — характеристики и их распределение  → /rpg stats");
        assertShown(help, "/cast <способность> — применить способность  → /rpg abilities");
    }
}
