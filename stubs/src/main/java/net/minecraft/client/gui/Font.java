// Stand-in for Minecraft's net.minecraft.client.gui.Font (glyph rendering is not rebuilt).
package net.minecraft.client.gui;

public class Font {

    public final int lineHeight = 9;
}
