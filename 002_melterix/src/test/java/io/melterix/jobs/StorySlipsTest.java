/*
 * Drives the fourth main quest to either side's ending through NPC dialogue, counts kills toward
 * the wolf side quest, and checks how placed NPCs are named. readyToChoose sets level 10, marks
 * the third main quest done and accepts the fourth, and each choice test calls it before talking.
 */
package io.melterix.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.melterix.MelteRix;
import io.melterix.data.PlayerProfile;
import io.melterix.quest.Quests;

import java.util.List;

import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.Test;

/** The story choice, the wolf quest and NPC names. */
class StorySlipsTest extends NpcTalkTest {

    /**
     * Returns the first entity in the player's level whose displayed name starts with the given
     * text; orElseThrow fails the test if there is none.
     */
    private Entity npc(String name) {
        return player.level().getAllEntities().stream()
                .filter(e -> e.getName().getString().startsWith(name)).findFirst().orElseThrow();
    }

    private PlayerProfile readyToChoose() {
        PlayerProfile profile = profile();
        profile.level = 10;
        profile.completedQuests.add(Quests.MAIN_3);
        // The quest is accepted only after level and MAIN_3 are set, which is the state the choice
        // dialogue is tested from.
        MelteRix.services().quests().accept(player, Quests.MAIN_4);
        return profile;
    }

    @Test
    void guardSideIsChosenAtVigredNotByOpeningHisDialogue() {
        PlayerProfile profile = readyToChoose();
        List<String> dialogue = talk("vigred");
        // Just opening Vigred's dialogue leaves the quest active; only the chosen line completes
        // it.
        assertTrue(profile.isQuestActive(Quests.MAIN_4));
        choose(dialogue, "Отдать осколок печати Страже");
        assertTrue(profile.isQuestCompleted(Quests.MAIN_4));
        assertEquals(260, profile.reputation.get("guard"));
        // The guard side writes story_choice 1; the Karn side below writes 2.
        assertEquals(1, profile.flags.get("story_choice"));

        run("op");
        // The reset command also needs operator rights, and afterwards the story flag is gone.
        run("/rpgadmin reset Steve");
        assertFalse(profile().hasFlag("story_choice"));
    }

    @Test
    void karnSideCompletesTheQuestToo() {
        PlayerProfile profile = readyToChoose();
        choose(talk("karn"), "Продать осколок печати Гильдии");
        assertTrue(profile.isQuestCompleted(Quests.MAIN_4));
        assertEquals(2, profile.flags.get("story_choice"));
    }

    @Test
    void wolvesCountForTheWolfQuest() {
        PlayerProfile profile = profile();
        MelteRix.services().quests().accept(player, "side_wolves");
        for (int i = 0; i < 6; i++) {
            // Each wolf is spawned two blocks east of the player and killed by its entity id; six
            // of them fill the wolves counter.
            run("kill " + host.spawn("wolf", player.position().add(2, 0, 0)).getId());
        }
        assertEquals(6, profile.activeQuests.get("side_wolves").counter("wolves"));
        for (int i = 0; i < 8; i++) {
            // Completion is checked only after eight spider kills are added to the six wolves.
            run("kill " + host.spawn("spider", player.position().add(2, 0, 0)).getId());
        }
        assertTrue(profile.isQuestCompleted("side_wolves"));
    }

    @Test
    void placedNpcKeepsItsName() {
        // A placed NPC's name keeps its "·" separator, and no entity is named with "Ведьма".
        assertTrue(npc("Мирра").getName().getString().contains("·"));
        assertTrue(player.level().getAllEntities().stream().noneMatch(e -> e.getName().getString().contains("Ведьма")));
    }
}
