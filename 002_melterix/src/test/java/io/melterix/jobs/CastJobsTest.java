/*
 * Checks /cast, the R and G keys and the effect of each class ability, using iron golems and a
 * zombie as targets. Setup gives op and moves the player, and become sets class, level 35, a level
 * view and ample mana. Foes spawn straight ahead on +Z with 500 health, and the previous batch is
 * discarded first. Damage is read as health lost and compared with a per-ability coefficient times
 * power(). become must run before power(), because power() reads the class and level it sets.
 */
package io.melterix.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.melterix.MelteRix;
import io.melterix.ability.Abilities;
import io.melterix.ability.AbilityEngine;
import io.melterix.progression.StatEngine;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.wolf.Wolf;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** /cast and its results, every ability's effect, the client's R and G keys. */
class CastJobsTest extends HostTest {

    /**
     * JUnit's default lifecycle builds a new instance per test method, so the list starts empty in
     * each test; foe() empties it and also() adds to it.
     */
    private final List<Entity> foes = new ArrayList<>();

    @BeforeEach
    void awayFromNpcs() {
        // Op lets the /rpgadmin calls in become and the tests run.
        run("op");
        run("tp 100 64 100");
    }

    /** Steve of the class at level 35 (all five abilities learned), looking along +Z, mana to spare. */
    private void become(String clazz) {
        profile().clazz = clazz;
        run("/rpgadmin level Steve 35");
        // Yaw 0 faces +Z, where foe and also place targets.
        run("look 0 0");
        // A large pool so mana cost never blocks a cast here.
        profile().mana = 1000;
    }

    /** Spell power as a cast computes it: spell power × (1 + 5% a level after the first). */
    private double power() {
        // At level 35 the factor is 1 + 0.05 × 34 = 2.7. It reads the current profile, so call it
        // after become.
        return StatEngine.spellPower(profile()) * (1 + 0.05 * (profile().level - 1));
    }

    /** A 500-health foe this far ahead; earlier foes are removed. */
    private LivingEntity foe(String type, double ahead) {
        // Removing old foes keeps area and chain abilities from hitting leftovers, which would
        // change the measured drops.
        foes.forEach(Entity::discard);
        foes.clear();
        return also(type, ahead);
    }

    private LivingEntity also(String type, double ahead) {
        LivingEntity e = (LivingEntity) host.spawn(type, player.position().add(0, 0, ahead));
        // Raising the max does not raise current health, so setHealth follows to fill it to 500.
        // The large pool keeps foes alive through heavy hits.
        e.getAttribute(Attributes.MAX_HEALTH).setBaseValue(500);
        e.setHealth(e.getMaxHealth());
        foes.add(e);
        return e;
    }

    private static double drop(LivingEntity e) {
        // Valid only for a foe that started at full health; the execute check measures from 150
        // instead.
        return e.getMaxHealth() - e.getHealth();
    }

    /** Casts the ability, which must succeed (its title on the action bar); returns what was shown. */
    private List<String> cast(String id) {
        List<String> shown = run("/cast " + id);
        // The message supplier runs only on failure and shows the id and everything printed.
        assertTrue(shown.contains("[bar] " + Abilities.get(id).title), () -> id + ": " + shown);
        return shown;
    }

    private static AbilityEngine engine() {
        return MelteRix.services().abilities();
    }

    @Test
    void castReportsEachResultAndSuggestsLearnedAbilities() {
        assertShown(run("/cast fireball"), "[bar] неизвестная способность");
        assertShown(run("/cast firebolt"), "[bar] сначала выберите класс");
        // With no class, the suggestion list is empty.
        assertEquals(List.of("suggestions: "), run("suggest /cast "));
        profile().clazz = "mage";
        assertShown(run("/cast firebolt"), "[bar] «Огненная стрела» ещё не изучена");
        // Level 5 learns firebolt (level 1) and frostnova (5), not chainlightning (12).
        run("/rpgadmin level Steve 5");
        assertShown(run("/cast chainlightning"), "[bar] «Цепная молния» ещё не изучена");
        // Only learned abilities are suggested, in slot order.
        assertEquals(List.of("suggestions: firebolt, frostnova"), run("suggest /cast "));
        double mana = profile().mana;
        // Nobody in sight: no cost and no cooldown, so the next cast goes through.
        assertShown(run("/cast firebolt"), "[bar] нет цели");
        LivingEntity f = foe("iron_golem", 4);
        cast("firebolt");
        // Firebolt costs 12 mana, sets the target on fire and puts itself on a 3-second cooldown.
        assertEquals(mana - 12, profile().mana, 1e-9);
        assertEquals(7 * power(), drop(f), 0.01);
        assertTrue(f.getRemainingFireTicks() > 0);
        assertShown(run("/cast firebolt"), "[bar] Огненная стрела · 3 с");
        // 24 is one short of frostnova's 25 cost (see the key test), so the cast is refused and
        // mana stays unchanged.
        profile().mana = 24;
        assertShown(run("/cast frostnova"), "[bar] не хватает маны · Ледяная волна");
        assertEquals(24, profile().mana);
    }

