/*
 * Runs quests end to end: accepting them through NPC dialogue, advancing them by kills, items and
 * talks, and completing them for shards, XP, reputation and items. The helpers wrap the inherited
 * talk and choose steps and spawn mobs at a chosen height for the kill command. Some tests write
 * counters straight into quest progress to start one step short, then send the single game event
 * that finishes the stage.
 */
package io.melterix.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static io.melterix.quest.QuestService.AcceptResult.ALREADY_ACTIVE;
import static io.melterix.quest.QuestService.AcceptResult.ALREADY_DONE;
import static io.melterix.quest.QuestService.AcceptResult.LOCKED;
import static io.melterix.quest.QuestService.AcceptResult.LOW_LEVEL;
import static io.melterix.quest.QuestService.AcceptResult.UNKNOWN;

import io.melterix.MelteRix;
import io.melterix.data.PlayerProfile;
import io.melterix.loot.Rarity;
import io.melterix.loot.RpgItems;
import io.melterix.progression.Levels;
import io.melterix.quest.QuestService;

import java.util.List;
import java.util.stream.StreamSupport;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Quests taken from NPCs, advanced by game events, completed with their rewards. */
class QuestJobsTest extends NpcTalkTest {

    List<String> accept(String npcId, String title) {
        // An offer is picked from the NPC's lines by its marked title, then confirmed with the
        // agreement option.
        return choose(choose(talk(npcId), "❗ " + title), "Я берусь.");
    }

    /** Reports to the NPC: the visit meets the talk objective (or its report option does, if offered). */
    List<String> report(String npcId) {
        List<String> shown = talk(npcId);
        return anyShown(shown, "▸ Доложить") ? choose(shown, "▸ Доложить") : shown;
    }

    /** Spawns a mob of the type at the height near the player and kills it. */
    List<String> kill(String type, double y) {
        // The spawn is at x 3, z 3, so the height alone decides whether the kill counts as
        // underground.
        return kill(host.spawn(type, new Vec3(3, y, 3)));
    }

    List<String> kill(Entity mob) {
        return run("kill " + mob.getId());
    }

    String tracker() {
        return MelteRix.services().quests().trackerLine(profile());
    }

    long totalXp() {
        // XP is counted from level 0, so rewards can be compared even when they cause a level-up.
        return Levels.totalXpForLevel(profile().level) + profile().xp;
    }

    @Test
    void mainQuestRunsFromOfferToRewards() {
        // The tracker line is "—" while no quest is tracked.
        assertEquals("—", tracker());
        accept("vigred", "Голос под камнем");
        assertEquals("main_voice_under_stone", profile().trackedQuest);
        // A skeleton killed during the zombie stage still counts: once the eighth zombie closes
        // that stage, the tracker shows skeletons 1/6.
        kill("skeleton", 64);
        for (int i = 0; i < 7; i++) kill("zombie", 64);
        assertEquals("Голос под камнем · Упокоить зомби 7/8", tracker());
        kill("zombie", 64);
        assertEquals("Голос под камнем · Упокоить скелетов 1/6", tracker());
        for (int i = 0; i < 4; i++) kill("skeleton", 64);
        // The sixth skeleton closes the kill stages and shows the report instruction.
        assertShown(kill("skeleton", 64), "▸ Вернуться к Вигреду с докладом.");

        long shards = profile().soulShards;
        long xp = totalXp();
        List<String> done = report("vigred");
        assertShown(done, "✔ Голос под камнем");
        assertShown(done, "+ cooked_beef ×16");
        assertShown(done, "Steve продвигается по сюжету: «Голос под камнем»");
        assertShown(done, "Открыто новое задание: «Осколки печати» — ищите Архивариус Сольвейг");
        assertTrue(profile().isQuestCompleted("main_voice_under_stone"));
        assertNull(profile().trackedQuest);
        assertEquals("—", tracker());
        assertEquals(shards + 25, profile().soulShards);
        // The rewards are 25 shards, 220 XP, guard +60, shadows −30, 16 cooked beef and a named
        // uncommon level-4 iron sword.
        assertEquals(xp + 220, totalXp());
        assertEquals(60, profile().reputation("guard"));
        assertEquals(-30, profile().reputation("shadows"));
        assertEquals(16, player.getInventory().countItem(Items.COOKED_BEEF));
        ItemStack blade = StreamSupport.stream(player.getInventory().spliterator(), false)
                .filter(s -> s.is(Items.IRON_SWORD)).findFirst().orElseThrow();
        assertEquals("Клинок дозорного", blade.get(DataComponents.CUSTOM_NAME).getString());
        assertEquals(Rarity.UNCOMMON, RpgItems.rarityOf(blade));
        assertEquals(4, RpgItems.levelOf(blade));
    }

