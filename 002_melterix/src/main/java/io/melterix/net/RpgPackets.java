/*
 * Registers the four payload codecs with Fabric: HudPayload for clientbound play and the three C2S
 * records for serverbound play. This must run before any of them is sent or received.
 */
package io.melterix.net;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;

public final class RpgPackets {

    private RpgPackets() {
    }

    public static void registerTypes() {
        PayloadTypeRegistry.clientboundPlay().register(HudPayload.TYPE, HudPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(CastC2S.TYPE, CastC2S.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(CycleSlotC2S.TYPE, CycleSlotC2S.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(SelectSlotC2S.TYPE, SelectSlotC2S.CODEC);
    }
}
