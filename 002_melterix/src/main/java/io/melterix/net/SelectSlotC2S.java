/*
 * Client-to-server request under melterix:select that carries a slot index; RpgSync's receiver
 * passes the index to selectSlot on the server thread. The codec writes the index as a single
 * VarInt and reads it back unchanged, with no range check here.
 */
package io.melterix.net;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record SelectSlotC2S(int slot) implements CustomPacketPayload {

    public static final Type<SelectSlotC2S> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("melterix", "select"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SelectSlotC2S> CODEC = StreamCodec.of(
            (buf, p) -> buf.writeVarInt(p.slot),
            buf -> new SelectSlotC2S(buf.readVarInt()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
