package io.melterix.ability;

import java.util.function.Predicate;

import net.minecraft.server.level.ServerPlayer;

/** Точка подключения обработчика смены рук для каста способностей. */
public final class CastHook {

    private CastHook() {
    }

    /**
     * volatile, so a handler set on one thread is seen by whichever thread dispatches the event.
     */
    private static volatile Predicate<ServerPlayer> handler;

    public static void setHandler(Predicate<ServerPlayer> newHandler) {
        handler = newHandler;
    }

    /** Передаёт смену рук обработчику; true — событие обработано. */
    public static boolean onSwapHands(ServerPlayer player) {
        // Read once into a local so a concurrent setHandler cannot swap it between the check and
        // the call. With no handler, the event is left unhandled.
        Predicate<ServerPlayer> current = handler;
        return current != null && current.test(player);
    }
}
