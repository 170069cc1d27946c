/*
 * Checks that the client draws its kept HUD payload of level, mana, the selected bar slot and
 * cooldown, and that it draws nothing once the player leaves and the payload is gone.
 */
package io.melterix.jobs;

import static org.junit.jupiter.api.Assertions.assertTrue;

import io.melterix.data.PlayerProfile;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The client draws the HUD payload it keeps, and nothing without one. */
class HudTest extends HostTest {

    @Test
    void hudShowsLevelManaSlotAndCooldownUntilDisconnect() {
        run("tick 10");
        List<String> frame = run("hud");
        assertShown(frame, "Ур. 1");
        assertShown(frame, "Мана " + Math.round(profile().mana));
        assertShown(frame, "▶1 —");

        run("op");
        run("/rpgadmin level Steve 3");
        PlayerProfile profile = profile();
        profile.clazz = "warrior";
        run("/rpgadmin level Steve 3");
        run("/cast charge");
        // Ten ticks after the cast the HUD shows the rest of the cooldown in whole seconds.
        run("tick 10");
        frame = run("hud");
        assertShown(frame, "▶1 Рывок");
        assertShown(frame, "⌛ 8 с");

        run("leave");
        // Leaving drops the client's payload, so the frame comes back with no lines at all.
        assertTrue(run("hud").isEmpty());
    }
}
