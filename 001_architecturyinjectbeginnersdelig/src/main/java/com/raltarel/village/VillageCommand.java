/*
 * Registers the /village command, which passes the player who runs it to VillageManager.hint and
 * sends back the hint, or a failure message while no village is known.
 */
package com.raltarel.village;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

/** /village: tells the player who runs it where the nearest village lies from them. */
public final class VillageCommand {

    private VillageCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("village").executes(context -> {
            // getPlayerOrException makes the command fail when a source that is not a player, such
            // as the console, runs it.
            Component hint = VillageManager.hint(context.getSource().getPlayerOrException());
            if (hint == null) {
                context.getSource().sendFailure(Component.literal("No village is known nearby"));
                // Brigadier reads the returned number as the count of successes, so 0 marks a
                // failed run.
                return 0;
            }
            context.getSource().sendSystemMessage(hint);
            return 1;
        }));
    }
}
