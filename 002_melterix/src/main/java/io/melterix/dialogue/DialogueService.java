package io.melterix.dialogue;

import io.melterix.RpgText;
import io.melterix.data.PlayerProfile;
import io.melterix.data.ProfileStore;
import io.melterix.data.QuestProgress;
import io.melterix.faction.Faction;
import io.melterix.npc.Npcs;
import io.melterix.quest.Objective;
import io.melterix.quest.Quest;
import io.melterix.quest.QuestService;
import io.melterix.quest.Quests;
import io.melterix.ui.ShopGui;
import io.melterix.util.Fx;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;

/**
 * The conversation engine. A dialogue is rendered in chat: the NPC speaks, and the
 * available answers are printed as clickable {@code [1] ...} options that fire
 * {@code /rpgdialog <token> <index>}.
 *
 * The action behind each option is a closure ({@link Option#action}) created when the
 * node is built. This class shows a dialogue, remembers the last one per player (so a
 * stale click is rejected), and dispatches the chosen option.
 */
public final class DialogueService {

    /** One clickable answer: what it says, and what selecting it does. */
    private record Option(String label, int color, Runnable action) {}

    private static final class Session {
        final String npcId;
        final int token;                 // stale clicks are rejected by token mismatch
        final List<Option> options = new ArrayList<>();

        Session(String npcId, int token) {
            this.npcId = npcId;
            this.token = token;
        }
    }

    private final ProfileStore store;
    private final QuestService quests;
    private final Map<UUID, Session> sessions = new ConcurrentHashMap<>();
    private int tokenCounter;

    public DialogueService(ProfileStore store, QuestService quests) {
        this.store = store;
        this.quests = quests;
    }

    // ---------------------------------------------------------------- entry

    /** Start talking to an NPC. */
    public void open(ServerPlayer player, String npcId) {
        Npcs.NpcDef npc = Npcs.get(npcId);
        if (npc == null) return;
        PlayerProfile p = store.get(player);
        // The talk event and the refresh run before the root is built, so a talk objective
        // completed by this visit is already reflected in the options.
        quests.onTalk(player, npcId);
        quests.refresh(player, p);
        Fx.sound(player, SoundEvents.VILLAGER_AMBIENT, 0.7f, 1.0f);
        showRoot(player, npc, p);
    }

    /** The {@code /rpgdialog} handler. */
    public void choose(ServerPlayer player, int token, int index) {
        Session s = sessions.get(player.getUUID());
        // A missing session means close() ran or no dialogue was opened; a token mismatch means
        // the click came from a panel that has since been replaced.
        if (s == null || s.token != token) {
            player.sendSystemMessage(RpgText.italic("Разговор уже закончен.", RpgText.DARK));
            return;
        }
        // Out-of-range indices from a hand-typed command are dropped silently, with no sound and
        // no message.
        if (index < 0 || index >= s.options.size()) return;
        Fx.sound(player, SoundEvents.UI_STONECUTTER_SELECT_RECIPE, 0.6f, 1.4f);
        // The action may itself call newSession (via showRoot or a sub-node) or close(), so s must
        // not be used after this line.
        s.options.get(index).action.run();
    }

    /** Walk away from the conversation. */
    public void close(ServerPlayer player) {
        sessions.remove(player.getUUID());
    }

    // ------------------------------------------------------------- the hub

