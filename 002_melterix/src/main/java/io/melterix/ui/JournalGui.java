/*
 * Builds three chest-menu screens for a server player: the quest journal, faction standings and
 * the bestiary. Each screen reads the player's profile from the store, draws a framed chest, puts
 * a summary label in slot 4, fills its content slots from the profile and adds a back button to
 * the character hub before opening. Quest buttons are the only interactive content: they change
 * the profile or abandon a quest, then reopen the journal so it is rebuilt from the updated
 * profile. The journal and bestiary share the CONTENT_SLOTS grid.
 */
package io.melterix.ui;

import eu.pb4.sgui.api.elements.GuiElementBuilder;
import eu.pb4.sgui.api.gui.SimpleGui;

import io.melterix.RpgServices;
import io.melterix.RpgText;
import io.melterix.bestiary.Bestiary;
import io.melterix.data.PlayerProfile;
import io.melterix.data.QuestProgress;
import io.melterix.faction.Faction;
import io.melterix.mob.MobNames;
import io.melterix.npc.Npcs;
import io.melterix.quest.Objective;
import io.melterix.quest.Quest;
import io.melterix.quest.Quests;
import io.melterix.util.Fx;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Items;

/**
 * Quest journal, faction reputation and bestiary screens.
 */
public final class JournalGui {
    /**
     * Private constructor, because the class only holds static screen builders.
     */
    private JournalGui() {
    }

    /**
     * The 28 inner slots of rows 1 to 4 of a nine-column chest, columns 1 to 7, listed row by row
     * (slot = row * 9 + column, so 10 is row 1, column 1). Only this many entries fit on one
     * screen, and slot 22 is its center.
     */
    private static final int[] CONTENT_SLOTS = {10, 11, 12, 13, 14, 15, 16,
        19, 20, 21, 22, 23, 24, 25, 28, 29, 30, 31, 32, 33, 34, 37, 38, 39, 40, 41, 42, 43};

    // ---- Quest journal ---------------------------------------------------

    public static void openQuests(ServerPlayer player, RpgServices services) {
        PlayerProfile profile = services.store().get(player);
        // Refresh runs before anything is read from the profile, so whatever it changes shows up
        // in this render's counts and buttons.
        services.quests().refresh(player, profile);

        SimpleGui gui = GuiKit.chest(player, "Журнал заданий", RpgText.GREEN);
        GuiKit.frame(gui, DyeColor.LIME);

        gui.setSlot(4, GuiKit.label(Items.WRITABLE_BOOK,
            RpgText.bold("Журнал", RpgText.GREEN),
            GuiKit.lore(
                "Активных заданий: " + profile.activeQuests.size(),
                "Выполнено: " + profile.completedQuests.size(),
                "",
                "ЛКМ — отслеживать в HUD",
                "ПКМ — отказаться от задания")).build());

        // The index advances only when a button is actually placed. Quests that Quests.get cannot
        // resolve do not use up a slot. Once all 28 slots are filled, the loop keeps running but
        // places nothing more.
        int index = 0;
        for (QuestProgress progress : profile.activeQuests.values()) {
            Quest quest = Quests.get(progress.questId);
            if (quest == null || index >= CONTENT_SLOTS.length) continue;
            gui.setSlot(CONTENT_SLOTS[index++],
                questButton(player, services, profile, quest, progress).build());
        }

        // The placeholder goes in the center slot only when the profile has no active quests at
        // all.
        if (profile.activeQuests.isEmpty()) {
            gui.setSlot(22, GuiKit.label(Items.PAPER,
                RpgText.bold("Заданий пока нет", RpgText.GRAY),
                GuiKit.lore("Поговорите с NPC у точки возрождения:",
                    "",
                    "• " + Npcs.nameOf("vigred") + " — сюжет",
                    "• " + Npcs.nameOf("solveig") + " — исследования",
                    "• " + Npcs.nameOf("karn") + " — тёмные дела",
                    "• " + Npcs.nameOf("bregga") + " — контракты")).build());
        }

        GuiKit.back(gui, () -> CharacterGui.openHub(player, services));
        gui.open();
    }