    @Test
    void keysCastTheSelectedSlotAndCycleSlots() {
        profile().clazz = "mage";
        run("/rpgadmin level Steve 5");
        double mana = profile().mana;
        // G moves the selection from index 0 to index 1, shown as slot 2. R then casts that slot
        // and starts a 14-second cooldown.
        assertShown(run("key G"), "[bar] слот 2 · Ледяная волна");
        assertEquals(1, profile().selectedSlot);
        assertTrue(run("key R").contains("[bar] Ледяная волна"));
        assertEquals(mana - 25, profile().mana, 1e-9);
        assertShown(run("key R"), "[bar] Ледяная волна · 14 с");
        // At level 5 only two abilities are learned, so slot 3 is empty, and R on it prints a hint
        // instead of casting.
        assertShown(run("key G"), "[bar] слот 3 пуст");
        assertShown(run("key R"), "[bar] слот 3 пуст · E → способности, G — сменить слот");
        // Two more presses go past slot 3 and wrap back to index 0.
        run("key G");
        assertShown(run("key G"), "[bar] слот 1 · Огненная стрела");
        assertEquals(0, profile().selectedSlot);
    }

    /** Meteor, raise_dead and bone_wall act through the engine's tick: see EngineJobsTest. */
    @Test
    void warriorMageAndRogueAbilitiesTakeEffect() {
        become("warrior");
        double p = power();
        LivingEntity f = foe("iron_golem", 3);
        cast("charge");
        // Charge throws the player upward with at least 0.42 vertical speed; its hit is checked
        // only after 7 ticks.
        assertTrue(player.getDeltaMovement().y >= 0.42);
        run("tick 7");
        assertEquals(6 * p, drop(f), 0.01);
        assertEquals(2, f.getEffect(MobEffects.SLOWNESS).getAmplifier());
        f = foe("iron_golem", 3);
        cast("whirlwind");
        assertEquals(8 * p, drop(f), 0.01);
        cast("warcry");
        assertTrue(player.hasEffect(MobEffects.STRENGTH));
        cast("unbreakable");
        assertEquals(3, player.getEffect(MobEffects.RESISTANCE).getAmplifier());
        assertTrue(player.hasEffect(MobEffects.ABSORPTION));
        f = foe("iron_golem", 3);
        // Health is set below max, so the execute damage of 36 × p is measured from 150.
        f.setHealth(150);
        assertShown(cast("execute"), "☠ КАЗНЬ!");
        assertEquals(36 * p, 150 - f.getHealth(), 0.01);

        become("mage");
        p = power();
        f = foe("iron_golem", 3);
        cast("frostnova");
        assertEquals(9 * p, drop(f), 0.01);
        assertEquals(2, f.getEffect(MobEffects.SLOWNESS).getAmplifier());
        f = foe("iron_golem", 4);
        LivingEntity g = also("iron_golem", 8);
        LivingEntity h = also("iron_golem", 12);
        cast("chainlightning");
        // The chain loses a quarter at each jump: 11, then 11 × 0.75 = 8.25, then 8.25 × 0.75 =
        // 6.1875, for foes at 4, 8 and 12 blocks.
        assertEquals(11 * p, drop(f), 0.01);
        assertEquals(8.25 * p, drop(g), 0.01);
        assertEquals(6.1875 * p, drop(h), 0.01);
        double z = player.getZ();
        cast("blink");
        // Blink moves the player exactly 14 blocks along +Z.
        assertEquals(z + 14, player.getZ(), 1e-9);

        become("rogue");
        p = power();
        assertShown(cast("backstab"), "Клинок налит тенью");
        // Backstab stores an empower multiplier of 3.0, which the engine reports for the player's
        // UUID.
        assertEquals(3.0, engine().consumeEmpower(player.getUUID()));
        f = foe("iron_golem", 3);
        cast("poisonblade");
        assertEquals(5 * p, drop(f), 0.01);
        assertEquals(1, f.getEffect(MobEffects.POISON).getAmplifier());
        f = foe("iron_golem", 6);
        // The target looks up: the caster still lands at its height; a wall there fails the cast.
        f.setXRot(-60);
        BlockPos wall = BlockPos.containing(f.position().add(0, 0, -1.6));
        player.level().setBlockAndUpdate(wall, Blocks.STONE.defaultBlockState());
        assertShown(run("/cast shadowstep"), "[bar] нет цели");
        player.level().setBlockAndUpdate(wall, Blocks.AIR.defaultBlockState());
        cast("shadowstep");
        // The caster lands 1.6 blocks before the target on Z, at the target's Y, and gains a 2.0
        // empower and Speed II.
        assertEquals(f.getZ() - 1.6, player.getZ(), 1e-9);
        assertEquals(f.getY(), player.getY(), 1e-9);
        assertEquals(2.0, engine().consumeEmpower(player.getUUID()));
        assertEquals(1, player.getEffect(MobEffects.SPEED).getAmplifier());
        // The view is set level along +Z again before the zombie is placed ahead.
        run("look 0 0");
        Mob m = (Mob) foe("zombie", 3);
        m.setTarget(player);
        cast("vanish");
        assertNull(m.getTarget());
        assertTrue(player.hasEffect(MobEffects.INVISIBILITY));
        f = foe("iron_golem", 2);
        cast("bladestorm");
        run("tick 40");
        // Bladestorm's damage over 40 ticks comes to 5 × 7 × p.
        assertEquals(5 * 7 * p, drop(f), 0.01);
    }