    /**
     * The NPC's root node: everything they have to say, and everything they want.
     * It is rebuilt from the player's live quest state on every open.
     */
    private void showRoot(ServerPlayer player, Npcs.NpcDef npc, PlayerProfile p) {
        // Options are numbered in the order add() is called below: quests first, then the story
        // beat, then fixed topics, with "Мне пора." always last.
        Session s = newSession(player, npc.id);
        String greeting = greetingFor(npc, p);
        List<Component> lines = new ArrayList<>();

        // 1) Quests this NPC can offer or advance — each is a sub-node of its own.
        for (Quest q : Quests.byGiver(npc.id)) {
            // An active quest takes precedence; an offer is only listed for a quest the player
            // does not already have and may accept.
            QuestProgress qp = p.activeQuests.get(q.id);
            if (qp != null) {
                addActiveQuestOption(player, s, lines, npc, p, q, qp);
            } else if (quests.canAccept(p, q.id) == QuestService.AcceptResult.OK) {
                addOffer(player, s, lines, npc, p, q);
            }
        }

        // 2) Story beats with this NPC that are ready but not yet taken.
        addStoryChoice(player, s, lines, npc, p);

        // 3) Talk, lore, faction standing and the merchant.
        add(s, lines, "Расскажи о себе.", RpgText.ICE, () -> showAbout(player, npc, p));
        add(s, lines, "Что происходит с Колосом?", RpgText.ICE, () -> showLore(player, npc, p));
        if (npc.factionId != null) {
            add(s, lines, "Как ко мне относится " + Faction.get(npc.factionId).title + "?",
                    RpgText.ICE, () -> showStanding(player, npc, p));
        }
        if (npc.merchant) {
            add(s, lines, "Показывай товар.", RpgText.GREEN, () -> {
                close(player);
                ShopGui.open(player, npc, store);
            });
        }
        add(s, lines, "Мне пора.", RpgText.GRAY, () -> {
            close(player);
            player.sendSystemMessage(RpgText.italic("  " + npc.name + " кивает вам вслед.", RpgText.DARK));
        });

        render(player, npc, greeting, lines);
    }

    /** A quest this NPC can offer. */
    private void addOffer(ServerPlayer player, Session s, List<Component> lines,
                          Npcs.NpcDef npc, PlayerProfile p, Quest q) {
        add(s, lines, "❗ " + q.title + "  (ур. " + q.recommendedLevel + ")", RpgText.GOLD,
                () -> showQuestOffer(player, npc, p, q));
    }

    /** An active quest with this giver — its progress, or a report if the stage waits for a talk with this NPC. */
    private void addActiveQuestOption(ServerPlayer player, Session s, List<Component> lines,
                                      Npcs.NpcDef npc, PlayerProfile p, Quest q, QuestProgress qp) {
        Quest.Stage stage = q.stage(qp.stage);
        // A stage the quest cannot resolve produces no option for this quest.
        if (stage == null) return;
        // When the current stage asks for a talk with this giver, the player reports instead of
        // viewing progress.
        boolean wantsTalkToThisNpc = stage.objectives().stream().anyMatch(o ->
                o.kind == Objective.Kind.TALK && o.target.equals(npc.id));
        if (wantsTalkToThisNpc) {
            add(s, lines, "▸ Доложить: " + q.title, RpgText.GREEN, () -> {
                // The report runs the same talk event and refresh as open(), then closes, so the
                // panel is not redrawn over the quest's own messages.
                quests.onTalk(player, npc.id);
                quests.refresh(player, p);
                close(player);
            });
        } else {
            add(s, lines, "… " + q.title + " — ещё в работе", RpgText.GRAY, () -> showQuestStatus(player, npc, p, q, qp));
        }
    }

    /** A story beat that belongs to this NPC and is waiting for a choice. */
    private void addStoryChoice(ServerPlayer player, Session s, List<Component> lines,
                                Npcs.NpcDef npc, PlayerProfile p) {
        // The story_choice flag makes this a one-time choice. Once either side is taken, neither
        // NPC offers it again.
        if (!p.isQuestActive("main_choosing_sides") || p.hasFlag("story_choice")) return;
        if (npc.id.equals("vigred")) {
            add(s, lines, "⚑ Отдать осколок печати Страже.", RpgText.GOLD,
                    () -> resolveChoice(player, p, npc, true));
        } else if (npc.id.equals("karn")) {
            add(s, lines, "⚑ Продать осколок печати Гильдии.", 0x8ED14F,
                    () -> resolveChoice(player, p, npc, false));
        }
    }