    /**
     * Builds one quest's item. Its lore shows the quest kind and recommended level, the summary
     * wrapped at 42, the current stage with its objectives and hint, the turn-in NPC and the click
     * hints. Both click actions reopen the journal, so every button is rebuilt from the changed
     * profile.
     */
    private static GuiElementBuilder questButton(ServerPlayer player, RpgServices services,
                                                 PlayerProfile profile, Quest quest, QuestProgress progress) {
        List<Component> lore = new ArrayList<>();
        lore.add(RpgText.t(quest.kind.title + "  ·  реком. ур. " + quest.recommendedLevel, RpgText.DARK));
        lore.add(Component.empty());
        lore.addAll(RpgText.wrap(quest.summary, 42, RpgText.GRAY));
        lore.add(Component.empty());

        // progress.stage is zero-based and is shown plus one, so stage 0 of a three-stage quest
        // reads "Этап 1 из 3". When the stage lookup returns null, the whole stage block is left
        // out.
        Quest.Stage stage = quest.stage(progress.stage);
        if (stage != null) {
            lore.add(RpgText.t("Этап " + (progress.stage + 1) + " из " + quest.stageCount() + ": " + stage.description(), RpgText.WHITE));
            for (Objective objective : stage.objectives()) {
                int done = progress.counter(objective.id);
                // An objective counts as complete once its counter reaches the amount. A counter
                // above the amount is still printed raw, for example 7/5.
                boolean complete = done >= objective.amount;
                lore.add(RpgText.t((complete ? " ✔ " : " • ") + objective.title + "  " + done + "/" + objective.amount,
                    complete ? RpgText.GREEN : RpgText.GRAY));
            }
            if (stage.hint() != null) {
                lore.add(RpgText.italic(" " + stage.hint(), RpgText.DARK));
            }
        }

        lore.add(Component.empty());
        lore.add(RpgText.t("Сдать: " + Npcs.nameOf(quest.turnInNpc), RpgText.ICE));
        lore.add(Component.empty());
        lore.add(quest.id.equals(profile.trackedQuest)
            ? RpgText.bold("▸ Отслеживается", RpgText.GREEN)
            : RpgText.t("ЛКМ — отслеживать", RpgText.GRAY));
        lore.add(RpgText.t("ПКМ — отказаться", RpgText.RED));

        GuiElementBuilder builder = GuiKit.leftRightButton(quest.icon, RpgText.bold(quest.title, quest.kind.color), lore,
            () -> {
                // Marking the profile dirty lets the store know the tracked quest changed. The
                // reopen that follows moves the glow and the "Отслеживается" line to this quest.
                profile.trackedQuest = quest.id;
                services.store().markDirty(profile);
                Fx.sound(player, SoundEvents.UI_STONECUTTER_SELECT_RECIPE, 0.7f, 1.4f);
                openQuests(player, services);
            },
            () -> {
                // Abandoning goes through the quest service, not the profile directly. Reopening
                // then drops the quest's button from the grid.
                services.quests().abandon(player, quest.id);
                openQuests(player, services);
            });
        // The glow repeats, on the item itself, the tracked marker already shown in the lore.
        if (quest.id.equals(profile.trackedQuest)) builder.glow();
        return builder;
    }

    // ---- Factions --------------------------------------------------------

    public static void openFactions(ServerPlayer player, RpgServices services) {
        PlayerProfile profile = services.store().get(player);
        SimpleGui gui = GuiKit.chest(player, "Фракции", RpgText.BLUE);
        GuiKit.frame(gui, DyeColor.BLUE);

        gui.setSlot(4, GuiKit.label(Items.COMPASS,
            RpgText.bold("Отношения", RpgText.ICE),
            GuiKit.lore(
                "Репутация растёт за задания фракции.",
                "Помощь одной стороне злит соперников.",
                "Высокая репутация даёт скидки")).build());

        // Only four fixed slots exist, so the loop stops at four even if Faction.all returns more
        // factions.
        int[] slots = {20, 22, 30, 32};
        List<Faction> factions = Faction.all();
        for (int i = 0; i < factions.size() && i < slots.length; i++) {
            Faction faction = factions.get(i);
            int reputation = profile.reputation(faction.id);
            Faction.Standing standing = Faction.standing(reputation);
            Faction.Standing next = Faction.nextStanding(reputation);

            List<Component> lore = new ArrayList<>(RpgText.wrap(faction.description, 42, RpgText.GRAY));
            lore.add(Component.empty());
            lore.add(RpgText.t("Отношение: ", RpgText.WHITE).append(RpgText.bold(standing.title(), standing.color())));
            lore.add(RpgText.t("Репутация: " + reputation, RpgText.ICE));
            if (next != null) {
                // Shows how far reputation has moved from the current standing's minimum toward
                // the next standing's minimum. For example, with minimums 0 and 100 and reputation
                // 40, the fraction is 1 - 60/100 = 0.4. Math.max keeps the divisor at least 1, so
                // equal or inverted minimums cannot divide by zero.
                double fraction = 1.0 - (double) (next.min() - reputation) / Math.max(1, next.min() - standing.min());
                lore.add(RpgText.t(GuiKit.progressBar(fraction, 18), standing.color()));
                // Shows the reputation points still needed to reach the next standing.
                lore.add(RpgText.t("До «" + next.title() + "»: " + (next.min() - reputation), RpgText.DARK));
            }
            lore.add(Component.empty());
            lore.add(RpgText.t("Скидка у торговцев: " + RpgText.percent(Faction.discount(reputation)), RpgText.GREEN));
            // The rival is stored as an id and resolved through Faction.get to get its title.
            if (faction.rival != null) {
                lore.add(RpgText.t("Соперник: " + Faction.get(faction.rival).title, RpgText.RED));
            }

            gui.setSlot(slots[i], GuiKit.label(faction.icon, RpgText.bold(faction.title, faction.color), lore).build());
        }

        GuiKit.back(gui, () -> CharacterGui.openHub(player, services));
        gui.open();
    }

