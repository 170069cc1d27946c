/*
 * Checks what a kill gives and how levels rise. kill spawns a fresh mob beside spawn and kills it
 * with the host's command, and drops lists every item entity in the level. The first test runs 25
 * zombie kills and checks XP, streak shards, the bestiary, quest counters and the one drop
 * guaranteed at a streak of 25. The others check how streaks end, that a death with no player
 * killer gives nothing, XP shrinking with the level gap, and level-ups over many levels up to the
 * cap of 50.
 */
package io.melterix.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.melterix.MelteRix;
import io.melterix.data.QuestProgress;
import io.melterix.data.RpgAttribute;
import io.melterix.feel.Feel;
import io.melterix.loot.Rarity;
import io.melterix.loot.RpgItems;
import io.melterix.quest.Quests;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Kill rewards and level-ups. */
class CombatJobsTest extends HostTest {

    /** Spawns a mob beside the spawn (zone level 1, never elite) and kills it in melee. */
    private List<String> kill(String type) {
        // Each call makes a new mob, so no kill reuses an entity.
        return run("kill " + host.spawn(type, new Vec3(3, 64, 0)).getId());
    }

    /**
     * Lists all item entities, old ones included, so callers compare counts before and after.
     */
    private List<ItemEntity> drops() {
        List<ItemEntity> drops = new ArrayList<>();
        for (Entity e : player.level().getAllEntities()) {
            if (e instanceof ItemEntity item) drops.add(item);
        }
        return drops;
    }

    @Test
    void killsPayXpShardsStreaksLootBestiaryAndQuestProgress() {
        MelteRix.services().quests().accept(player, Quests.MAIN_1);
        List<String> shown = kill("zombie");
        assertShown(shown, "новый вид · Зомби");
        // A level 1 mob gives 8 + 3 = 11 XP.
        assertEquals(11, profile().xp); // level 1 mob: 8 + 3
        // k runs from 2 to 24, which is 23 kills; with the first and the last that makes 25 in a
        // row.
        for (int k = 2; k < 25; k++) shown.addAll(kill("zombie"));
        // Counting before the 25th kill isolates the drop the 25 streak guarantees.
        int dropsBefore = drops().size();
        List<String> last = kill("zombie");
        shown.addAll(last);

        assertShown(shown, "серия ×5  +3 осколков");
        assertShown(shown, "серия ×10  +10 осколков");
        assertShown(shown, "серия ×25  +30 осколков");
        assertShown(shown, "бестиарий · Зомби · поверхностное");
        assertEquals(25, profile().bestiaryKills("zombie"));
        // 9 kills × 11, then 16 × round(11 × 1.15) = 13 on a 10+ streak: 307 = 93 + 132 + 82.
        assertEquals(3, profile().level);
        assertEquals(82, profile().xp);
        long shards = profile().soulShards;
        // The streak bonuses add 3 + 10 + 30 = 43, and each of the 25 kills may add at most one
        // shard.
        assertTrue(shards >= 43 && shards <= 43 + 25, "streak bonuses plus at most one shard a kill: " + shards);
        QuestProgress quest = profile().activeQuests.get(Quests.MAIN_1);
        // The undead counter stays at 8 though 25 zombies died, and zombies add nothing to bones.
        assertEquals(8, quest.counter("undead"));
        assertEquals(0, quest.counter("bones"));

        // A streak of 25 always drops, at least rare: glowing, with affixes, announced.
        List<ItemEntity> drops = drops();
        assertEquals(dropsBefore + 1, drops.size());
        // The last entity listed is taken as the new drop.
        ItemEntity drop = drops.get(drops.size() - 1);
        ItemStack loot = drop.getItem();
        Rarity rarity = RpgItems.rarityOf(loot);
        assertTrue(rarity.ordinal() >= Rarity.RARE.ordinal());
        assertTrue(drop.isCurrentlyGlowing());
        assertEquals(8, drop.getPickUpDelay());
        assertFalse(RpgItems.affixesOf(loot).isEmpty());
        int itemLevel = RpgItems.levelOf(loot);
        // A zone level 1 kill gives an item level from 1 to 4.
        assertTrue(itemLevel >= 1 && itemLevel <= 4);
        assertShown(last, "добыча · " + loot.getHoverName().getString());
        // A rare or epic item prints its first-find line; any other rarity prints a line naming
        // the player who found it.
        assertShown(last, switch (rarity) {
            case RARE -> "первая редкая находка";
            case EPIC -> "первая эпическая вещь";
            default -> "Steve находит";
        });

        kill("skeleton");
        assertEquals(1, profile().activeQuests.get(Quests.MAIN_1).counter("bones"));
        long xp = profile().xp;
        kill("cow");
        // A cow gives no XP and adds no bestiary entry.
        assertEquals(xp, profile().xp);
        assertFalse(profile().bestiary.containsKey("cow"));
    }

