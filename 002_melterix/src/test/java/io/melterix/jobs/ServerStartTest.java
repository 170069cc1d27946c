/*
 * Starts a host with the kolos-rpg mod and checks that the shared services exist, that the joining
 * player is greeted and begins at level 1, and that after leaving the profile is on disk as a JSON
 * file named by the player's UUID.
 */
package io.melterix.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.melterix.MelteRix;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** The server start builds the services; a join loads the profile and greets. */
class ServerStartTest extends HostTest {

    @Test
    void startBuildsServicesAndJoinGreets() {
        assertTrue(host.modIds().contains("kolos-rpg"));
        assertTrue(MelteRix.services() != null);
        assertShown(joined, "Хроники Колоса");
        assertEquals(1, profile().level);
        host.leave();
        assertTrue(Files.exists(dir.resolve("config/kolos-rpg/players/" + player.getUUID() + ".json")));
    }
}
