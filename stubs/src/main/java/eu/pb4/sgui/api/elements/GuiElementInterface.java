// Stand-in for sgui's eu.pb4.sgui.api.elements.GuiElementInterface: an item shown in a gui slot
// and what a click on it does.
package eu.pb4.sgui.api.elements;

import eu.pb4.sgui.api.ClickType;
import eu.pb4.sgui.api.gui.SlotGuiInterface;

import net.minecraft.world.item.ItemStack;

public interface GuiElementInterface {

    /** The callback of elements that do nothing when clicked. */
    ClickCallback EMPTY_CALLBACK = (index, type, action, gui) -> {
    };

    ItemStack getItemStack();

    ClickCallback getGuiCallback();

    /** Runs when a player clicks the slot holding the element. */
    @FunctionalInterface
    interface ClickCallback {
        /**
         * The real API passes the vanilla click action (net.minecraft.world.inventory.ClickType)
         * as {@code action}; the stand-ins have no such type, so the host passes null.
         */
        void click(int index, ClickType type, Object action, SlotGuiInterface gui);
    }
}
