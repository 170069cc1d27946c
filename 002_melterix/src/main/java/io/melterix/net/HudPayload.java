/*
 * Snapshot of one player's level, experience, attributes, mana, ability slots, cooldown, quest
 * line and shards, sent from server to client under melterix:hud. RpgSync.of builds it, and
 * RpgPackets registers CODEC for the clientbound play phase. The stream carries no field names, so
 * write and read must handle the fields in exactly the same order and with the same encodings.
 * Changing one side without the other shifts every later value.
 */
package io.melterix.net;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record HudPayload(int level, long xp, long xpNeed, int unspent,
                         String classTitle, int classColor,
                         int mana, int maxMana,
                         int str, int dex, int intel, int con, int spi,
                         int selected, List<String> slots, int cooldownSec,
                         String quest, long shards) implements CustomPacketPayload {

    public static final Type<HudPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("melterix", "hud"));

    public static final StreamCodec<RegistryFriendlyByteBuf, HudPayload> CODEC = StreamCodec.of(
            (buf, p) -> write(buf, p),
            HudPayload::read);

    /**
     * classColor uses a fixed-width writeInt so all 32 bits of a packed colour survive, while the
     * counters use variable-length ints and longs. Null strings become empty through nz, and each
     * string must fit its cap of 64 or 128 characters.
     */
    private static void write(RegistryFriendlyByteBuf buf, HudPayload p) {
        buf.writeVarInt(p.level);
        buf.writeVarLong(p.xp);
        buf.writeVarLong(p.xpNeed);
        buf.writeVarInt(p.unspent);
        buf.writeUtf(nz(p.classTitle), 64);
        buf.writeInt(p.classColor);
        buf.writeVarInt(p.mana);
        buf.writeVarInt(p.maxMana);
        buf.writeVarInt(p.str);
        buf.writeVarInt(p.dex);
        buf.writeVarInt(p.intel);
        buf.writeVarInt(p.con);
        buf.writeVarInt(p.spi);
        buf.writeVarInt(p.selected);
        buf.writeVarInt(p.slots.size());
        for (String s : p.slots) buf.writeUtf(nz(s), 64);
        buf.writeVarInt(p.cooldownSec);
        buf.writeUtf(nz(p.quest), 128);
        buf.writeVarLong(p.shards);
    }

    private static HudPayload read(RegistryFriendlyByteBuf buf) {
        int level = buf.readVarInt();
        long xp = buf.readVarLong();
        long xpNeed = buf.readVarLong();
        int unspent = buf.readVarInt();
        String classTitle = buf.readUtf(64);
        int classColor = buf.readInt();
        int mana = buf.readVarInt();
        int maxMana = buf.readVarInt();
        int str = buf.readVarInt();
        int dex = buf.readVarInt();
        int intel = buf.readVarInt();
        int con = buf.readVarInt();
        int spi = buf.readVarInt();
        int selected = buf.readVarInt();
        // The slot count is clamped to 0..8 before it sizes the list and drives the loop, so a
        // large or negative count never sets the allocation size.
        int slotCount = Math.clamp(buf.readVarInt(), 0, 8);
        List<String> slots = new ArrayList<>(slotCount);
        for (int i = 0; i < slotCount; i++) slots.add(buf.readUtf(64));
        int cooldownSec = buf.readVarInt();
        String quest = buf.readUtf(128);
        long shards = buf.readVarLong();
        return new HudPayload(level, xp, xpNeed, unspent, classTitle, classColor,
                mana, maxMana, str, dex, intel, con, spi,
                selected, slots, cooldownSec, quest, shards);
    }

    /**
     * Maps null to the empty string so that writeUtf always receives a value.
     */
    private static String nz(String s) {
        return s == null ? "" : s;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
