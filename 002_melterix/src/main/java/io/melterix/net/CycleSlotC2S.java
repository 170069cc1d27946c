/*
 * Empty client-to-server signal under the id melterix:cycle; RpgSync's receiver handles it by
 * moving the sender's selected ability slot forward by one on the server thread.
 */
package io.melterix.net;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record CycleSlotC2S() implements CustomPacketPayload {

    public static final CycleSlotC2S INSTANCE = new CycleSlotC2S();

    public static final Type<CycleSlotC2S> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("melterix", "cycle"));

    /**
     * Writes no bytes, and decoding always returns the shared INSTANCE.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CycleSlotC2S> CODEC =
            StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
