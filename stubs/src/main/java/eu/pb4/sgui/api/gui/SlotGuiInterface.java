// Stand-in for sgui's eu.pb4.sgui.api.gui.SlotGuiInterface: a gui made of slots, as a click
// callback sees it.
package eu.pb4.sgui.api.gui;

import eu.pb4.sgui.api.elements.GuiElementInterface;

import net.minecraft.network.chat.Component;

public interface SlotGuiInterface {

    Component getTitle();

    int getSize();

    /** The element in the slot, or null when it is empty. */
    GuiElementInterface getSlot(int index);

    void setSlot(int index, GuiElementInterface element);

    boolean isOpen();

    boolean open();

    void close();

    void close(boolean alreadyClosed);
}