    // ---- Bestiary --------------------------------------------------------

    public static void openBestiary(ServerPlayer player, RpgServices services) {
        PlayerProfile profile = services.store().get(player);
        SimpleGui gui = GuiKit.chest(player, "Бестиарий", RpgText.ORANGE);
        GuiKit.frame(gui, DyeColor.ORANGE);

        int total = 0;
        // Adds up kills across all recorded species for the header total. The species count is the
        // map's size.
        for (int kills : profile.bestiary.values()) total += kills;
        gui.setSlot(4, GuiKit.label(Items.BOOK,
            RpgText.bold("Полевые записи", RpgText.ORANGE),
            GuiKit.lore(
                "Видов изучено: " + profile.bestiary.size(),
                "Всего убито: " + RpgText.big(total),
                "",
                "Чем больше особей вида убито,",
                "тем больше урона вы по ним наносите.")).build());

        List<Map.Entry<String, Integer>> entries = new ArrayList<>(profile.bestiary.entrySet());
        // Sorts by kill count, highest first, so the 28 most-killed species fill the grid.
        // List.sort is stable, so ties keep the map's iteration order.
        entries.sort((a, b) -> Integer.compare(b.getValue(), a.getValue()));

        for (int i = 0; i < entries.size() && i < CONTENT_SLOTS.length; i++) {
            Map.Entry<String, Integer> entry = entries.get(i);
            int kills = entry.getValue();
            // A positive result means another rank remains; zero or less marks the species as
            // fully studied.
            int nextThreshold = Bestiary.nextThreshold(kills);

            List<Component> lore = new ArrayList<>();
            lore.add(RpgText.t("Убито: " + RpgText.big(kills), RpgText.WHITE));
            lore.add(RpgText.t("Изучение: " + Bestiary.rankName(kills), RpgText.ICE));
            lore.add(RpgText.t("Прибавка к урону: +" + RpgText.percent(Bestiary.damageBonus(kills)), RpgText.ORANGE));
            if (nextThreshold > 0) {
                lore.add(Component.empty());
                // The bar measures from zero kills, not from the previous threshold. For example,
                // 30 kills toward a threshold of 50 gives 0.6.
                lore.add(RpgText.t(GuiKit.progressBar((double) kills / nextThreshold, 18), RpgText.ORANGE));
                lore.add(RpgText.t("До следующего ранга: " + (nextThreshold - kills), RpgText.DARK));
            } else {
                lore.add(RpgText.bold("Изучено полностью", RpgText.GOLD));
            }

            // The key is an entity path in the default namespace. The registry lookup turns it
            // into a display name. An unknown id, or a path that makes identifier creation throw,
            // falls back to showing the raw key.
            String path = entry.getKey();
            String title;
            try {
                EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getOptional(Identifier.withDefaultNamespace(path)).orElse(null);
                title = type == null ? path : MobNames.of(type);
            } catch (RuntimeException e) {
                title = path;
            }
            gui.setSlot(CONTENT_SLOTS[i], GuiKit.label(Items.PAPER, RpgText.bold(title, RpgText.ICE), lore).build());
        }

        // Shown in the grid's center only when no kills have been recorded at all.
        if (profile.bestiary.isEmpty()) {
            gui.setSlot(22, GuiKit.label(Items.PAPER,
                RpgText.bold("Записей пока нет", RpgText.GRAY),
                GuiKit.lore("Побеждайте врагов, чтобы", "заполнять бестиарий.")).build());
        }

        // Like the other two screens, back returns to the character hub.
        GuiKit.back(gui, () -> CharacterGui.openHub(player, services));
        gui.open();
    }
}