    /**
     * Records which side the player took in the seal-shard choice and hands out
     * that side's reputation (and, for the guild, shards).
     */
    private void resolveChoice(ServerPlayer player, PlayerProfile p, Npcs.NpcDef npc, boolean sideWithWarden) {
        // 1 records the warden side and 2 the guild side. The flag is set and the session is
        // closed before any messages are sent, so the choice cannot be clicked twice.
        p.setFlag("story_choice", sideWithWarden ? 1 : 2);
        close(player);
        if (sideWithWarden) {
            player.sendSystemMessage(RpgText.divider());
            player.sendSystemMessage(RpgText.italic("  Вигред долго смотрит на осколок, потом на вас.", RpgText.GRAY));
            player.sendSystemMessage(RpgText.t("  Вигред: ", RpgText.GOLD)
                    .append(RpgText.t("«Ты выбрал тяжёлое. Хорошо. Лёгкое здесь никого не спасало.»",
                            RpgText.WHITE)));
            quests.applyReputation(player, p, "guard", 260);
        } else {
            player.sendSystemMessage(RpgText.divider());
            player.sendSystemMessage(RpgText.italic("  Карн не считает монеты — он их уже отсчитал заранее.", RpgText.GRAY));
            player.sendSystemMessage(RpgText.t("  Карн: ", 0x8ED14F)
                    .append(RpgText.t("«Умно. Печати ветшают в любом случае. Хоть кто-то на этом заработает.»",
                            RpgText.WHITE)));
            quests.applyReputation(player, p, "shadows", 260);
            // Only the guild side pays shards on top of the equal 260 reputation.
            p.soulShards += 300;
            player.sendSystemMessage(RpgText.t("  + 300 душевных осколков", RpgText.PURPLE));
        }
        player.sendSystemMessage(RpgText.divider());
        // The talk event is fired after the flag is set, so the quest logic sees the decision when
        // it advances. Only the choice sends the "story_choice" key that the quest waits for.
        quests.onTalk(player, "story_choice");
        quests.refresh(player, p);
        // The profile is marked dirty so the choice, the reputation and the shards are saved.
        store.markDirty(p);
    }

    // --------------------------------------------------------- sub-nodes

    /** Before accepting: the pitch, and the reward, so nobody is surprised afterwards. */
    private void showQuestOffer(ServerPlayer player, Npcs.NpcDef npc, PlayerProfile p, Quest q) {
        Session s = newSession(player, npc.id);
        List<Component> lines = new ArrayList<>();
        add(s, lines, "Я берусь.", RpgText.GREEN, () -> {
            close(player);
            quests.accept(player, q.id);
        });
        // Declining rebuilds the root, which issues a new token, so the offer panel's buttons stop
        // working.
        add(s, lines, "Не сейчас.", RpgText.GRAY, () -> showRoot(player, npc, p));

        StringBuilder speech = new StringBuilder(q.summary);
        // The § here only marks the heading in the text and is removed by render(). Stage 0 must
        // exist for every offerable quest.
        speech.append("\n\n§Цель: ").append(q.stage(0).description());
        render(player, npc, speech.toString(), lines, questRewardLines(q));
    }

    /** Where an in-progress quest stands — objectives with counters, not just a summary. */
    private void showQuestStatus(ServerPlayer player, Npcs.NpcDef npc, PlayerProfile p, Quest q, QuestProgress qp) {
        Session s = newSession(player, npc.id);
        List<Component> lines = new ArrayList<>();
        add(s, lines, "Понял, вернусь.", RpgText.GRAY, () -> showRoot(player, npc, p));

        List<Component> extra = new ArrayList<>();
        Quest.Stage stage = q.stage(qp.stage);
        if (stage != null) {
            // The stage is stored zero-based and shown one-based, so stage 0 of 3 reads "1/3".
            extra.add(RpgText.t("  Этап " + (qp.stage + 1) + "/" + q.stageCount() + ": " + stage.description(),
                    RpgText.WHITE));
            for (Objective o : stage.objectives()) {
                int have = qp.counter(o.id);
                // Overshooting counts as done, so 12/10 shows the check mark.
                boolean done = have >= o.amount;
                extra.add(RpgText.t("   " + (done ? "✔ " : "• ") + o.title + " " + have + "/" + o.amount,
                        done ? RpgText.GREEN : RpgText.GRAY));
            }
            if (stage.hint() != null) extra.add(RpgText.italic("   " + stage.hint(), RpgText.DARK));
        }
        render(player, npc, "Ещё не всё. Возвращайся, когда закончишь.", lines, extra);
    }

