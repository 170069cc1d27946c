/*
 * Tests ProfileStore on a temporary folder: one UUID.json file per profile, a cache that get fills
 * and unload empties, saveDirty writing only changed profiles, and recovery from broken, empty or
 * unwritable files.
 */
package io.melterix.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;

class ProfileStoreTest {

    @TempDir
    Path dir;

    /**
     * A fixed UUID keeps the expected file names predictable.
     */
    private final UUID id = UUID.fromString("00000000-0000-0000-0000-0000000000aa");

    private ProfileStore store() {
        return new ProfileStore(dir, LoggerFactory.getLogger("test"));
    }

    /**
     * Sorted so the comparison does not depend on the order the folder listing returns.
     */
    private List<String> files() throws IOException {
        try (Stream<Path> s = Files.list(dir)) {
            return s.map(p -> p.getFileName().toString()).sorted().toList();
        }
    }

    @Test
    void unloadSavesAndAnotherStoreReadsTheSameValues() throws IOException {
        ProfileStore first = store();
        assertNull(first.peek(id));
        // With nothing cached or on disk, get creates a fresh profile under this name, while peek
        // just above gave null.
        PlayerProfile p = first.get(id, "Alex");
        p.level = 14;
        p.xp = 321;
        p.clazz = "mage";
        p.setAttribute(RpgAttribute.INTELLECT, 9);
        p.setSlot(2, "fireball");
        p.setFlag("met_elder", 2);
        p.addReputation("guild", -15);
        p.completedQuests.add("q1");
        p.soulShards = 5000L;
        // unload writes the profile and drops it from the cache, leaving exactly one file and no
        // temporary file.
        first.unload(id);
        assertEquals(0, first.cachedCount());
        assertEquals(List.of(id + ".json"), files());

        // A second store starts with an empty cache, so peek has to read the file; every field set
        // above must survive, and lastSeen has been set above zero.
        PlayerProfile back = store().peek(id);
        assertEquals("Alex", back.name);
        assertEquals(14, back.level);
        assertEquals(321, back.xp);
        assertEquals("mage", back.clazz);
        assertEquals(9, back.attribute(RpgAttribute.INTELLECT));
        assertEquals("fireball", back.slot(2));
        assertEquals(2, back.flag("met_elder"));
        assertEquals(-15, back.reputation("guild"));
        assertTrue(back.isQuestCompleted("q1"));
        assertEquals(5000L, back.soulShards);
        assertTrue(back.lastSeen > 0);
    }

    @Test
    void loadTakesUuidFromFileNameAndNormalizes() throws IOException {
        // The uuid inside the file is ignored for the one in the file name; level 0, slot 9 and
        // the lone str attribute are then normalized.
        Files.writeString(dir.resolve(id + ".json"),
                "{\"uuid\":\"nonsense\",\"name\":\"Old\",\"level\":0,\"selectedSlot\":9,\"attributes\":{\"str\":7}}");
        PlayerProfile p = store().get(id, null);
        assertEquals(id, p.uuid());
        assertEquals("Old", p.name);
        assertEquals(1, p.level);
        assertEquals(3, p.selectedSlot);
        assertEquals(7, p.attribute(RpgAttribute.STRENGTH));
        assertEquals(1, p.attribute(RpgAttribute.AGILITY));
        assertEquals(PlayerProfile.ABILITY_SLOTS, p.abilityBar.size());
    }

    @Test
    void brokenFileIsMovedAsideAndEmptyFileIsNot() throws IOException {
        // Unparseable JSON is renamed to id.json.broken-something with its content kept, and get
        // returns a fresh level 1 profile under the given name.
        Files.writeString(dir.resolve(id + ".json"), "{\"level\": 5, broken");
        ProfileStore s = store();
        PlayerProfile p = s.get(id, "Bob");
        assertEquals(1, p.level);
        assertEquals("Bob", p.name);
        List<String> names = files();
        assertEquals(1, names.size());
        assertTrue(names.get(0).startsWith(id + ".json.broken-"), names.get(0));
        assertEquals("{\"level\": 5, broken", Files.readString(dir.resolve(names.get(0))));
        // the fresh profile is dirty, so it gets written
        s.saveDirty();
        assertTrue(Files.exists(dir.resolve(id + ".json")));

        UUID other = UUID.randomUUID();
        // An empty file is not moved aside; with a null name the fresh profile takes the UUID
        // string, and the folder holds the broken copy, id.json and this file.
        Files.writeString(dir.resolve(other + ".json"), "");
        PlayerProfile fresh = s.get(other, null);
        assertEquals(other.toString(), fresh.name);
        assertEquals(3, files().size());
    }

    @Test
    void saveDirtyWritesOnlyChangedProfiles() throws IOException {
        ProfileStore s = store();
        s.get(id, "Alex");
        // A newly created profile is dirty, so the first saveDirty writes it.
        s.saveDirty();
        Path file = dir.resolve(id + ".json");
        assertTrue(Files.exists(file));

        // nothing changed: saveDirty writes nothing
        Files.delete(file);
        // A get with the same name leaves the cached profile clean.
        PlayerProfile same = s.get(id, "Alex");
        s.saveDirty();
        assertFalse(Files.exists(file));

        // a new name marks the profile dirty
        assertSame(same, s.get(id, "Alexa"));
        s.saveDirty();
        assertTrue(Files.readString(file).contains("\"Alexa\""));

        s.unload(id);
        // After unload, a get loads a new object from disk instead of returning the old one.
        assertNotSame(same, s.get(id, null));

        // a failed write (a folder stands at the .tmp path) keeps the profile cached and dirty
        PlayerProfile unsaved = s.get(id, "Bob");
        Path tmp = Files.createDirectory(dir.resolve(id + ".json.tmp"));
        s.unload(id);
        // Because the write failed, unload kept the same object; once the folder is gone saveDirty
        // writes it.
        assertSame(unsaved, s.get(id, null));
        Files.delete(tmp);
        s.saveDirty();
        assertTrue(Files.readString(file).contains("\"Bob\""));
    }
}
