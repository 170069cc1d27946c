/*
 * Spawns zombies at chosen distances, depths and dimensions and checks the level, name, health,
 * attributes and elite state that MobScaling gives them when loaded, then breaks blocks to check
 * first-find cues and random shard drops. Mobs are spawned through the host at a position, or
 * through the entity type's own spawn in another dimension's server level.
 */
package io.melterix.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.melterix.mob.MobScaling;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Mob scaling on load, and block breaking. */
class WorldJobsTest extends HostTest {

    /**
     * Spawns count zombies at (x, y, 0) in the host's level and casts each one to Mob.
     */
    private List<Mob> zombies(int count, double x, double y) {
        List<Mob> mobs = new ArrayList<>();
        for (int i = 0; i < count; i++) mobs.add((Mob) host.spawn("zombie", new Vec3(x, y, 0)));
        return mobs;
    }

    /**
     * Spawns a naturally spawned zombie at (x, 64, 0) in the given dimension's server level and
     * returns its scaled level.
     */
    private int levelIn(net.minecraft.resources.ResourceKey<Level> dimension, int x) {
        return MobScaling.levelOf(EntityTypes.ZOMBIE.spawn(host.server().getLevel(dimension), new BlockPos(x, 64, 0),
                EntitySpawnReason.NATURAL));
    }

    @Test
    void mobsTakeTheirZoneLevelWithElitesOnlyFromZoneThree() {
        // Beside the spawn: zone 1, health ×1.07, damage +0.28, and no elites at all.
        for (Mob mob : zombies(60, 3, 64)) {
            assertEquals(1, MobScaling.levelOf(mob));
            assertFalse(MobScaling.isElite(mob));
            assertEquals("Зомби [Ур. 1]", mob.getName().getString());
            // Zombie base health 20 × 1.07 = 21.4, and base attack 3 + 0.28 = 3.28.
            assertEquals(21.4, mob.getHealth(), 1e-4);
            assertEquals(3.28, mob.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-9);
        }
        // 1000 blocks out: zone 1 + 3 = 4; about one in eleven is an elite.
        int elites = 0;
        List<Mob> far = zombies(40, 1000, 64);
        for (Mob mob : far) {
            assertEquals(4, MobScaling.levelOf(mob));
            boolean elite = MobScaling.isElite(mob);
            elites += elite ? 1 : 0;
            assertEquals(elite ? "⚔ Зомби [Ур. 4]" : "Зомби [Ур. 4]", mob.getName().getString());
            // At level 4: 20 × 1.28 = 25.6 and 3 + 1.12 = 4.12, which is 7% health and 0.28 damage
            // per level; elite values are 30 health and 3 damage higher.
            assertEquals(elite ? 55.6 : 25.6, mob.getMaxHealth(), 1e-4);
            // Current health is raised to the new maximum rather than left at the base 20.
            assertEquals(mob.getMaxHealth(), mob.getHealth());
            assertEquals(elite ? 7.12 : 4.12, mob.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-9);
            assertEquals(elite ? 4.0 : 0.0, mob.getAttributeValue(Attributes.ARMOR), 1e-9);
            assertEquals(elite ? 0.4 : 0.0, mob.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE), 1e-9);
            assertEquals(elite, mob.isCurrentlyGlowing());
            assertEquals(elite, mob.isCustomNameVisible());
            assertEquals(elite, mob.isPersistenceRequired());
        }
        // Elites are random, so the test only asks for some but not all of the 40.
        assertTrue(elites > 0 && elites < far.size(), "elites: " + elites);

        // Loaded again (a chunk reload): the tag keeps the bonuses from stacking.
        Mob mob = far.get(0);
        float max = mob.getMaxHealth();
        player.level().addFreshEntity(mob);
        assertEquals(max, mob.getMaxHealth());
        assertEquals(1, mob.entityTags().stream().filter(t -> t.startsWith("krpgL")).count());

        // Depth and dimension: 3000 out at y=0 is 1 + 11 + 2; the Nether adds 8, the End 16, capped at 40.
        assertEquals(14, MobScaling.levelOf(zombies(1, 3000, 0).get(0)));
        // In the Nether at x = 0 the level is zone 1 plus 8, so 9.
        assertEquals(9, levelIn(Level.NETHER, 0));
        assertEquals(40, levelIn(Level.END, 100000));

        Mob cow = (Mob) host.spawn("cow", new Vec3(3, 64, 0));
        // A cow gets level 0 and no custom name.
        assertEquals(0, MobScaling.levelOf(cow));
        assertNull(cow.getCustomName());
    }

    /**
     * Breaks the block the given number of times, counts "+1 осколок" cues and fails on any
     * first-find cue. The shard gain must equal the cue count, so each drop is one shard shown by
     * one cue.
     */
    private int shardsFrom(String block, int breaks) {
        long before = profile().soulShards;
        int cues = 0;
        for (int i = 0; i < breaks; i++) {
            List<String> shown = run("break " + block);
            cues += (int) shown.stream().filter(l -> l.equals("[bar] +1 осколок")).count();
            assertFalse(shown.stream().anyMatch(l -> l.contains("находка")), block);
        }
        assertEquals(profile().soulShards - before, cues);
        return cues;
    }

    @Test
    void breakingOresGivesFirstFindCuesOnceAndShardsByOre() {
        // The first diamond and debris breaks show a find cue and set flags; later breaks,
        // including deepslate diamond ore, must show none.
        assertShown(run("break diamond_ore"), "находка — алмазы");
        assertShown(run("break ancient_debris"), "находка — обломки");
        assertTrue(profile().hasFlag("first_diamond") && profile().hasFlag("first_debris"));
        shardsFrom("deepslate_diamond_ore", 5);
        shardsFrom("ancient_debris", 5);

        // Stone gives no shards in 300 breaks.
        assertEquals(0, shardsFrom("stone", 300));
        // 8% for diamond (about 32 in 400), 1.2% for coal (about 5).
        int diamond = shardsFrom("diamond_ore", 400);
        int coal = shardsFrom("coal_ore", 400);
        // The rolls are random, so the bounds are wide: 12 to 56 around an expected 32 out of 400.
        assertTrue(diamond >= 12 && diamond <= 56, "diamond shards: " + diamond);
        assertTrue(coal <= 16 && coal < diamond, "coal shards: " + coal);
    }
}
