// Stand-in for Minecraft's net.minecraft.network.chat.Style: colour, bold, italic and events.
package net.minecraft.network.chat;

public record Style(Integer color, Boolean bold, Boolean italic, ClickEvent clickEvent, HoverEvent hoverEvent) {

    public static final Style EMPTY = new Style(null, null, null, null, null);

    public Style withColor(int rgb) {
        return new Style(rgb, bold, italic, clickEvent, hoverEvent);
    }

    public Style withBold(Boolean value) {
        return new Style(color, value, italic, clickEvent, hoverEvent);
    }

    public Style withItalic(Boolean value) {
        return new Style(color, bold, value, clickEvent, hoverEvent);
    }

    public Style withClickEvent(ClickEvent event) {
        return new Style(color, bold, italic, event, hoverEvent);
    }

    public Style withHoverEvent(HoverEvent event) {
        return new Style(color, bold, italic, clickEvent, event);
    }

    /**
     * Returns the raw RGB Integer, or null when unset; Minecraft's getColor gives a TextColor
     * instead.
     */
    public Integer getColor() {
        return color;
    }

    public ClickEvent getClickEvent() {
        return clickEvent;
    }
}
