/*
 * Empty client-to-server signal under the id melterix:cast; RpgSync's receiver handles it by
 * casting the sender's selected ability on the server thread.
 */
package io.melterix.net;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record CastC2S() implements CustomPacketPayload {

    public static final CastC2S INSTANCE = new CastC2S();

    public static final Type<CastC2S> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("melterix", "cast"));

    /**
     * Unit codec: nothing goes on the wire, and every decode yields INSTANCE.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CastC2S> CODEC =
            StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
