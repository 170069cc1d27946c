// Stand-in for Minecraft's net.minecraft.client.Minecraft: the client, its player (null while not
// in a world) and its GUI. Rendering is not rebuilt.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.player.LocalPlayer;

public class Minecraft {

    private static final Minecraft INSTANCE = new Minecraft();

    public LocalPlayer player;
    public final Gui gui = new Gui();
    public final Font font = new Font();

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /** Runs the task now: the stand-in client has one thread. */
    public void execute(Runnable task) {
        task.run();
    }
}
