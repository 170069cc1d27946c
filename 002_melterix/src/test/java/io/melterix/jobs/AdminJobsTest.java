/*
 * Tests admin features against a running test host: /rpgadmin is hidden from non-operators, its
 * xp, level, shards, loot and reset subcommands change the player's profile and stats,
 * placeholders show profile values under two namespaces, and the npc subcommands place, remove,
 * restore and list NPCs both in the world and in their saved file. Each test builds on what
 * earlier steps in it did to the player.
 */
package io.melterix.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.pb4.placeholders.api.Placeholders;
import eu.pb4.placeholders.api.ServerPlaceholderContext;

import io.melterix.MelteRix;
import io.melterix.ability.Abilities;
import io.melterix.boss.BossService;
import io.melterix.classes.Classes;
import io.melterix.data.PlayerProfile;
import io.melterix.data.QuestProgress;
import io.melterix.data.RpgAttribute;
import io.melterix.npc.Npcs;
import io.melterix.quest.Quests;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** /rpgadmin, placeholders, and the /rpgadmin npc commands. */
class AdminJobsTest extends HostTest {

    /**
     * NPCs are found by the entity tag krpgNpc_ plus their id; the list size counts copies.
     */
    List<Entity> npcs(String id) {
        return player.level().getAllEntities().stream().filter(e -> e.entityTags().contains("krpgNpc_" + id)).toList();
    }

    /**
     * The text of one lore line on the item in an inventory slot; each loot command fills the next
     * slot, 0 then 1.
     */
    String lore(int slot, int line) {
        return player.getInventory().getItem(slot).get(DataComponents.LORE).lines().get(line).getString();
    }

    @Test
    void adminCommandsNeedAnOperatorAndChangeTheProfile() {
        // Before op the command is not offered at all, so the answer is the one for an unknown
        // command.
        assertShown(run("/rpgadmin info"), "Unknown or incomplete command");
        run("op");
        assertShown(run("/rpgadmin info"), "классов: " + Classes.all().size() + ", способностей: " + Abilities.all().size()
                + ", квестов: " + Quests.all().size() + ", NPC: " + Npcs.all().size() + ", боссов: " + BossService.all().size());
        PlayerProfile p = profile();

        assertShown(run("/rpgadmin xp Steve 100"), "УРОВЕНЬ 2"); // level 1 needs 93
        // 100 xp minus the 93 that level 1 needs leaves 7 at level 2, with 3 unspent points.
        assertEquals(List.of(2, 7L, 3), List.of(p.level, p.xp, p.unspentPoints));
        // Argument bounds are checked before the command runs: xp at least 1, level at most 50.
        assertShown(run("/rpgadmin xp Steve 0"), "Integer must not be less than 1");
        assertShown(run("/rpgadmin xp Nobody 5"), "No player was found");

        assertShown(run("/rpgadmin level Steve 8"), "Уровень установлен: 8");
        assertEquals(List.of(8, 0L, 21), List.of(p.level, p.xp, p.unspentPoints)); // 3 points a level
        // 20.6 at level 1, as after the reset below, plus 0.4 for each of the 7 levels gained.
        assertEquals(20 + 0.6 + 7 * 0.4, player.getMaxHealth(), 1e-4);
        run("/rpgadmin level Steve 5");
        assertEquals(List.of(5, 21), List.of(p.level, p.unspentPoints)); // lowering gives and takes nothing
        assertShown(run("/rpgadmin level Steve 51"), "Integer must not be more than 50");

        assertShown(run("/rpgadmin shards Steve 50"), "Осколков теперь: 50");
        // The signed amount is added and the total stops at 0: 50 - 80 gives 0, and the later +40
        // leaves the 40 checked after the reset.
        assertShown(run("/rpgadmin shards Steve -80"), "Осколков теперь: 0");
        run("/rpgadmin shards Steve 40");

        run("/rpgadmin loot 5 epic");
        run("/rpgadmin loot 5 bogus");
        assertTrue(lore(0, 0).endsWith("Эпический"));
        assertEquals("Уровень предмета: 5", lore(0, 1));
        assertTrue(lore(1, 0).endsWith("Обычный")); // an unknown rarity forges a common item

        // Fills class, ranks, bar, slot, attribute and a quest so the reset has something to
        // clear.
        p.clazz = "mage";
        p.abilityRanks.put("firebolt", 1);
        p.setSlot(0, "firebolt");
        p.selectedSlot = 2;
        p.setAttribute(RpgAttribute.ENDURANCE, 9);
        p.activeQuests.put(Quests.MAIN_1, new QuestProgress(Quests.MAIN_1, 0));
        assertShown(run("/rpgadmin reset Steve"), "Профиль сброшен: Steve");
        assertEquals(List.of(1, 0L, 0), List.of(p.level, p.xp, p.unspentPoints));
        assertNull(p.clazz);
        assertTrue(p.abilityRanks.isEmpty() && p.activeQuests.isEmpty());
        assertEquals(1, p.attribute(RpgAttribute.ENDURANCE));
        assertEquals(40, p.soulShards); // shards survive a reset
        assertEquals(20.6, player.getMaxHealth(), 1e-4);
        // the bar is emptied too, so the next class's abilities are slotted from the first slot
        assertEquals(0, p.selectedSlot);
        run("/rpgadmin level Steve 3");
        run("/rpg class");
        run("click 19");
        assertEquals(Arrays.asList("charge", null, null, null), p.abilityBar);
    }

