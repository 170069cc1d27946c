// Stand-in for Minecraft's net.minecraft.commands.CommandSourceStack: who runs a command (a player,
// or the server console when there is none), their permission level and where replies go.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {

    /** ChatFormatting.RED. */
    private static final int RED = 0xFF5555;

    private final MinecraftServer server;
    private final ServerPlayer player;

    /** A player's source, or the console's when player is null. */
    public CommandSourceStack(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** The player running the command, or null for the console. */
    public ServerPlayer getPlayer() {
        return player;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) {
            throw new CommandSyntaxException("A player is required to run this command here");
        }
        return player;
    }

    /** Operators have level 4 and other players 0; the console has 4. */
    public boolean hasPermission(int level) {
        int own = player == null || server.getPlayerList().isOp(player.getGameProfile()) ? 4 : 0;
        return own >= level;
    }

    /** To the player's chat, or printed by the console. */
    public void sendSystemMessage(Component message) {
        if (player != null) {
            player.sendSystemMessage(message);
        } else {
            System.out.println(message.getString());
        }
    }

    /** The message in red. */
    public void sendFailure(Component message) {
        sendSystemMessage(Component.empty().append(message).withStyle(Style.EMPTY.withColor(RED)));
    }
}
