// Stand-in for Minecraft's net.minecraft.client.gui.Gui: the in-game GUI and its open screen.
package net.minecraft.client.gui;

public class Gui {

    private Object screen;

    /** The open screen, or null in game. */
    public Object screen() {
        return screen;
    }
}
