// Stand-in for sgui's eu.pb4.sgui.api.elements.GuiElement: an item stack with its click callback.
package eu.pb4.sgui.api.elements;

import net.minecraft.world.item.ItemStack;

public class GuiElement implements GuiElementInterface {

    private final ItemStack item;
    private final ClickCallback callback;

    public GuiElement(ItemStack item, ClickCallback callback) {
        this.item = item;
        this.callback = callback;
    }

    @Override
    public ItemStack getItemStack() {
        return item;
    }

    @Override
    public ClickCallback getGuiCallback() {
        return callback;
    }
}
