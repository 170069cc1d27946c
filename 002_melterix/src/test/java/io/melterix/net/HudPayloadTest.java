/*
 * Checks HudPayload's stream codec: a full payload decodes equal to itself with no bytes left,
 * null strings come back empty, the class title is limited to 64 characters while the quest takes
 * 128, and a hand-written buffer shows the slot count is clamped on read.
 */
package io.melterix.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;

import org.junit.jupiter.api.Test;

class HudPayloadTest {

    /**
     * Encodes and then decodes through one buffer; no readable bytes afterwards means decode
     * consumed exactly what encode wrote.
     */
    private static HudPayload roundTrip(HudPayload p) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        HudPayload.CODEC.encode(buf, p);
        HudPayload back = HudPayload.CODEC.decode(buf);
        assertEquals(0, buf.readableBytes());
        return back;
    }

    @Test
    void codecRoundTripsEveryFieldAndSendsNullsAsEmpty() {
        // 9_000_000_000 is beyond int range, so that field must travel as a long.
        HudPayload full = new HudPayload(37, 9_000_000_000L, 4_321L, 6, "Маг", 0xFFB56BFF, 140, 250,
                12, 8, 30, 15, 9, 2, List.of("fireball", "", "frost_nova", "blink"), 4, "Тени леса 2/5", 123_456L);
        assertEquals(full, roundTrip(full));

        // Arrays.asList is used because List.of rejects null elements.
        HudPayload nulls = new HudPayload(1, 0, 93, 0, null, 0, 0, 0, 1, 1, 1, 1, 1, 0,
                Arrays.asList("heal", null), 0, null, 0);
        HudPayload back = roundTrip(nulls);
        assertEquals("", back.classTitle());
        assertEquals("", back.quest());
        assertEquals(List.of("heal", ""), back.slots());

        // quest allows 128 characters, the class title only 64
        String long100 = "x".repeat(100);
        assertEquals(long100, roundTrip(new HudPayload(1, 0, 0, 0, "", 0, 0, 0, 1, 1, 1, 1, 1, 0,
                List.of(), 0, long100, 0)).quest());
        // A 100-character class title is over its 64-character limit, so the round trip throws.
        assertThrows(RuntimeException.class, () -> roundTrip(new HudPayload(1, 0, 0, 0, long100, 0, 0, 0,
                1, 1, 1, 1, 1, 0, List.of(), 0, "", 0)));
    }

    /** Writes the wire format by hand with the given slot count and number of slot strings. */
    private static HudPayload readWithSlotCount(int count, int written) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        // The writes must follow the codec's field order exactly.
        buf.writeVarInt(5);
        buf.writeVarLong(10);
        buf.writeVarLong(200);
        buf.writeVarInt(0);
        buf.writeUtf("Воин", 64);
        buf.writeInt(0xFF0000);
        for (int i = 0; i < 7; i++) {
            buf.writeVarInt(i); // mana, maxMana, str, dex, intel, con, spi
        }
        buf.writeVarInt(1); // selected
        // The declared count may differ from the number of strings that follow, to test how the
        // reader copes.
        buf.writeVarInt(count);
        for (int i = 0; i < written; i++) {
            buf.writeUtf("s" + i, 64);
        }
        buf.writeVarInt(3);
        buf.writeUtf("quest", 128);
        buf.writeVarLong(77);
        return HudPayload.CODEC.decode(buf);
    }

    @Test
    void slotCountIsClampedOnRead() {
        // With 12 declared and 8 written, the reader takes 8 slots and still reads cooldown, quest
        // and shards correctly, so it reads at most 8 slot strings.
        HudPayload many = readWithSlotCount(12, 8);
        assertEquals(8, many.slots().size());
        assertEquals("s7", many.slots().get(7));
        assertEquals(3, many.cooldownSec());
        assertEquals("quest", many.quest());
        assertEquals(77, many.shards());

        // A negative count reads no slots and leaves the rest of the fields intact.
        HudPayload negative = readWithSlotCount(-1, 0);
        assertEquals(List.of(), negative.slots());
        assertEquals("quest", negative.quest());
        assertEquals(77, negative.shards());
    }
}
