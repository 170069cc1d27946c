/*
 * Builds the six-row ability book for one player from their stored profile. When the profile has
 * no known class it shows only a class-picker button and a back arrow. Otherwise it draws a class
 * header, up to seven ability buttons in the third row and the quick-cast slot buttons in the
 * fifth row. Each click that changes the profile marks it dirty and calls open again, so the whole
 * menu is rebuilt from the updated profile.
 */
package io.melterix.ui;

import eu.pb4.sgui.api.elements.GuiElementBuilder;
import eu.pb4.sgui.api.gui.SimpleGui;

import io.melterix.RpgServices;
import io.melterix.RpgText;
import io.melterix.ability.Abilities;
import io.melterix.ability.Ability;
import io.melterix.classes.Classes;
import io.melterix.classes.RpgClass;
import io.melterix.data.PlayerProfile;
import io.melterix.progression.StatEngine;
import io.melterix.util.Fx;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Items;

/**
 * The ability book. Shows the class's full kit, lets the player assign abilities to the four
 * quick-cast slots, and doubles as a manual cast menu (right-click casts).
 */
public final class AbilitiesGui {

    /**
     * Chest indices for the slot buttons in a 9-wide grid: 38 and 39 are columns 2 and 3 of the
     * fifth row, and 41 and 42 are columns 5 and 6. Index 40 is skipped, so the slots sit on
     * either side of the centre column under the label at 31.
     */
    private static final int[] SLOT_POSITIONS = {38, 39, 41, 42};
    /**
     * Columns 1 to 7 of the third row (19 to 25). A kit with more than seven abilities shows only
     * its first seven.
     */
    private static final int[] ABILITY_POSITIONS = {19, 20, 21, 22, 23, 24, 25};

    private AbilitiesGui() {}

    /**
     * Reads the profile from the store on every call, so each reopen after a click shows the
     * current mana, slots and selection.
     */
    public static void open(ServerPlayer player, RpgServices services) {
        PlayerProfile profile = services.store().get(player);
        SimpleGui gui = GuiKit.chest(player, "Способности", RpgText.PURPLE);
        GuiKit.frame(gui, DyeColor.PURPLE);

        RpgClass rpgClass = Classes.get(profile.clazz);
        // Returns early, before any class field is read.
        if (rpgClass == null) {
            gui.setSlot(22, GuiKit.button(Items.NETHER_STAR, RpgText.bold("Сначала выберите класс", RpgText.GOLD),
                    GuiKit.lore("Способности зависят от класса.", "", "▸ Нажмите, чтобы выбрать"),
                    () -> CharacterGui.openClasses(player, services)).build());
            GuiKit.back(gui, () -> CharacterGui.openHub(player, services));
            gui.open();
            return;
        }

        // The selected slot is stored 0-based and shown 1-based, so a stored 0 reads as "1".
        gui.setSlot(4, GuiKit.label(rpgClass.icon, RpgText.bold(rpgClass.title, rpgClass.color),
                GuiKit.lore("Мана: " + Math.round(profile.mana) + " / " + Math.round(StatEngine.maxMana(profile)),
                        "Сила заклинаний: ×" + RpgText.num(StatEngine.spellPower(profile)), "",
                        "Выбранный слот: " + (profile.selectedSlot + 1),
                        "Каст: клавиша R  ·  слот: клавиша G",
                        "Запасной каст: присед + F")).build());

        // The class's whole kit, known or not.
        List<Ability> abilities = Abilities.ofClass(rpgClass.id);
        // The loop stops at whichever list is shorter, so a short kit leaves the remaining
        // positions empty.
        for (int i = 0; i < abilities.size() && i < ABILITY_POSITIONS.length; i++) {
            Ability ability = abilities.get(i);
            gui.setSlot(ABILITY_POSITIONS[i], abilityButton(player, services, profile, ability).build());
        }

        gui.setSlot(31, GuiKit.label(Items.ITEM_FRAME, RpgText.bold("Слоты быстрого каста", RpgText.ICE),
                GuiKit.lore("Нажмите на слот, чтобы сделать его активным.",
                        "В мире: R — каст, G — следующий слот.",
                        "", "Также работает /cast <способность>")).build());

        for (int i = 0; i < SLOT_POSITIONS.length; i++) {
            gui.setSlot(SLOT_POSITIONS[i], slotButton(player, services, profile, i).build());
        }

        GuiKit.back(gui, () -> CharacterGui.openHub(player, services));
        gui.open();
    }

