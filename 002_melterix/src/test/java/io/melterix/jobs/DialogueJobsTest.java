package io.melterix.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.melterix.data.QuestProgress;

import java.util.List;

import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.Test;

/** Talking to NPCs: right-click one, then click the options its dialogue prints in chat. */
abstract class NpcTalkTest extends HostTest {

    /** Right-clicks the NPC with the id ("use <entity id>") and returns what the player saw. */
    List<String> talk(String npcId) {
        for (Entity e : player.level().getAllEntities()) {
            if (e.entityTags().contains("krpgNpc_" + npcId)) {
                return run("use " + e.getId());
            }
        }
        throw new AssertionError("no NPC " + npcId);
    }

    /** The command that the clickable part of the line with the text runs (shown after "→"). */
    static String command(List<String> shown, String text) {
        String l = line(shown, text);
        return l.substring(l.indexOf("→ ") + 2);
    }

    /** Clicks the option on the line with the text. */
    List<String> choose(List<String> shown, String text) {
        return run(command(shown, text));
    }

    static boolean anyShown(List<String> shown, String text) {
        return shown.stream().anyMatch(l -> l.contains(text));
    }
}

/** An NPC's dialogue in chat, answered with /rpgdialog <token> <option>. */
class DialogueJobsTest extends NpcTalkTest {

    @Test
    void offerIsAcceptedAndStaleTokensRefused() {
        List<String> root = talk("vigred");
        assertShown(root, "Хранитель Вигред");
        List<String> offer = choose(root, "❗ Голос под камнем");
        assertShown(offer, "Цель: Упокоить нежить");
        assertShown(offer, "220 опыта");
        assertShown(offer, "60 репутации · Стража Колоса");
        assertShown(offer, "Клинок дозорного");
        assertShown(offer, "предмет ×16");
        // Declining rebuilds the root with a new token: the offer's buttons no longer work.
        List<String> again = choose(offer, "Не сейчас.");
        assertShown(choose(offer, "Я берусь."), "Разговор уже закончен.");
        assertFalse(profile().isQuestActive("main_voice_under_stone"));
        assertShown(choose(choose(again, "❗ Голос под камнем"), "Я берусь."), "Задание принято");
        assertTrue(profile().isQuestActive("main_voice_under_stone"));

        // An active quest is no longer offered; its option shows the progress of the stage.
        List<String> status = choose(talk("vigred"), "Голос под камнем — ещё в работе");
        assertShown(status, "Этап 1/2: Упокоить нежить");
        assertShown(status, "• Упокоить зомби 0/8");
        // An option number past the end is dropped silently and the panel stays usable.
        String back = command(status, "Понял, вернусь.");
        assertEquals(List.of(), run(back.replaceAll("\\d+$", "5")));
        assertShown(run(back), "Голос под камнем — ещё в работе");
    }

    @Test
    void topicsShopStoryChoiceAndLeave() {
        profile().addReputation("guard", 320);
        List<String> root = talk("vigred");
        assertFalse(anyShown(root, "Показывай товар."));
        List<String> about = choose(root, "Расскажи о себе.");
        assertShown(about, "Седой латник");
        List<String> lore = choose(choose(about, "Назад."), "Что происходит с Колосом?");
        assertShown(lore, "Под нами спит титан.");
        List<String> standing = choose(choose(lore, "Назад."), "Как ко мне относится Стража Колоса?");
        assertShown(standing, "Отношение: Дружелюбный");
        assertShown(standing, "Репутация: 320");
        assertShown(standing, "До «Уважаемый»: 430");
        assertShown(standing, "Скидка у торговцев: 5%");
        List<String> last = choose(standing, "Назад.");
        assertShown(choose(last, "Мне пора."), "Хранитель Вигред кивает вам вслед.");
        assertShown(choose(last, "Расскажи о себе."), "Разговор уже закончен.");

        // A merchant's "show your goods" opens the shop menu.
        assertShown(choose(talk("bregga"), "Показывай товар."), "[menu]");

        // The seal-shard choice, sold to the guild: reputation, the rival's loss and shards.
        profile().activeQuests.put("main_choosing_sides", new QuestProgress("main_choosing_sides", 0));
        List<String> sold = choose(talk("karn"), "⚑ Продать осколок печати Гильдии.");
        assertShown(sold, "+260 репутации · Гильдия Теней");
        assertShown(sold, "Гильдия Теней теперь считает вас: Дружелюбный");
        assertShown(sold, "+ 300 душевных осколков");
        assertEquals(2, profile().flag("story_choice"));
        assertEquals(260, profile().reputation("shadows"));
        assertEquals(320 - 130, profile().reputation("guard"));
        assertFalse(anyShown(talk("karn"), "⚑"));
    }
}
