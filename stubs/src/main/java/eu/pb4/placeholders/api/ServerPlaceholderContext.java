// Stand-in for Placeholder API's placeholder context: what a placeholder is parsed for, here the
// player (or none).
package eu.pb4.placeholders.api;

import net.minecraft.server.level.ServerPlayer;

public record ServerPlaceholderContext(ServerPlayer serverPlayer) {

    /** The context of a player; null gives a context without a player. */
    public static ServerPlaceholderContext of(ServerPlayer player) {
        return new ServerPlaceholderContext(player);
    }
}