    @Test
    void rangerPaladinAndNecromancerAbilitiesTakeEffect() {
        become("ranger");
        double p = power();
        LivingEntity f = foe("iron_golem", 4);
        LivingEntity g = also("iron_golem", 10);
        cast("piercing_shot");
        assertEquals(10 * p, drop(f), 0.01);
        // Both foes, at 4 and 10 blocks, take the same 10 × p, so the shot does not fall off
        // between targets.
        assertEquals(10 * p, drop(g), 0.01);
        f = foe("iron_golem", 6);
        cast("arrow_rain");
        run("tick 50");
        // Arrow rain over 50 ticks comes to 6 × 6 × p on a foe 6 blocks ahead.
        assertEquals(6 * 6 * p, drop(f), 0.01);
        f = foe("iron_golem", 5);
        cast("hunters_mark");
        assertTrue(f.hasEffect(MobEffects.GLOWING));
        assertEquals(1.35, engine().vulnerabilityOf(f.getUUID()));
        cast("wolf_call");
        // Wolves count only if tame, owned by the player and known to the engine as the player's
        // minions. They are then discarded.
        List<Wolf> wolves = player.level().getAllEntities().stream().filter(e -> e instanceof Wolf w
                && w.isTame() && w.getOwner() == player && engine().isOwnMinion(w, player)).map(e -> (Wolf) e).toList();
        assertEquals(2, wolves.size());
        wolves.forEach(Entity::discard);
        cast("eagle_eye");
        assertEquals(1.45, engine().damageMultiplier(player.getUUID()));
        assertTrue(player.hasEffect(MobEffects.NIGHT_VISION));

        become("paladin");
        p = power();
        f = foe("zombie", 4);
        cast("smite");
        // On this zombie, smite deals its 9 × p times 2.2.
        assertEquals(9 * 2.2 * p, drop(f), 0.01);
        player.setHealth(1);
        cast("lay_on_hands");
        // The heal is 9 + 0.4 × level 35 = 23, so health goes from 1 to 24 unless max health is
        // lower.
        assertEquals(Math.min(player.getMaxHealth(), 1 + 9 + 0.4 * 35), player.getHealth(), 1e-4);
        cast("aura_light");
        assertEquals(1, player.getEffect(MobEffects.REGENERATION).getAmplifier());
        assertShown(cast("divine_shield"), "Свет хранит вас");
        assertEquals(4, player.getEffect(MobEffects.RESISTANCE).getAmplifier());
        f = foe("iron_golem", 5);
        cast("judgement");
        assertTrue(player.level().getAllEntities().stream().anyMatch(e -> e instanceof LightningBolt));
        assertEquals(22 * p, drop(f), 0.01);
        assertEquals(3, f.getEffect(MobEffects.SLOWNESS).getAmplifier());

        become("necromancer");
        p = power();
        player.setHealth(1);
        f = foe("iron_golem", 4);
        cast("drain_life");
        assertEquals(8 * p, drop(f), 0.01);
        // Drain life heals 70% of the 8 × p it dealt, capped at max health.
        assertEquals(Math.min(player.getMaxHealth(), 1 + 0.7 * 8 * p), player.getHealth(), 1e-3);
        f = foe("iron_golem", 4);
        cast("curse");
        assertEquals(1, f.getEffect(MobEffects.WEAKNESS).getAmplifier());
        assertEquals(1.30, engine().vulnerabilityOf(f.getUUID()));
        player.setHealth(1);
        f = foe("iron_golem", 3);
        g = also("iron_golem", 6);
        cast("soul_harvest");
        assertEquals(14 * p, drop(f), 0.01);
        assertEquals(14 * p, drop(g), 0.01);
        // Starting from 1 health with two foes hit, soul harvest is expected to leave exactly 9.
        assertEquals(9, player.getHealth(), 1e-4);
    }
}
