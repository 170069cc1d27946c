// Stand-in for Minecraft's net.minecraft.client.gui.GuiGraphics: rendering is not rebuilt, so
// drawn text is kept as lines (position, colour, text) for the stand-in host to print.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

public class GuiGraphics {

    private final List<String> drawn = new ArrayList<>();

    public void drawString(Font font, String text, int x, int y, int color) {
        drawn.add(String.format("(%d,%d) #%06X %s", x, y, color & 0xFFFFFF, text));
    }

    public List<String> drawn() {
        return drawn;
    }
}