    @Test
    void streaksEndOnDeathOrPauseAndRewardsNeedAPlayerKillerAndShrinkWithTheLevelGap() {
        Feel feel = MelteRix.services().feel();
        for (int k = 0; k < 4; k++) kill("zombie");
        assertEquals(4, feel.currentStreak(player));
        run("die");
        assertEquals(1, profile().deaths);
        assertEquals(0.0, profile().mana);
        // Death ends the streak, empties mana and counts one death.
        assertEquals(0, feel.currentStreak(player));
        run("respawn");
        kill("zombie");
        kill("zombie");
        run("tick 160");
        kill("zombie");
        assertEquals(3, feel.currentStreak(player));
        // Two kills, a 160-tick pause and another kill leave the streak at 3. After a 161-tick
        // pause, the next kill starts again at 1.
        run("tick 161");
        kill("zombie");
        assertEquals(1, feel.currentStreak(player));

        // A mob dying without a player killer gives nothing.
        int zombies = profile().bestiaryKills("zombie");
        long xp = profile().xp;
        Entity zombie = host.spawn("zombie", new Vec3(3, 64, 0));
        // Generic damage has no player source, so the bestiary and XP stay unchanged.
        zombie.hurtServer(player.level(), player.level().damageSources().generic(), 1000);
        assertFalse(zombie.isAlive());
        assertEquals(zombies, profile().bestiaryKills("zombie"));
        assertEquals(xp, profile().xp);

        // Level 12 against a level 1 mob: gap 11, factor 1 - 6 × 0.06 = 0.64, 11 × 0.64 = 7.
        run("op");
        run("/rpgadmin level Steve 12");
        kill("zombie");
        assertEquals(7, profile().xp);
    }

    @Test
    void levelUpsCrossSeveralLevelsAndStopAtTheCap() {
        run("op");
        player.setHealth(1);
        profile().mana = 0;
        int points = profile().unspentPoints;
        // Levels 1 to 10 need 93 + 132 + 177 + 228 + 285 + 348 + 417 + 492 + 573 = 2745.
        List<String> shown = run("/rpgadmin xp Steve 2750");
        assertEquals(10, profile().level);
        assertEquals(5, profile().xp);
        // Nine levels gained give 27 points, 3 a level. The level-up also refills health and sets
        // mana to 60 + 5 × intellect + 2 × level.
        assertEquals(points + 27, profile().unspentPoints);
        assertEquals(player.getMaxHealth(), player.getHealth());
        assertEquals(60 + 5 * profile().attribute(RpgAttribute.INTELLECT) + 2 * 10, profile().mana, 1e-9);
        assertShown(shown, "[title] УРОВЕНЬ 10");
        assertShown(shown, "[subtitle] +27 очков характеристик");
        assertShown(shown, "Новый уровень: 10");
        assertShown(shown, "Нераспределённых очков: " + profile().unspentPoints);
        assertShown(shown, "Steve достигает 10 уровня!");

        run("/rpgadmin level Steve 2");
        // Going from level 2, 132 XP is exactly the cost of level 3. That level prompts a class
        // choice with a clickable /rpg class, and no "reaches level" broadcast is made, unlike at
        // levels 10 and 50.
        shown = run("/rpgadmin xp Steve 132");
        assertEquals(3, profile().level);
        assertShown(shown, "Пора выбрать класс!");
        assertTrue(line(shown, "Пора выбрать класс!").contains("→ /rpg class"));
        assertFalse(shown.stream().anyMatch(l -> l.contains("достигает")));

        // Level 49 needs 60 + 1470 + 7203 = 8733; the rest stays; XP at the cap is not kept.
        run("/rpgadmin level Steve 49");
        assertShown(run("/rpgadmin xp Steve 10000"), "Steve достигает 50 уровня!");
        assertEquals(50, profile().level);
        // 10000 − 8733 leaves 1267 XP at level 50.
        assertEquals(1267, profile().xp);
        // At the cap, more XP prints nothing and the stored XP stays the same.
        assertTrue(run("/rpgadmin xp Steve 500").isEmpty());
        assertEquals(1267, profile().xp);
    }
}
