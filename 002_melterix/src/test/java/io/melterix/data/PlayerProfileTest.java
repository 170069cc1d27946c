/*
 * Tests PlayerProfile.normalize, which fills missing collections and attributes and pulls level
 * and selected slot into range, and setSlot, which keeps each ability in at most one bar slot and
 * ignores indexes outside the bar.
 */
package io.melterix.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class PlayerProfileTest {

    @Test
    void normalizeRepairsAnOldSave() {
        PlayerProfile p = new PlayerProfile();
        p.attributes = new LinkedHashMap<>();
        p.attributes.put("str", 7);
        p.abilityRanks = null;
        p.abilityBar = null;
        p.activeQuests = null;
        p.completedQuests = null;
        p.reputation = null;
        p.bestiary = null;
        p.discovered = null;
        p.flags = null;
        p.level = 0;
        // Range cases: level 0 becomes 1, and slot 7 becomes 3 while -1 becomes 0 below, the two
        // ends of the four-slot bar.
        p.selectedSlot = 7;
        p.normalize();

        // stored value kept, missing attributes added at 1
        assertEquals(7, p.attributes.get("str"));
        for (RpgAttribute a : RpgAttribute.values()) {
            assertTrue(p.attributes.containsKey(a.id), a.id);
        }
        assertEquals(1, p.attribute(RpgAttribute.SPIRIT));
        assertEquals(Arrays.asList(null, null, null, null), p.abilityBar);
        assertTrue(p.abilityRanks.isEmpty() && p.activeQuests.isEmpty() && p.completedQuests.isEmpty());
        assertTrue(p.reputation.isEmpty() && p.bestiary.isEmpty() && p.discovered.isEmpty() && p.flags.isEmpty());
        assertEquals(1, p.level);
        assertEquals(3, p.selectedSlot);

        p.selectedSlot = -1;
        p.level = 12;
        // A six-entry bar from an old save is cut to its first four entries.
        p.abilityBar = new ArrayList<>(Arrays.asList("a", "b", "c", "d", "e", "f"));
        p.normalize();
        assertEquals(0, p.selectedSlot);
        assertEquals(12, p.level);
        assertEquals(Arrays.asList("a", "b", "c", "d"), p.abilityBar);
    }

    @Test
    void setSlotKeepsOneSlotPerAbilityAndIgnoresBadIndex() {
        PlayerProfile p = new PlayerProfile(UUID.randomUUID(), "Alex");
        p.setSlot(2, "fireball");
        p.setSlot(1, "heal");
        // Putting fireball in slot 0 clears it from slot 2, where it was set first.
        p.setSlot(0, "fireball");
        assertEquals(Arrays.asList("fireball", "heal", null, null), p.abilityBar);

        p.setSlot(-1, "dash");
        // Both -1 and ABILITY_SLOTS lie outside the bar, so nothing changes, and slot() gives null
        // for such an index instead of throwing.
        p.setSlot(PlayerProfile.ABILITY_SLOTS, "dash");
        assertEquals(Arrays.asList("fireball", "heal", null, null), p.abilityBar);
        assertNull(p.slot(PlayerProfile.ABILITY_SLOTS));

        // null empties only the target slot
        p.setSlot(0, null);
        assertEquals(Arrays.asList(null, "heal", null, null), p.abilityBar);
    }
}