    /** The NPC talking about themselves. */
    private void showAbout(ServerPlayer player, Npcs.NpcDef npc, PlayerProfile p) {
        Session s = newSession(player, npc.id);
        List<Component> lines = new ArrayList<>();
        add(s, lines, "Назад.", RpgText.GRAY, () -> showRoot(player, npc, p));
        render(player, npc, npc.about, lines);
    }

    /** A long answer about the world, depending on who is asked. */
    private void showLore(ServerPlayer player, Npcs.NpcDef npc, PlayerProfile p) {
        Session s = newSession(player, npc.id);
        List<Component> lines = new ArrayList<>();
        add(s, lines, "Назад.", RpgText.GRAY, () -> showRoot(player, npc, p));
        String lore = switch (npc.id) {
            case "vigred" -> "Под нами спит титан. Не бог, не демон — просто нечто древнее и очень большое. "
                    + "Семь рун держали его сон. Осталось три, и те трещат. Моя работа — считать эти трещины. Твоя — уменьшать их число.";
            case "solveig" -> "Колос старше любого королевства. Его не побеждали — с ним договорились, и договор записали "
                    + "рунами. Проблема договоров в том, что у них есть срок. А у нас нет второй печати.";
            case "karn" -> "Официально — древнее зло, которое надо держать взаперти. Неофициально — самый дорогой артефакт на континенте, "
                    + "разобранный на семь частей. Угадай, какая версия платит лучше.";
            case "mirra" -> "Магия в этих землях течёт из него. Каждый твой каст — это капля, взятая взаймы у спящего. "
                    + "Он не против. Пока спит.";
            default -> "Я торгую, а не рассуждаю. Знаю только, что когда земля гудит — цены растут, а караваны не доходят.";
        };
        render(player, npc, lore, lines);
    }

    /** The player's standing with the NPC's faction — the numbers behind the discounts, shown plainly. */
    private void showStanding(ServerPlayer player, Npcs.NpcDef npc, PlayerProfile p) {
        Session s = newSession(player, npc.id);
        List<Component> lines = new ArrayList<>();
        add(s, lines, "Назад.", RpgText.GRAY, () -> showRoot(player, npc, p));
        int rep = p.reputation(npc.factionId);
        Faction.Standing st = Faction.standing(rep);
        Faction.Standing nxt = Faction.nextStanding(rep);

        List<Component> extra = new ArrayList<>();
        extra.add(RpgText.t("  Отношение: ", RpgText.GRAY).append(RpgText.bold(st.title(), st.color())));
        extra.add(RpgText.t("  Репутация: " + rep, RpgText.WHITE));
        if (nxt != null) {
            // This is the reputation still missing for the next standing. For example, a minimum
            // of 500 with 320 reputation shows 180. No line appears at the top standing.
            extra.add(RpgText.t("  До «" + nxt.title() + "»: " + (nxt.min() - rep), RpgText.DARK));
        }
        // Merchants always show the discount line, even at 0%. Other NPCs show it only when a
        // discount applies.
        if (npc.merchant || Faction.discount(rep) > 0) {
            extra.add(RpgText.t("  Скидка у торговцев: " + RpgText.percent(Faction.discount(rep)), RpgText.GREEN));
        }
        render(player, npc, "Ты у нас на счету — и счёт этот вот такой.", lines, extra);
    }

    // ----------------------------------------------------------- plumbing

    private Session newSession(ServerPlayer player, String npcId) {
        // Every panel gets a fresh token and replaces the player's previous session, so buttons
        // printed in any earlier panel stop matching in choose() and are refused.
        Session s = new Session(npcId, ++tokenCounter);
        sessions.put(player.getUUID(), s);
        return s;
    }

    /** Register an answer and append the chat line that renders it as a clickable button. */
    private void add(Session s, List<Component> lines, String label, int color, Runnable action) {
        // The index in the command is zero-based and matches the position in s.options, while the
        // label shows it one-based: the third option added prints "[3]" and fires "/rpgdialog
        // <token> 2".
        int index = s.options.size();
        s.options.add(new Option(label, color, action));
        lines.add(RpgText.t("   ", RpgText.DARK)
                .append(RpgText.click("[" + (index + 1) + "] " + label, color,
                        "/rpgdialog " + s.token + " " + index, "Ответить")));
    }

