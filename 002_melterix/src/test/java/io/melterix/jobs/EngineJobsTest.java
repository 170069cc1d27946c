/*
 * Checks the ability engine's tick and the HUD's through host commands. It covers delayed meteor
 * damage, cooldown expiry with its ready ping, and the order of scheduled callbacks that schedule
 * more. It also covers necromancer minions that cannot hurt their owner and expire, bone walls
 * that crumble, and mana regeneration with the low-mana hint. The last part checks the HUD state
 * reaching RpgClientState. become sets class, level and 1000 mana, and each test starts as op at
 * 100, 64, 100.
 */
package io.melterix.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.melterix.MelteRix;
import io.melterix.ability.AbilityEngine;
import io.melterix.client.RpgClientState;
import io.melterix.progression.StatEngine;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.skeleton.Skeleton;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The ability engine's tick and the HUD's; and a player's minion never hurts its owner. */
class EngineJobsTest extends HostTest {

    @BeforeEach
    void awayFromNpcs() {
        run("op");
        run("tp 100 64 100");
    }

    private void become(String clazz, int level) {
        profile().clazz = clazz;
        run("/rpgadmin level Steve " + level);
        profile().mana = 1000;
    }

    /** The soft ping played when a cooldown ends. */
    private long readyPings() {
        // Counts every such sound packet sent so far, so callers compare the count before and
        // after.
        return player.connection.sentPackets().stream().filter(p -> p instanceof ClientboundSoundPacket s
                && s.sound().value() == SoundEvents.EXPERIENCE_ORB_PICKUP && s.pitch() == 1.85f).count();
    }

    private static boolean noManaHint(List<String> shown) {
        return shown.stream().noneMatch(l -> l.startsWith("[bar] мана "));
    }

    @Test
    void scheduledEffectsCooldownsAndReadyPing() {
        become("mage", 35);
        LivingEntity f = (LivingEntity) host.spawn("iron_golem", player.position().add(0, 0, 5));
        run("/cast meteor");
        run("tick 19");
        // Meteor lands on the 20th tick after the cast and not before, then leaves the golem
        // burning.
        assertEquals(f.getMaxHealth(), f.getHealth());
        run("tick");
        assertTrue(f.getHealth() < f.getMaxHealth());
        assertTrue(f.getRemainingFireTicks() > 0);

        long pings = readyPings();
        run("/cast frostnova");
        // The cooldown is 280 ticks. After 279 ticks it shows 1 second left with no ping, and the
        // ping comes on the 280th.
        run("tick 279");
        assertShown(run("/cast frostnova"), "[bar] Ледяная волна · 1 с");
        assertEquals(pings, readyPings());
        run("tick");
        assertEquals(pings + 1, readyPings());
        assertTrue(run("/cast frostnova").contains("[bar] Ледяная волна"));

        // A scheduled effect that schedules a follow-up: the other due effects still run.
        AbilityEngine engine = MelteRix.services().abilities();
        List<String> ran = new ArrayList<>();
        // A callback scheduled during a tick runs on the next tick, even with delay 0, while
        // callbacks already due still run this tick.
        engine.schedule(0, () -> engine.schedule(0, () -> ran.add("follow-up")));
        engine.schedule(0, () -> ran.add("second"));
        run("tick");
        assertEquals(List.of("second"), ran);
        run("tick");
        assertEquals(List.of("second", "follow-up"), ran);
    }

    @Test
    void minionsSpareTheirOwnerAndExpireAndBoneWallsCrumble() {
        AbilityEngine engine = MelteRix.services().abilities();
        ServerLevel level = (ServerLevel) player.level();
        become("necromancer", 22);
        run("/cast raise_dead");
        List<Skeleton> minions = level.getAllEntities().stream()
                .filter(e -> e instanceof Skeleton s && engine.isOwnMinion(s, player)).map(e -> (Skeleton) e).toList();
        // Raise dead at level 22 makes two skeletons the engine counts as this player's minions.
        assertEquals(2, minions.size());
        Skeleton s = minions.get(0);
        float health = player.getHealth();
        // A hit from the player's own minion is refused and changes nothing, while the same hit on
        // a golem lands.
        assertFalse(player.hurtServer(level, player.damageSources().mobAttack(s), 4));
        assertEquals(health, player.getHealth());
        LivingEntity golem = (LivingEntity) host.spawn("iron_golem", player.position().add(6, 0, 0));
        assertTrue(golem.hurtServer(level, golem.damageSources().mobAttack(s), 4));

        run("/cast bone_wall");
        BlockPos wall = BlockPos.containing(player.position().add(0, 1, 2.5));
        assertTrue(level.getBlockState(wall).is(Blocks.BONE_BLOCK));
        // The bone block stays through 299 ticks and is air after 300.
        run("tick 299");
        assertTrue(level.getBlockState(wall).is(Blocks.BONE_BLOCK));
        run("tick");
        assertTrue(level.getBlockState(wall).isAir());

        // Counting the 300 wall ticks, the minion dies after 1000 ticks and its hits land on the
        // player again.
        run("tick 699");
        assertTrue(s.isAlive());
        run("tick");
        assertTrue(s.isRemoved());
        assertTrue(player.hurtServer(level, player.damageSources().mobAttack(s), 4));
    }

    @Test
    void regenLowManaHintAndHudPacket() {
        become("mage", 1);
        profile().mana = 0;
        player.setHealth(10);
        double regen = StatEngine.manaRegen(profile());
        // Regeneration comes once a second: engine ticks that are multiples of 20.
        assertTrue(noManaHint(run("tick " + (19 - host.server().getTickCount() % 20))));
        assertEquals(0, profile().mana);
        assertTrue(noManaHint(run("tick")));
        // Out of combat the step gives twice the regen in mana, plus 0.03 health.
        assertEquals(2 * regen, profile().mana, 1e-9);
        assertEquals(10.03, player.getHealth(), 1e-4);

        host.spawn("iron_golem", player.position().add(0, 0, 4));
        profile().mana = 20;
        run("/cast firebolt");
        // In combat now, with 8 mana (under 18%); the cast's own line holds the hint back 40 ticks.
        assertTrue(noManaHint(run("tick 39")));
        // Firebolt takes 20 down to 8. In combat, one regen step comes within 39 ticks, at the
        // normal rate.
        assertEquals(8 + regen, profile().mana, 1e-9);
        // On the 40th tick the hint shows rounded current and maximum mana, and it does not repeat
        // in the next 79 ticks.
        assertShown(run("tick"), "[bar] мана " + Math.round(profile().mana) + "/"
                + Math.round(StatEngine.maxMana(profile())));
        assertTrue(noManaHint(run("tick 79")));

        run("tick");
        RpgClientState.clear();
        run("tick 9");
        // After clearing, the HUD state stays empty for 9 ticks and arrives on the 10th with the
        // rounded mana.
        assertNull(RpgClientState.hud());
        run("tick");
        assertEquals(Math.round(profile().mana), RpgClientState.hud().mana());
    }
}
