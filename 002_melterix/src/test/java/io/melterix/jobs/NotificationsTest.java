/*
 * Checks that casts and level-ups reach the quest service and the ability unlocks. Each test makes
 * a warrior through admin commands, then puts a quest straight into the profile or grants XP, and
 * checks counters, stages and slots.
 */
package io.melterix.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.melterix.data.PlayerProfile;
import io.melterix.data.QuestProgress;
import io.melterix.progression.Levels;
import io.melterix.quest.Quests;

import org.junit.jupiter.api.Test;

/** Casts and level-ups reach the quest service and the ability unlocks. */
class NotificationsTest extends HostTest {

    /**
     * The level is set once before the class is written and once after, so that the second command
     * runs with the class in place.
     */
    private PlayerProfile warrior(int level) {
        run("op");
        run("/rpgadmin level Steve " + level);
        PlayerProfile profile = profile();
        profile.clazz = "warrior";
        run("/rpgadmin level Steve " + level);
        return profile;
    }

    @Test
    void successfulCastCountsForSideTraining() {
        PlayerProfile profile = warrior(7);
        profile.activeQuests.put("side_training", new QuestProgress("side_training", 0));
        run("/cast charge");
        assertEquals(1, profile.activeQuests.get("side_training").counter("casts"));
        // The second cast falls inside the cooldown and fails, so the casts counter stays at 1.
        run("/cast charge");
        assertEquals(1, profile.activeQuests.get("side_training").counter("casts"));
    }

    @Test
    void reachLevelStageClosesWhenXpLiftsThePlayer() {
        PlayerProfile profile = warrior(19);
        profile.activeQuests.put(Quests.MAIN_6, new QuestProgress(Quests.MAIN_6, 0));
        // Exactly the XP still needed lifts the player from 19 to 20, and that level-up closes
        // stage 0 of the main quest.
        run("/rpgadmin xp Steve " + Levels.xpToNext(19));
        assertEquals(20, profile.level);
        assertEquals(1, profile.activeQuests.get(Quests.MAIN_6).stage);
    }

    @Test
    void levelFiveAbilityUnlocksOnXpLevelUp() {
        PlayerProfile profile = warrior(4);
        assertTrue(!profile.hasAbility("whirlwind"));
        // XP that crosses into level 5 unlocks whirlwind, places it in bar slot 1 and announces
        // it.
        var shown = run("/rpgadmin xp Steve " + Levels.xpToNext(4));
        assertEquals(5, profile.level);
        assertTrue(profile.hasAbility("whirlwind"));
        assertEquals("whirlwind", profile.slot(1));
        assertShown(shown, "Новая способность: Вихрь клинков");
    }
}
