package io.melterix.ui;

import eu.pb4.sgui.api.elements.GuiElementBuilder;
import eu.pb4.sgui.api.gui.SimpleGui;

import io.melterix.RpgText;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/**
 * Small helpers for building sgui menus.
 */
public final class GuiKit {

    private GuiKit() {}

    // ---------------------------------------------------------------------------------------------
    //   Gui construction
    // ---------------------------------------------------------------------------------------------

    /** A six-row chest gui with a bold themed title and the player inventory locked. */
    public static SimpleGui chest(ServerPlayer player, String title, int color) {
        // GENERIC_9x6 gives slots 0..53. The fixed positions used by the menus (4, 22, 31, 49 and
        // so on) rely on this size.
        SimpleGui gui = new SimpleGui(MenuType.GENERIC_9x6, player, false);
        gui.setTitle(RpgText.bold("✦ " + title, color));
        // Keeps the player from moving their own items while the menu is open.
        gui.setLockPlayerInventory(true);
        return gui;
    }

    /** Fills the top and bottom rows with stained glass panes of the given color. */
    public static void frame(SimpleGui gui, DyeColor color) {
        // Empty name plus hidden default tooltip makes the panes pure decoration. build() is
        // called per slot, so each slot gets its own element.
        GuiElementBuilder pane = new GuiElementBuilder(Items.STAINED_GLASS_PANE.pick(color)).setName(Component.empty()).hideDefaultTooltip();
        for (int i = 0; i < 9; i++) {
            gui.setSlot(i, pane.build());
            // 45..53 is the bottom row. back() and close() later overwrite 49, so they must run
            // after frame().
            gui.setSlot(45 + i, pane.build());
        }
    }

    /** Inert decorative item (no click handling). */
    public static GuiElementBuilder label(Item icon, Component name, List<Component> lore) {
        return new GuiElementBuilder(icon).setName(name).setLore(lore).hideDefaultTooltip();
    }

    /** A button that runs its action on any click. */
    public static GuiElementBuilder button(Item icon, Component name, List<Component> lore, Runnable action) {
        return new GuiElementBuilder(icon)
                .setName(name)
                .setLore(lore)
                .hideDefaultTooltip()
                .setCallback((index, type, input, gui) -> action.run());
    }

    /** A button with separate left / right click actions. */
    public static GuiElementBuilder leftRightButton(Item icon, Component name, List<Component> lore,
                                                     Runnable left, Runnable right) {
        return new GuiElementBuilder(icon)
                .setName(name)
                .setLore(lore)
                .hideDefaultTooltip()
                .setCallback((index, type, input, gui) -> {
                    // Only right clicks take the right action; every other click type falls
                    // through to left.
                    if (type.isRight) {
                        right.run();
                    } else {
                        left.run();
                    }
                });
    }

    /** Standard "back" arrow on the bottom row. */
    public static void back(SimpleGui gui, Runnable action) {
        // back() and close() both use slot 49, so whichever runs last is the one shown.
        gui.setSlot(49, button(Items.ARROW, RpgText.t("← Назад", RpgText.GRAY), List.of(), action).build());
    }

    /** Standard "close" barrier on the bottom row. */
    public static void close(SimpleGui gui, ServerPlayer player) {
        gui.setSlot(49, button(Items.BARRIER, RpgText.t("Закрыть", RpgText.RED), List.of(), () -> {
            gui.close(false);
        }).build());
    }

    // ---------------------------------------------------------------------------------------------
    //   Text helpers
    // ---------------------------------------------------------------------------------------------

    /** Builds a lore list from simple lines (empty strings become blank lines, nulls are skipped). */
    public static List<Component> lore(String... lines) {
        List<Component> list = new ArrayList<>();
        for (String line : lines) {
            if (line == null) {
                continue;
            }
            // An empty string becomes a blank line rather than an empty coloured component.
            if (line.isEmpty()) {
                list.add(Component.empty());
            } else {
                list.add(RpgText.t(line, RpgText.GRAY));
            }
        }
        return list;
    }

    /** A text progress bar of the given length; the fraction is clamped to 0..1. */
    public static String progressBar(double fraction, int length) {
        // Rounds to the nearest cell. For example, fraction 0.55 with length 10 gives 5.5, which
        // rounds to 6 filled and 4 empty. Fractions outside 0..1 give an all-empty or all-full
        // bar.
        int filled = (int) Math.round(Math.clamp(fraction, 0.0, 1.0) * length);
        return "▮".repeat(filled) + "▯".repeat(length - filled);
    }
}
