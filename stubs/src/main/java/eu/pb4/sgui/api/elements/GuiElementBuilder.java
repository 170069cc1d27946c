// Stand-in for sgui's eu.pb4.sgui.api.elements.GuiElementBuilder: builds gui elements with a name,
// lore, glint and a click callback.
package eu.pb4.sgui.api.elements;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;

public class GuiElementBuilder {

    private final Item item;
    private Component name;
    private List<Component> lore = new ArrayList<>();
    private boolean glow;
    private GuiElementInterface.ClickCallback callback = GuiElementInterface.EMPTY_CALLBACK;

    public GuiElementBuilder(Item item) {
        this.item = item;
    }

    public GuiElementBuilder setName(Component name) {
        this.name = name;
        return this;
    }

    public GuiElementBuilder setLore(List<Component> lore) {
        this.lore = new ArrayList<>(lore);
        return this;
    }

    /** Makes the item shine as if enchanted. */
    public GuiElementBuilder glow() {
        this.glow = true;
        return this;
    }

    /**
     * Hides the item's own tooltip lines (attributes and the like). The stand-in items show only
     * their name and lore, so there is nothing further to hide.
     */
    public GuiElementBuilder hideDefaultTooltip() {
        return this;
    }

    /**
     * Sets the player head's owner. The stand-in items carry no profile component, so the head
     * stays a plain head.
     */
    public GuiElementBuilder setProfile(GameProfile profile) {
        return this;
    }

    public GuiElementBuilder setCallback(GuiElementInterface.ClickCallback callback) {
        this.callback = callback;
        return this;
    }

    /** A new element with its own stack each time. */
    public GuiElement build() {
        ItemStack stack = new ItemStack(item);
        if (name != null) {
            stack.set(DataComponents.CUSTOM_NAME, name);
        }
        if (!lore.isEmpty()) {
            stack.set(DataComponents.LORE, new ItemLore(List.copyOf(lore)));
        }
        if (glow) {
            stack.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
        }
        return new GuiElement(stack, callback);
    }
}
