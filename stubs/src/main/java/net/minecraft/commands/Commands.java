// Stand-in for Minecraft's net.minecraft.commands.Commands: the server's command dispatcher, the
// builder shortcuts and permission levels, and running a command a player typed.
package net.minecraft.commands;

import java.util.function.Predicate;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

public class Commands {

    public static final int LEVEL_ALL = 0;
    public static final int LEVEL_MODERATORS = 1;
    public static final int LEVEL_GAMEMASTERS = 2;
    public static final int LEVEL_ADMINS = 3;
    public static final int LEVEL_OWNERS = 4;

    /** ChatFormatting.GRAY and RED. */
    private static final int GRAY = 0xAAAAAA;
    private static final int RED = 0xFF5555;

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /** Which servers a command is registered for. */
    public enum CommandSelection {
        ALL, DEDICATED, INTEGRATED
    }

    public Commands() {
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /** Sources with at least this permission level. */
    public static Predicate<CommandSourceStack> hasPermission(int level) {
        return source -> source.hasPermission(level);
    }

    /**
     * Runs the command (a leading "/" is dropped). A syntax error is sent to the source as its
     * message, then the input up to the error marked {@code <--[HERE]}; any other failure as
     * "An unexpected error occurred trying to execute that command".
     */
    public void performPrefixedCommand(CommandSourceStack source, String command) {
        command = command.startsWith("/") ? command.substring(1) : command;
        try {
            dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getRawMessage().getString()));
            if (e.getInput() != null && e.getCursor() >= 0) {
                int cursor = Math.min(e.getInput().length(), e.getCursor());
                MutableComponent context = Component.empty().withStyle(Style.EMPTY.withColor(GRAY));
                if (cursor > 10) {
                    context.append("...");
                }
                context.append(e.getInput().substring(Math.max(0, cursor - 10), cursor));
                if (cursor < e.getInput().length()) {
                    context.append(Component.literal(e.getInput().substring(cursor))
                            .withStyle(Style.EMPTY.withColor(RED)));
                }
                context.append(Component.literal("<--[HERE]").withStyle(Style.EMPTY.withColor(RED).withItalic(true)));
                source.sendFailure(context);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            String detail = e.getMessage() == null ? e.getClass().getName() : e.getMessage();
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command")
                    .withStyle(Style.EMPTY.withHoverEvent(new HoverEvent.ShowText(Component.literal(detail)))));
        }
    }
}