    /**
     * The known flag is captured by both click lambdas when the button is built. It is not checked
     * again at click time, which is why every change reopens the menu.
     */
    private static GuiElementBuilder abilityButton(ServerPlayer player, RpgServices services,
                                                   PlayerProfile profile, Ability ability) {
        boolean known = profile.hasAbility(ability.id);
        List<Component> lore = new ArrayList<>(
                RpgText.wrap(ability.description, 40, RpgText.GRAY));
        lore.add(Component.empty());
        lore.add(RpgText.t(ability.scalingText, RpgText.ICE));
        lore.add(RpgText.t("Мана: " + RpgText.num(ability.manaCost), RpgText.MANA));
        lore.add(RpgText.t("Перезарядка: " + RpgText.num(ability.cooldownSeconds()) + " с", RpgText.GRAY));
        lore.add(Component.empty());
        if (!known) {
            lore.add(RpgText.t("🔒 Откроется на " + ability.unlockLevel + " уровне", RpgText.RED));
        } else {
            // slotOf gives -1 when no slot holds the ability, which picks the "not assigned" line.
            int assigned = slotOf(profile, ability.id);
            lore.add(assigned >= 0
                    ? RpgText.t("Назначено на слот " + (assigned + 1), RpgText.GREEN)
                    : RpgText.t("Не назначено", RpgText.DARK));
            lore.add(services.abilities().cooldownLine(player, ability.id));
            lore.add(Component.empty());
            lore.add(RpgText.t("ЛКМ — назначить на слот " + (profile.selectedSlot + 1), RpgText.GREEN));
            lore.add(RpgText.t("ПКМ — применить сейчас", RpgText.GOLD));
        }

        // A left click on a known ability writes it into the currently selected slot. A right
        // click casts it immediately. A locked ability only plays a fail sound on left click and
        // does nothing on right click.
        GuiElementBuilder builder = GuiKit.leftRightButton(
                ability.icon,
                RpgText.bold((known ? "" : "🔒 ") + ability.title, known ? ability.color : RpgText.DARK),
                lore,
                () -> {
                    if (!known) {
                        Fx.sound(player, SoundEvents.DISPENSER_FAIL, 0.5f, 1.0f);
                        return;
                    }
                    // Marking the profile dirty right after the write lets the store save it.
                    // Reopening then redraws the "assigned to slot" lines and the slot icons.
                    profile.setSlot(profile.selectedSlot, ability.id);
                    services.store().markDirty(profile);
                    Fx.sound(player, SoundEvents.UI_STONECUTTER_SELECT_RECIPE, 0.8f, 1.3f);
                    open(player, services);
                },
                () -> {
                    if (!known) return;
                    // The cast result is passed straight to reportCast, so the feedback comes from
                    // the same call that performed the cast.
                    services.abilities().reportCast(player, ability.id, services.abilities().cast(player, ability.id));
                });
        if (known) {
            builder.glow();
        }
        return builder;
    }

    private static GuiElementBuilder slotButton(ServerPlayer player, RpgServices services,
                                                PlayerProfile profile, int index) {
        String abilityId = profile.slot(index);
        Ability ability = Abilities.get(abilityId);
        boolean selected = profile.selectedSlot == index;

        List<Component> lore = new ArrayList<>();
        if (ability == null) {
            lore.add(RpgText.t("Пусто", RpgText.DARK));
        } else {
            lore.add(RpgText.t(ability.title, ability.color));
            lore.add(services.abilities().cooldownLine(player, ability.id));
        }
        lore.add(Component.empty());
        lore.add(selected ? RpgText.bold("▸ Активный слот", RpgText.GREEN)
                : RpgText.t("ЛКМ — сделать активным", RpgText.GRAY));
        lore.add(RpgText.t("ПКМ — очистить слот", RpgText.RED));

        // An empty slot, or one whose id matches no ability, shows a gray dye.
        GuiElementBuilder builder = GuiKit.leftRightButton(
                ability == null ? Items.DYE.pick(DyeColor.GRAY) : ability.icon,
                RpgText.bold("Слот " + (index + 1), selected ? RpgText.GREEN : RpgText.ICE),
                lore,
                () -> {
                    // A left click only moves the active slot and does not touch its contents.
                    // That slot is where the next left click on an ability lands.
                    profile.selectedSlot = index;
                    services.store().markDirty(profile);
                    Fx.sound(player, SoundEvents.UI_STONECUTTER_SELECT_RECIPE, 0.7f, 1.6f);
                    open(player, services);
                },
                () -> {
                    // A right click writes null, even for a slot that is already empty, and still
                    // marks the profile dirty.
                    profile.setSlot(index, null);
                    services.store().markDirty(profile);
                    open(player, services);
                });
        if (selected) {
            builder.glow();
        }
        return builder;
    }

    private static int slotOf(PlayerProfile profile, String abilityId) {
        // Returns the first matching slot index, so an ability held in two slots reports the lower
        // one. equals is called on abilityId, so a null slot entry simply fails to match.
        for (int i = 0; i < PlayerProfile.ABILITY_SLOTS; i++) {
            if (abilityId.equals(profile.slot(i))) {
                return i;
            }
        }
        return -1;
    }
}
