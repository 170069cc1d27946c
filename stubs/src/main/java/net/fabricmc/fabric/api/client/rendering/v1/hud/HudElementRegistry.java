// Stand-in for Fabric API's HudElementRegistry: the mods' HUD elements, drawn in order.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.Identifier;

public final class HudElementRegistry {

    private static final Map<Identifier, HudElement> ELEMENTS = new LinkedHashMap<>();

    private HudElementRegistry() {
    }

    public static void addLast(Identifier id, HudElement element) {
        ELEMENTS.put(id, element);
    }

    /** One frame: every element draws into the graphics. */
    public static void renderAll(GuiGraphics graphics, DeltaTracker tickCounter) {
        ELEMENTS.values().forEach(element -> element.render(graphics, tickCounter));
    }

    public static void clear() {
        ELEMENTS.clear();
    }
}
