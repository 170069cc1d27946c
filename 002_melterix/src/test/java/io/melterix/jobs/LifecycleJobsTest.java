/*
 * Runs whole-server lifecycle jobs against one joined player: NPC placement and its file, profile
 * reload on rejoin, timed and final saves, respawn, and the client's HUD state. Each test drives
 * the host only through console lines and ticks, then reads the profile store, entity tags and
 * files under the temporary directory. The NPC test restarts the host in the same directory, so
 * the second start reads what the first one wrote.
 */
package io.melterix.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.melterix.MelteRix;
import io.melterix.client.RpgClientState;
import io.melterix.data.PlayerProfile;
import io.melterix.data.RpgAttribute;
import io.melterix.npc.Npcs;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import standin.StandInHost;

/** Placing and keeping NPCs, join, leave and save, respawn, and the client's HUD state. */
class LifecycleJobsTest extends HostTest {

    /**
     * NPCs are found by their entity tag "krpgNpc_" plus the id, so an NPC that has been discarded
     * gives an empty list.
     */
    List<Entity> npcs(String id) {
        return player.level().getAllEntities().stream().filter(e -> e.entityTags().contains("krpgNpc_" + id)).toList();
    }

    /**
     * Every mod file lives under config/kolos-rpg inside the per-test temporary directory, so
     * nothing carries over from one test to the next.
     */
    Path file(String name) {
        return dir.resolve("config/kolos-rpg/" + name);
    }

    @Test
    void npcsPlacedAroundSpawnRespawnedWhenMissingAndKeptFromTheirFile() throws Exception {
        // The file is read right after startup, so it must already hold every NPC's UUID before
        // any tick has run.
        String saved = Files.readString(file("npcs.json"));
        for (Npcs.NpcDef def : Npcs.all()) {
            Entity npc = npcs(def.id).get(0);
            // on a circle of 7.5 blocks around the spawn (0, 0), block-centred
            assertEquals(7.5, Math.hypot(npc.getX() - 0.5, npc.getZ() - 0.5), 0.75, def.id);
            assertTrue(((Mob) npc).isNoAi() && npc.isInvulnerable(), def.id);
            assertTrue(saved.contains(npc.getUUID().toString()), def.id);
        }
        Entity vigred = npcs("vigred").get(0);
        vigred.discard();
        run("tick 198"); // the check runs on every 200th tick; the host has ticked once
        assertTrue(npcs("vigred").isEmpty());
        // The 200th tick finds vigred missing and places a new entity with a new UUID at the old
        // position, then rewrites the file with that UUID.
        run("tick");
        Entity back = npcs("vigred").get(0);
        assertNotEquals(vigred.getUUID(), back.getUUID());
        assertEquals(vigred.position(), back.position());
        assertTrue(Files.readString(file("npcs.json")).contains(back.getUUID().toString()));

        // a later start keeps the file's placements instead of the defaults
        host.stop();
        // The file is replaced while the host is stopped, so the next start loads it. Only karn is
        // listed, so vigred is not placed at all.
        Files.writeString(file("npcs.json"), "{\"karn\":{\"x\":20.5,\"y\":64,\"z\":20.5}}");
        host = StandInHost.start(dir, 42L);
        player = host.join("Steve");
        assertEquals(new Vec3(20.5, 64, 20.5), npcs("karn").get(0).position());
        assertTrue(npcs("vigred").isEmpty());
    }

    @Test
    void returningPlayerGetsSavedProfileStatsManaHudAndPrompts() {
        PlayerProfile p = profile();
        p.level = 5;
        p.unspentPoints = 4;
        p.mana = 0;
        p.setAttribute(RpgAttribute.ENDURANCE, 10);
        run("leave");
        List<String> shown = run("join");
        // Rejoining creates a new player entity, so the field is refreshed before any stats are
        // read from it.
        player = host.player();
        assertShown(shown, "ур. 5");
        assertTrue(line(shown, "очки характеристик: 4").endsWith("→ /rpg stats"));
        assertEquals(75, profile().mana, 1e-9); // empty mana refilled: 60 + 5·1 + 2·5
        // 20 + 10·0.6 + 4·0.4 = 27.6 max health, applied as the player joins.
        assertEquals(20 + 10 * 0.6 + 4 * 0.4, player.getMaxHealth(), 1e-4);
        assertEquals(5, RpgClientState.hud().level());
        assertEquals(4, RpgClientState.hud().unspent());
        assertEquals(75, RpgClientState.hud().maxMana());

        // With no unspent points left, the second join drops the stats prompt and shows only the
        // class prompt.
        profile().unspentPoints = 0;
        profile().mana = 30;
        run("leave");
        shown = run("join");
        player = host.player();
        assertEquals(30, profile().mana, 1e-9); // positive mana is kept
        assertTrue(line(shown, "класс ещё не выбран").endsWith("→ /rpg class"));
        assertFalse(shown.toString().contains("очки характеристик"));
    }

    @Test
    void dirtyProfilesSavedEveryMinuteLeaveUnloadsAndStopSavesAll() throws Exception {
        assertEquals(1, RpgClientState.hud().level());
        Path steve = file("players/" + player.getUUID() + ".json");
        run("tick 1198"); // 1199 ticks with the host's first
        assertFalse(Files.exists(steve));
        run("tick");
        // The 1200th tick writes Steve's file, the first save the player gets.
        assertTrue(Files.exists(steve));
        profile().soulShards = 321; // changed without being marked dirty
        run("tick 1200");
        // Another 1200 ticks leave 321 out of the file, because only profiles marked dirty are
        // written.
        assertFalse(Files.readString(steve).contains("321"));

        // Alex joins and leaves while Steve stays online
        run("join Alex");
        Path alex = file("players/" + host.player().getUUID() + ".json");
        // Both online profiles are cached. Alex's leave unloads only Alex and writes Alex's file.
        assertEquals(2, MelteRix.services().store().cachedCount());
        run("leave");
        assertEquals(1, MelteRix.services().store().cachedCount());
        assertTrue(Files.exists(alex));
        assertNull(RpgClientState.hud());

        host.stop();
        // Stopping writes every cached profile whether dirty or not, so the unmarked 321 finally
        // reaches the file.
        assertTrue(Files.readString(steve).contains("\"soulShards\": 321"));
    }

    @Test
    void respawnReappliesStatsAndSetsHalfMana() {
        profile().setAttribute(RpgAttribute.ENDURANCE, 10); // not applied yet
        run("die");
        run("respawn");
        // Respawn reapplies the stored endurance: 20 + 10·0.6 = 26 max health.
        assertEquals(20 + 10 * 0.6, player.getMaxHealth(), 1e-4);
        // Respawn sets mana to half of the maximum: (60 + 5 + 2)·0.5 = 33.5.
        assertEquals((60 + 5 + 2) * 0.5, profile().mana, 1e-9);
    }
}