    @Test
    void twoQuestsFinishedByOneKillPayOnceWhenTheFirstLevelsUp() {
        QuestService quests = MelteRix.services().quests();
        PlayerProfile p = profile();
        p.level = 3;
        quests.accept(player, "side_wolves");
        quests.accept(player, "repeat_hunt");
        p.activeQuests.get("side_wolves").setCounter("wolves", 5);
        p.activeQuests.get("side_wolves").setCounter("spiders", 8);
        p.activeQuests.get("repeat_hunt").setCounter("any", 24);
        // Each quest is one kill short. The wolf completes both, and side_wolves' 180 XP carries
        // the player past level 3.
        p.xp = Levels.xpToNext(3) - 100; // the wolf's XP stays below, side_wolves' 180 goes over
        List<String> shown = kill("wolf", 64);
        assertTrue(p.level > 3);
        // Even with the level-up in the middle, the contract's completion line appears only once
        // and traders reputation ends at 100.
        assertEquals(1, shown.stream().filter(l -> l.contains("✔ Охотничий контракт")).count());
        assertEquals(100, p.reputation("traders"));
    }

    @Test
    void acceptRulesAndObjectiveKinds() {
        QuestService quests = MelteRix.services().quests();
        PlayerProfile p = profile();
        p.level = 14;
        p.completedQuests.addAll(List.of("side_wolves", "repeat_hunt"));
        // canAccept gives a distinct result for an unknown id, a level too low, a missing
        // prerequisite and a quest already done.
        assertEquals(UNKNOWN, quests.canAccept(p, "no_such_quest"));
        assertEquals(LOW_LEVEL, quests.canAccept(p, "main_frost_jarl"));
        assertEquals(LOCKED, quests.canAccept(p, "main_seal_shards"));
        assertEquals(ALREADY_DONE, quests.canAccept(p, "side_wolves"));
        // Bregga offers the repeatable contract again, not the finished side quest.
        List<String> bregga = talk("bregga");
        assertFalse(anyShown(bregga, "Волчья напасть"));
        choose(choose(bregga, "❗ Охотничий контракт"), "Я берусь.");
        assertEquals(ALREADY_ACTIVE, quests.canAccept(p, "repeat_hunt"));

        // Collected items count on every refresh and are taken only when the stage closes.
        p.completedQuests.add("main_voice_under_stone");
        run("give bone 14");
        accept("solveig", "Осколки печати");
        var seal = p.activeQuests.get("main_seal_shards");
        // Bones already carried count as soon as the quest is accepted.
        assertEquals(14, seal.counter("bone"));
        run("give rotten_flesh 10");
        talk("solveig");
        assertEquals(1, seal.stage);
        // When the stage closes, the talk refresh takes the items: 12 of the 14 bones and all 10
        // rotten flesh.
        assertEquals(2, player.getInventory().countItem(Items.BONE));
        assertEquals(0, player.getInventory().countItem(Items.ROTTEN_FLESH));
        p.activeQuests.remove("main_seal_shards");

        // Underground kills, then an elite, then a talk with Karn.
        p.completedQuests.add("main_seal_shards");
        accept("karn", "Тени под городом");
        var shadows = p.activeQuests.get("main_shadows_below");
        shadows.setCounter("depths", 14);
        kill("zombie", 64);
        // A kill at y 64 does not add to depths. One at y 20 brings it to 15 and closes stage 0,
        // and a later surface kill changes nothing.
        assertEquals(14, shadows.counter("depths"));
        kill("zombie", 20);
        assertEquals(1, shadows.stage);
        kill("zombie", 64);
        assertEquals(1, shadows.stage);
        Entity elite = host.spawn("zombie", new Vec3(3, 64, 3));
        elite.addTag("krpgElite");
        // A mob tagged krpgElite closes stage 1, and the report to Karn completes the quest.
        kill(elite);
        assertEquals(2, shadows.stage);
        report("karn");
        assertTrue(p.isQuestCompleted("main_shadows_below"));

        // Kills in the Nether count for a Nether objective; those in the overworld do not.
        p.completedQuests.add("main_choosing_sides");
        accept("solveig", "Пепельные врата");
        var gate = p.activeQuests.get("main_ashen_gate");
        gate.setCounter("nether_kills", 13);
        kill("zombie", 64);
        assertEquals(0, gate.stage);
        ServerLevel nether = host.server().getLevel(Level.NETHER);
        // This zombie is created directly in the Nether level, so its kill counts there and closes
        // the gate stage at 14.
        Entity zombie = EntityTypes.ZOMBIE.create(nether, EntitySpawnReason.COMMAND);
        zombie.snapTo(0, 64, 0, 0, 0);
        nether.addFreshEntity(zombie);
        kill(zombie);
        assertEquals(1, gate.stage);
    }
}