    private void render(ServerPlayer player, Npcs.NpcDef npc, String speech, List<Component> optionLines) {
        render(player, npc, speech, optionLines, List.of());
    }

    /**
     * Draw a dialogue panel: who is speaking, what they say (word-wrapped, with § marks
     * stripped), any extra context, and the clickable answers, closed by a divider.
     */
    private void render(ServerPlayer player, Npcs.NpcDef npc, String speech, List<Component> optionLines,
                        List<Component> extra) {
        player.sendSystemMessage(Component.empty());
        player.sendSystemMessage(RpgText.header(npc.name, npc.color));
        player.sendSystemMessage(RpgText.italic("  " + npc.title, RpgText.DARK));
        player.sendSystemMessage(Component.empty());

        // § marks are removed before wrapping so they neither count toward the 56-character width
        // nor reach chat as formatting codes.
        for (Component line : RpgText.wrap(speech.replace("§", ""), 56, RpgText.WHITE)) {
            player.sendSystemMessage(RpgText.t("  ", RpgText.WHITE).append(line));
        }

        // The extra block and its spacer line are skipped entirely when there is no extra context.
        if (!extra.isEmpty()) {
            player.sendSystemMessage(Component.empty());
            extra.forEach(player::sendSystemMessage);
        }

        player.sendSystemMessage(Component.empty());
        optionLines.forEach(player::sendSystemMessage);
        player.sendSystemMessage(RpgText.divider());
    }

    private List<Component> questRewardLines(Quest q) {
        List<Component> out = new ArrayList<>();
        out.add(RpgText.t("  Награда:", RpgText.GRAY));
        out.add(RpgText.t("   • " + q.reward.xp() + " опыта", RpgText.XP));
        if (q.reward.shards() > 0) out.add(RpgText.t("   • " + q.reward.shards() + " душевных осколков", RpgText.PURPLE));
        if (q.reward.factionId() != null) {
            out.add(RpgText.t("   • " + q.reward.reputation() + " репутации · " + Faction.get(q.reward.factionId()).title, RpgText.ICE));
        }
        for (Quest.ItemReward ir : q.reward.items()) {
            String nm = ir.customName() != null ? ir.customName() : "предмет";
            // The multiplier is shown only for stacks larger than one. Items without a custom name
            // get the generic label.
            out.add(RpgText.t("   • " + nm + (ir.count() > 1 ? " ×" + ir.count() : ""), RpgText.GOLD));
        }
        return out;
    }

    /**
     * Opening line. When the NPC has a quest to offer, that is what they say first;
     * otherwise a line of small talk.
     */
    private String greetingFor(Npcs.NpcDef npc, PlayerProfile p) {
        boolean hasOffer = Quests.byGiver(npc.id).stream()
                .anyMatch(q -> quests.canAccept(p, q.id) == QuestService.AcceptResult.OK);
        if (hasOffer) {
            return switch (npc.id) {
                case "vigred" -> "Хорошо, что ты здесь. У меня как раз есть работа, от которой отказываются разумные люди.";
                case "solveig" -> "О, руки! Живые руки! Именно то, чего мне не хватало.";
                case "karn" -> "Тихо подошёл. Мне это нравится. Есть дело.";
                case "bregga" -> "Ты вовремя. У меня контракт стынет.";
                case "mirra" -> "Заходи, только дверь прикрой. Есть разговор.";
                default -> "Горн горячий, руки заняты. Говори, чего хотел.";
            };
        }
        // Nothing pending — pick small talk by player, changing once a minute.
        String[] talk = npc.smallTalk;
        // Small talk is chosen by player and by minute: the clock term advances by one every
        // 60_000 ms. For example, if the sum is 1000 and smallTalk has 3 lines, index 1 is chosen,
        // and a minute later index 2. smallTalk must have at least one entry, because the
        // remainder by zero length throws.
        int idx = (int) (Math.abs(p.uuid().getMostSignificantBits() + System.currentTimeMillis() / 60_000L) % talk.length);
        return talk[idx];
    }
}
