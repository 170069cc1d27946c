// Stand-in for sgui's eu.pb4.sgui.api.gui.SimpleGui: a server-side chest menu that keeps its slots
// and is the player's open menu until another one opens or it closes.
package eu.pb4.sgui.api.gui;

import eu.pb4.sgui.api.ClickType;
import eu.pb4.sgui.api.elements.GuiElementInterface;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.MenuType;

public class SimpleGui implements SlotGuiInterface {

    /** Player inventory slots a gui takes over when it manipulates the player's slots. */
    private static final int PLAYER_SLOTS = 36;

    /** The menu each player has open. */
    private static final Map<ServerPlayer, SimpleGui> OPEN = new HashMap<>();

    private final ServerPlayer player;
    private final GuiElementInterface[] slots;
    private Component title = Component.empty();
    private boolean lockPlayerInventory;
    private boolean open;

    public SimpleGui(MenuType<?> type, ServerPlayer player, boolean manipulatePlayerSlots) {
        this.player = player;
        this.slots = new GuiElementInterface[type.slotCount() + (manipulatePlayerSlots ? PLAYER_SLOTS : 0)];
    }

    /** The gui the player has open, or null (a stand-in helper for the host). */
    public static SimpleGui openFor(ServerPlayer player) {
        return OPEN.get(player);
    }

    public void setTitle(Component title) {
        this.title = title;
    }

    @Override
    public Component getTitle() {
        return title;
    }

    @Override
    public int getSize() {
        return slots.length;
    }

    @Override
    public GuiElementInterface getSlot(int index) {
        return index >= 0 && index < slots.length ? slots[index] : null;
    }

    @Override
    public void setSlot(int index, GuiElementInterface element) {
        if (index < 0 || index >= slots.length) {
            throw new IndexOutOfBoundsException("Slot " + index + " outside a gui of " + slots.length);
        }
        slots[index] = element;
    }

    /** Keeps the player from moving their own items while the gui is open. */
    public void setLockPlayerInventory(boolean value) {
        this.lockPlayerInventory = value;
    }

    @Override
    public boolean isOpen() {
        return open;
    }

    /** Shows the gui to the player, closing the menu they had open before. */
    @Override
    public boolean open() {
        SimpleGui previous = OPEN.put(player, this);
        if (previous != null && previous != this) {
            previous.open = false;
        }
        open = true;
        return true;
    }

    @Override
    public void close() {
        close(false);
    }

    /** Closes the gui; {@code alreadyClosed} says the player's screen is gone already. */
    @Override
    public void close(boolean alreadyClosed) {
        if (open) {
            open = false;
            OPEN.remove(player, this);
        }
    }

    /**
     * A player's click on a slot (what the host calls): runs the element's callback, as sgui does.
     * Returns false when the gui is closed or the slot is empty.
     */
    public boolean click(int index, ClickType type) {
        GuiElementInterface element = getSlot(index);
        if (!open || element == null) {
            return false;
        }
        element.getGuiCallback().click(index, type, null, this);
        return true;
    }
}
