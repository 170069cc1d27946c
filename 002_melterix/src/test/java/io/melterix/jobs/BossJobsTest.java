/*
 * Checks the raid boss flow from summon to death through host commands and the shared player
 * profile. A summon is refused for an unknown id, below level 18 and while the boss lives. Damage
 * steps then cross 70%, 45% and 20% of health, and each tick's output carries that phase's
 * message. Moving out of range drops the bar without losing credit for the kill. The kill pays
 * shards, counts the boss, finishes the quest and drops loot, and after that the boss can be
 * summoned again.
 */
package io.melterix.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.melterix.MelteRix;
import io.melterix.loot.Rarity;
import io.melterix.loot.RpgItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.BossEvent;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** /rpg boss summons a raid boss with a bar, three phases, and rewards at its death. */
class BossJobsTest extends HostTest {

    /**
     * Compares only the path of the registry key, so "ravager" or "stray" match whatever the
     * namespace; it scans every entity in the player's level.
     */
    List<Entity> entities(String type) {
        List<Entity> found = new ArrayList<>();
        for (Entity e : player.level().getAllEntities()) {
            if (EntityType.getKey(e.getType()).getPath().equals(type)) found.add(e);
        }
        return found;
    }

    /** Hits the boss down to the fraction of its maximum health, then runs a tick. */
    List<String> hitTo(LivingEntity boss, double fraction) {
        // The amount dealt is current health minus the target health: at 520 max, going from full
        // to 0.7 deals 520 − 364 = 156, then to 0.45 deals 364 − 234 = 130.
        run("hit " + boss.getId() + " " + (boss.getHealth() - boss.getMaxHealth() * fraction));
        return run("tick");
    }

    @Test
    void summonPhasesAndRewards() {
        // The unknown id is refused before op is granted; op is needed for the /rpgadmin calls
        // below.
        assertShown(run("/rpg boss nobody"), "Неизвестный босс: nobody");
        run("op");
        run("/rpgadmin level Steve 17");
        // Level 17 is refused and level 18 succeeds, so the gate is at level 18.
        assertShown(run("/rpg boss frost_jarl"), "Нужен 18 уровень персонажа.");
        run("/rpgadmin level Steve 18");
        assertShown(run("/rpg boss frost_jarl"), "Ледяной Ярл пробуждается.");
        assertShown(run("/rpg boss frost_jarl"), "Этот босс уже призван кем-то на сервере.");
        // The Frost Jarl quest waits for level 20 (met at once), then for this boss.
        run("/rpgadmin level Steve 20");
        profile().completedQuests.add("main_ashen_gate");
        MelteRix.services().quests().accept(player, "main_frost_jarl");
        // Takes the first ravager found and treats it as the summoned boss.
        LivingEntity boss = (LivingEntity) entities("ravager").get(0);
        assertEquals(520, boss.getMaxHealth(), 1e-3); // 100 of the ravager + 420
        assertShown(run("tick 20"), "[boss] Ледяной Ярл · Страж третьей печати 100%");

        assertShown(hitTo(boss, 0.7), "из инея поднимаются его дружинники");
        // The 70% phase brings in four strays.
        assertEquals(4, entities("stray").size());
        float health = player.getHealth();
        assertShown(hitTo(boss, 0.45), "Ярл готовит ледяную волну");
        // The 45% wave takes exactly 8 health from the player and slows them.
        assertEquals(health - 8, player.getHealth(), 1e-3);
        assertTrue(player.hasEffect(MobEffects.SLOWNESS));
        assertShown(hitTo(boss, 0.2), "[boss] Ледяной Ярл · Страж третьей печати 20%");
        assertTrue(boss.hasEffect(MobEffects.STRENGTH));
        // At 20% the boss gains strength and its bar turns red.
        assertEquals(BossEvent.BossBarColor.RED, player.bossBars().iterator().next().getColor());

        // Out of range the bar goes away, but the player stays a participant.
        run("tp 200 64 200");
        run("tick 20");
        assertTrue(player.bossBars().isEmpty());
        // Shards are read before the kill so the rewards can be checked as a sum on top of this
        // value.
        long shards = profile().soulShards;
        List<String> won = run("kill " + boss.getId());
        assertShown(won, "Ледяной Ярл повержен!");
        assertShown(won, "+ 200 душевных осколков");
        assertShown(won, "ПОБЕДА");
        assertShown(won, "✔ Ледяной Ярл");
        assertEquals(1, profile().bossKills);
        // 200 for the boss, 320 for the quest, 50 + 3 · 26 for the kill of a level 26 boss
        assertEquals(shards + 200 + 320 + 128, profile().soulShards);

        List<ItemStack> drops = entities("item").stream().map(e -> ((ItemEntity) e).getItem()).toList();
        assertTrue(drops.stream().anyMatch(s -> s.is(Items.DIAMOND) && s.getCount() == 16));
        assertTrue(drops.stream().filter(s -> RpgItems.rarityOf(s) == Rarity.LEGENDARY && RpgItems.levelOf(s) == 26).count() >= 1);
        assertTrue(drops.stream().filter(s -> RpgItems.rarityOf(s) == Rarity.EPIC && RpgItems.levelOf(s) == 26).count() >= 2);
        // After the boss dies, the lock on summoning is gone.
        assertShown(run("/rpg boss frost_jarl"), "Ледяной Ярл пробуждается.");
    }
}
