// Stand-in for Fabric API's ServerPlayNetworking: server-side payload receivers and sending to
// the one connected client. A payload crosses through its codec (PayloadTypeRegistry).
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {

    private static final Map<CustomPacketPayload.Type<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ServerPlayNetworking() {
    }

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type,
            PlayPayloadHandler<T> handler) {
        return RECEIVERS.put(type, handler) == null;
    }

    public static boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) {
        return ClientPlayNetworking.connectedAs() == player && ClientPlayNetworking.hasReceiver(type);
    }

    /**
     * A payload for any player other than the one the client is connected as is dropped silently
     * in this stub; Fabric sends it on that player's own connection.
     */
    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        if (ClientPlayNetworking.connectedAs() == player) {
            ClientPlayNetworking.receive(PayloadTypeRegistry.toClient(payload));
        }
    }

    public static boolean hasReceiver(CustomPacketPayload.Type<?> type) {
        return RECEIVERS.containsKey(type);
    }

    /** A payload from the client arrives for the player it is connected as. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void receive(ServerPlayer player, T payload) {
        PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) RECEIVERS.get(payload.type());
        if (handler != null) {
            handler.receive(payload, new Context(player.server, player));
        }
    }

    public static void clearReceivers() {
        RECEIVERS.clear();
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    /**
     * Holds only the server and the player; Fabric's context also gives a response sender.
     */
    public record Context(MinecraftServer server, ServerPlayer player) {
    }
}