    @Test
    void placeholdersShowTheProfile() {
        // Before any class or quest the class placeholder reads Странник and the quest one a dash.
        assertEquals("Странник —", run("placeholder %melterix:class% %melterix:quest%").get(0));
        run("op");
        run("/rpgadmin level Steve 4");
        run("/rpgadmin shards Steve 250");
        profile().clazz = "mage";
        profile().setAttribute(RpgAttribute.INTELLECT, 3);
        profile().mana = 40.4;
        // Accepting MAIN_1 gives the quest placeholder its title and first objective at 0/8;
        // points read 9, 3 for each of the 3 levels above 1, and mana shows 40 of 143.
        MelteRix.services().quests().accept(player, Quests.MAIN_1);
        // max mana 60 + 3·5 + 4·2 + 60 (mage); tracker: the first unfinished objective
        assertEquals("4 Маг 40/143 Голос под камнем · Упокоить зомби 0/8 250 9", run(
                "placeholder %melterix:level% %melterix:class% %melterix:mana% %melterix:quest% %melterix:shards% %melterix:points%").get(0));
        // The minecraft: namespace gives the same values under melterix_ names; this line asks for
        // the quest last.
        assertEquals("4 Маг 40/143 250 9 Голос под камнем · Упокоить зомби 0/8", run("placeholder %minecraft:melterix_level% "
                + "%minecraft:melterix_class% %minecraft:melterix_mana% %minecraft:melterix_shards% %minecraft:melterix_points% "
                + "%minecraft:melterix_quest%").get(0));
        // without a player the placeholder is left as written
        assertEquals("%melterix:level%", Placeholders.parseText("%melterix:level%", ServerPlaceholderContext.of(null)));
    }

    @Test
    void npcCommandsPlaceRemoveRedeployRestoreAndList() throws Exception {
        run("op");
        run("tp 20 64 20");
        // place puts karn at the player's block, (20, 64, 20), and an unknown id is refused.
        assertShown(run("/rpgadmin npc place karn"), "Карн Молчаливый размещён здесь.");
        assertEquals(List.of(new Vec3(20, 64, 20)), npcs("karn").stream().map(Entity::position).toList());
        assertShown(run("/rpgadmin npc place nobody"), "Неизвестный NPC: nobody");

        // remove takes vigred out of the world and out of npcs.json; a second remove finds
        // nothing.
        assertShown(run("/rpgadmin npc remove vigred"), "NPC удалён.");
        assertTrue(npcs("vigred").isEmpty());
        assertShown(run("/rpgadmin npc remove vigred"), "NPC не найден.");
        List<String> list = run("/rpgadmin npc list");
        // The list has one line per placed NPC, which is all but the removed vigred.
        assertEquals(Npcs.all().size() - 1, list.size());
        assertShown(list, "karn → 20 64 20");
        String saved = Files.readString(dir.resolve("config/kolos-rpg/npcs.json"));
        assertFalse(saved.contains("vigred"));

        // redeploy brings back solveig after its entity was discarded, as exactly one copy.
        npcs("solveig").get(0).discard();
        assertShown(run("/rpgadmin npc redeploy"), "NPC проверены и восстановлены.");
        assertEquals(1, npcs("solveig").size());

        // defaults places every NPC near the spawn again, vigred included, with exactly one entity
        // each.
        assertShown(run("/rpgadmin npc defaults"), "NPC расставлены у спавна.");
        list = run("/rpgadmin npc list");
        assertShown(list, "vigred → 9 64 1"); // 7.5 east of the spawn, rounded, block-centred
        assertShown(list, "karn → -3 64 7");
        for (Npcs.NpcDef def : Npcs.all()) {
            assertEquals(1, npcs(def.id).size(), def.id);
        }
    }
}
