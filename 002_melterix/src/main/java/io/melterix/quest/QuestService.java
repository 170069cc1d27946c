/*
 * Tracks each player's quests from acceptance through stage progress to completion and rewards.
 * The event hooks (kill, cast, boss, visit, talk, level change) walk the current-stage objectives
 * of every active quest through forEachObjective and bump the matching counters up to each
 * objective's amount. They then call refresh, which recomputes COLLECT and REACH_LEVEL counters
 * from live state, advances finished stages and completes quests whose last stage is done.
 * Completion pays shards, reputation, items and XP. All state lives in the PlayerProfile fetched
 * from ProfileStore, and changes are followed by store.markDirty.
 */
package io.melterix.quest;

import io.melterix.RpgText;
import io.melterix.data.PlayerProfile;
import io.melterix.data.ProfileStore;
import io.melterix.data.QuestProgress;
import io.melterix.faction.Faction;
import io.melterix.loot.Affix;
import io.melterix.loot.LootForge;
import io.melterix.loot.Rarity;
import io.melterix.mob.MobNames;
import io.melterix.npc.Npcs;
import io.melterix.progression.XpService;
import io.melterix.util.Fx;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Ведёт состояние заданий игрока — принятие, продвижение по игровым событиям, завершение
 * и награды.
 *
 * <p>Остальные модули просто сообщают: {@code onKill}, {@code onVisit}, {@code onTalk},
 * {@code onBossDefeated}, {@code onLevelChanged}, {@code onCast}. Кто подходит — продвигается.
 *
 * <p>Предметы COLLECT считаются при каждом обновлении и забираются из инвентаря, только когда
 * этап закрывается.
 */
public final class QuestService {

    /**
     * Supplies the per-player profile that holds active and completed quests, the tracked quest,
     * shards and reputation.
     */
    private final ProfileStore store;
    /**
     * Used only on completion, to award the quest's XP reward.
     */
    private final XpService xp;

    public QuestService(ProfileStore store, XpService xp) {
        this.store = store;
        this.xp = xp;
    }

    // ─── принятие ───

    public enum AcceptResult { OK, ALREADY_ACTIVE, ALREADY_DONE, LOW_LEVEL, LOCKED, UNKNOWN }

    /**
     * The checks run in a fixed order, and the first failure is the reason reported. A completed
     * non-repeatable quest reports ALREADY_DONE even if the level is also too low. A completed
     * REPEATABLE quest that is not active falls through to the level and prerequisite checks.
     */
    public AcceptResult canAccept(PlayerProfile p, String questId) {
        Quest q = Quests.get(questId);
        if (q == null) return AcceptResult.UNKNOWN;
        if (p.isQuestActive(questId)) return AcceptResult.ALREADY_ACTIVE;
        if (p.isQuestCompleted(questId) && q.kind != Quest.Kind.REPEATABLE) return AcceptResult.ALREADY_DONE;
        if (p.level < q.minLevel) return AcceptResult.LOW_LEVEL;
        if (q.requiredQuest != null && !p.isQuestCompleted(q.requiredQuest)) return AcceptResult.LOCKED;
        return AcceptResult.OK;
    }

    /** Принимает задание. */
    public AcceptResult accept(ServerPlayer player, String questId) {
        PlayerProfile p = store.get(player);
        // Re-validates against the stored profile, so an active id is never overwritten by the put
        // below.
        AcceptResult check = canAccept(p, questId);
        if (check != AcceptResult.OK) return check;

        Quest q = Quests.get(questId);
        p.activeQuests.put(questId, new QuestProgress(questId, System.currentTimeMillis()));
        // The first quest accepted while nothing is tracked becomes the tracked one.
        if (p.trackedQuest == null) p.trackedQuest = questId;
        store.markDirty(p);

        Fx.title(player, RpgText.bold("Задание принято", q.kind.color),
                RpgText.t(q.title, RpgText.WHITE), 5, 50, 12);
        Fx.sound(player, SoundEvents.UI_TOAST_IN, 1f, 1.1f);

        player.sendSystemMessage(RpgText.divider());
        player.sendSystemMessage(RpgText.bold("  ✦ " + q.title, q.kind.color)
                .append(RpgText.t("  (" + q.kind.title + ", реком. ур. "
                        + q.recommendedLevel + ")", RpgText.DARK)));
        for (Component line : RpgText.wrap(q.summary, 58, RpgText.GRAY))
            player.sendSystemMessage(RpgText.t("  ", RpgText.GRAY).append(line));
        // Shows the first stage's objectives, each with a 0/amount counter.
        announceStage(player, q, 0);
        player.sendSystemMessage(RpgText.divider());

        // COLLECT counters are only computed inside refresh. A player already holding the items
        // can finish the stage here, and the items are taken at once.
        refresh(player, p); // COLLECT может быть уже выполнен
        return AcceptResult.OK;
    }

    public boolean abandon(ServerPlayer player, String questId) {
        PlayerProfile p = store.get(player);
        // Removing an inactive or unknown id returns null, so the method returns false without
        // touching the profile or marking it dirty.
        if (p.activeQuests.remove(questId) == null) return false;
        // Tracking falls back to the first remaining key in the map's iteration order, or to null
        // when no quest is left.
        if (questId.equals(p.trackedQuest))
            p.trackedQuest = p.activeQuests.keySet().stream().findFirst().orElse(null);
        store.markDirty(p);
        // The definition may be gone, so the message falls back to the raw id.
        Quest q = Quests.get(questId);
        player.sendSystemMessage(RpgText.t("Задание отброшено: ", RpgText.GRAY)
                .append(RpgText.t(q == null ? questId : q.title, RpgText.RED)));
        return true;
    }

    // ─── игровые события ───

    public void onKill(ServerPlayer player, LivingEntity victim, int mobLevel, boolean elite) {
        PlayerProfile p = store.get(player);
        String mobId = MobNames.keyOf(victim);
        // Uses the victim's height, not the player's. Any kill below Y 30 counts, in any
        // dimension.
        boolean underground = victim.getY() < 30;
        // Non-server levels fall back to "overworld". KILL_DIMENSION then matches by substring, so
        // a target of "nether" matches the path "the_nether".
        String dim = victim.level() instanceof ServerLevel sl
                ? sl.dimension().identifier().getPath() : "overworld";
        // One kill can advance several objectives across different quests, each by at most 1.
        forEachObjective(p, (q, prog, o) -> {
            switch (o.kind) {
                case KILL -> {
                    // A target of "*" accepts any mob key.
                    if (o.target.equals("*") || o.target.equals(mobId)) bump(prog, o, 1);
                }
                case KILL_ELITE -> {
                    // KILL_ELITE and KILL_UNDERGROUND ignore o.target entirely.
                    if (elite) bump(prog, o, 1);
                }
                case KILL_UNDERGROUND -> {
                    if (underground) bump(prog, o, 1);
                }
                case KILL_DIMENSION -> {
                    if (dim.contains(o.target)) bump(prog, o, 1);
                }
                default -> {}
            }
        });
        // Refreshing right away lets a stage filled by this kill advance, or its quest complete,
        // in the same tick.
        refresh(player, p);
    }

    public void onCast(ServerPlayer player, String abilityId) {
        PlayerProfile p = store.get(player);
        forEachObjective(p, (q, prog, o) -> {
            if (o.kind == Objective.Kind.CAST
                    && (o.target.equals("*") || o.target.equals(abilityId))) bump(prog, o, 1);
        });
        refresh(player, p);
    }

    public void onLevelChanged(ServerPlayer player) {
        // Bumps nothing itself, because refresh derives REACH_LEVEL counters from the current
        // level.
        refresh(player, store.get(player));
    }

    public void onBossDefeated(ServerPlayer player, String bossId) {
        PlayerProfile p = store.get(player);
        forEachObjective(p, (q, prog, o) -> {
            if (o.kind == Objective.Kind.BOSS && o.target.equals(bossId)) bump(prog, o, 1);
        });
        refresh(player, p);
    }

    public void onVisit(ServerPlayer player, String poiId) {
        PlayerProfile p = store.get(player);
        forEachObjective(p, (q, prog, o) -> {
            if (o.kind == Objective.Kind.VISIT && o.target.equals(poiId)) bump(prog, o, 1);
        });
        refresh(player, p);
    }

    public void onTalk(ServerPlayer player, String npcId) {
        PlayerProfile p = store.get(player);
        forEachObjective(p, (q, prog, o) -> {
            if (o.kind == Objective.Kind.TALK && o.target.equals(npcId)) bump(prog, o, 1);
        });
        refresh(player, p);
    }

    // ─── ядро ───

    /**
     * Проверяет, завершён ли текущий этап, затем переходит к следующему и завершает задание,
     * если этапы кончились.
     *
     * <p>Счётчики COLLECT и REACH_LEVEL обновляются перед проверкой.
     */
    public void refresh(ServerPlayer player, PlayerProfile p) {
        // Completions are collected and handled after the loop, so rewards never run while stages
        // are still being evaluated.
        List<String> toComplete = new ArrayList<>();
        // Iterates a snapshot of the progress entries, so changes to activeQuests cannot disturb
        // this loop.
        for (QuestProgress prog : new ArrayList<>(p.activeQuests.values())) {
            Quest q = Quests.get(prog.questId);
            if (q == null) continue;
            Quest.Stage stage = q.stage(prog.stage);
            // A stage index past the last stage means the quest already has nothing left to do.
            if (stage == null) {
                // этап уже за концом — задание выполнено
                toComplete.add(prog.questId);
                continue;
            }
            // A COLLECT counter is overwritten with the current inventory count, so it drops if
            // items are dropped. REACH_LEVEL is capped at its amount: with amount 10, level 7
            // gives 7 and level 12 gives 10.
            for (Objective o : stage.objectives()) {
                if (o.kind == Objective.Kind.COLLECT)
                    prog.setCounter(o.id, countItem(player, o.target));
                else if (o.kind == Objective.Kind.REACH_LEVEL)
                    prog.setCounter(o.id, Math.min(o.amount, p.level));
            }
            if (!stageComplete(stage, prog)) continue;

            // Items leave the inventory only now, when the stage closes.
            consumeCollectItems(player, stage);
            int next = prog.stage + 1;
            // With 3 stages, finishing index 2 gives next = 3 >= 3, so the quest completes instead
            // of advancing.
            if (next >= q.stageCount()) { toComplete.add(q.id); continue; }
            // Only one stage advances per refresh. The new stage's counters, such as items already
            // held, are evaluated on a later refresh.
            prog.advanceTo(next);
            announceStage(player, q, next);
            Fx.sound(player, SoundEvents.UI_TOAST_IN, 0.8f, 1.4f);
        }
        // A completion's XP can level up and refresh again, completing a later one before its turn.
        for (String id : toComplete)
            if (p.activeQuests.containsKey(id)) complete(player, p, Quests.get(id));
        // Marks the profile dirty on every call, even when nothing changed.
        store.markDirty(p);
    }

    /**
     * A stage is done once every objective's counter reaches its amount. A stage with no
     * objectives is done immediately.
     */
    private boolean stageComplete(Quest.Stage stage, QuestProgress prog) {
        for (Objective o : stage.objectives())
            if (prog.counter(o.id) < o.amount) return false;
        return true;
    }

    /**
     * Counters saturate at the objective amount. With amount 5, a counter at 4 becomes 5, and
     * further events leave it at 5.
     */
    private void bump(QuestProgress prog, Objective o, int amount) {
        int cur = prog.counter(o.id);
        if (cur >= o.amount) return;
        prog.setCounter(o.id, Math.min(o.amount, cur + amount));
    }

    /**
     * Visits only objectives of the current stage. Quests with no definition, or already past
     * their last stage, are skipped.
     */
    private void forEachObjective(PlayerProfile p, ObjectiveVisitor visitor) {
        for (QuestProgress prog : p.activeQuests.values()) {
            Quest q = Quests.get(prog.questId);
            if (q == null) continue;
            Quest.Stage stage = q.stage(prog.stage);
            if (stage == null) continue;
            for (Objective o : stage.objectives()) visitor.visit(q, prog, o);
        }
    }

    private interface ObjectiveVisitor {
        void visit(Quest q, QuestProgress prog, Objective o);
    }

    // ─── завершение и награды ───

    private void complete(ServerPlayer player, PlayerProfile p, Quest q) {
        // With no definition, the id is neither removed from active nor rewarded.
        if (q == null) return;
        // The quest moves to completed before any reward runs, so reentrant checks such as
        // canAccept and refresh see it as finished.
        p.activeQuests.remove(q.id);
        p.completedQuests.add(q.id);
        if (q.id.equals(p.trackedQuest))
            p.trackedQuest = p.activeQuests.keySet().stream().findFirst().orElse(null);

        Quest.Reward r = q.reward;
        // Shards are only added when positive, and reputation only when a faction is set and the
        // amount is nonzero.
        if (r.shards() > 0) p.soulShards += r.shards();
        if (r.factionId() != null && r.reputation() != 0)
            applyReputation(player, p, r.factionId(), r.reputation());
        for (Quest.ItemReward ir : r.items()) giveReward(player, ir);

        store.markDirty(p);

        Fx.title(player, RpgText.bold("ЗАДАНИЕ ВЫПОЛНЕНО", RpgText.GOLD),
                RpgText.t(q.title, RpgText.ICE), 6, 70, 16);
        Fx.sound(player, SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, 1f, 1f);
        Fx.helix(player.level(), ParticleTypes.TOTEM_OF_UNDYING, player.position(), 0.85, 2.0, 36);

        player.sendSystemMessage(RpgText.divider());
        player.sendSystemMessage(RpgText.bold("  ✔ " + q.title, RpgText.GOLD));
        // The XP amount is printed even when zero. The shard part becomes an empty string when
        // there are no shards.
        player.sendSystemMessage(RpgText.t("  Награда: ", RpgText.GRAY)
                .append(RpgText.t(r.xp() + " опыта", RpgText.XP))
                .append(RpgText.t(r.shards() > 0 ? "  ·  " + r.shards() + " осколков" : "", RpgText.PURPLE)));
        player.sendSystemMessage(RpgText.divider());

        // XP is paid after the profile is updated and marked dirty, so any refresh it triggers
        // already sees this quest as completed.
        if (r.xp() > 0) xp.award(player, r.xp(), null);

        // сюжетные задания объявляются всему серверу
        if (q.kind == Quest.Kind.MAIN) {
            // MAIN quests are announced to every online player. The false flag sends the message
            // to chat rather than the action bar.
            player.level().getServer().getPlayerList().broadcastSystemMessage(
                    RpgText.t("✦ ", RpgText.GOLD)
                            .append(RpgText.bold(player.getGameProfile().name(), RpgText.ICE))
                            .append(RpgText.t(" продвигается по сюжету: ",
                                    RpgText.WHITE)).append(RpgText.t("«" + q.title + "»", RpgText.GOLD)),
                    false);
        }

        // Unlocking only announces the next quest. Acceptance is actually gated by requiredQuest
        // in canAccept.
        if (r.unlocksQuest() != null) {
            Quest next = Quests.get(r.unlocksQuest());
            if (next != null)
                player.sendSystemMessage(RpgText.t("  ➤ Открыто новое задание: ", RpgText.GRAY)
                                .append(RpgText.t("«" + next.title + "»", next.kind.color))
                                .append(RpgText.t(" — ищите ", RpgText.GRAY))
                                .append(RpgText.t(Npcs.nameOf(next.giverNpc), RpgText.ICE)));
        }
    }

    /**
     * An unknown faction id changes nothing, and the profile is not marked dirty.
     */
    public void applyReputation(ServerPlayer player, PlayerProfile p, String factionId, int amount) {
        Faction f = Faction.get(factionId);
        if (f == null) return;
        // Standings are compared by title, so the rank-change message and chime appear only when
        // the standing title differs after the change.
        Faction.Standing before = Faction.standing(p.reputation(factionId));
        p.addReputation(factionId, amount);
        Faction.Standing after = Faction.standing(p.reputation(factionId));

        // Gains get an explicit "+", while losses already carry their minus sign.
        player.sendSystemMessage(RpgText.t("  " + (amount >= 0 ? "+" : "") + amount
                + " репутации · ", RpgText.GRAY).append(RpgText.t(f.title, f.color)));
        if (!before.title().equals(after.title())) {
            player.sendSystemMessage(RpgText.t("  ✦ ", f.color)
                    .append(RpgText.t(f.title, f.color))
                    .append(RpgText.t(" теперь считает вас: ", RpgText.WHITE))
                    .append(RpgText.bold(after.title(), after.color())));
            Fx.sound(player, SoundEvents.AMETHYST_BLOCK_CHIME, 1f, 1f);
        }
        // фракция-соперник теряет половину накопленной репутации
        if (f.rival != null && amount > 0) p.addReputation(f.rival, -amount / 2);
        store.markDirty(p);
    }

    private void giveReward(ServerPlayer player, Quest.ItemReward ir) {
        ItemStack stack;
        // A positive itemLevel produces a single item rolled by LootForge at that level and
        // rarity, and the reward count is not used. Otherwise a plain stack of count items is
        // given.
        if (ir.itemLevel() > 0) {
            Rarity r = Rarity.byName(ir.rarity());
            stack = LootForge.decorate(new ItemStack(ir.item()), player.level().getRandom(),
                    ir.itemLevel(), r, guessTarget(ir.item()));
            // The custom name takes the rarity's color.
            if (ir.customName() != null)
                stack.set(DataComponents.CUSTOM_NAME, RpgText.t(ir.customName(), r.color));
        } else {
            stack = new ItemStack(ir.item(), ir.count());
        }
        // addItem can shrink the stack as it inserts it, so the copy keeps the name and count for
        // the chat line.
        ItemStack given = stack.copy();
        // Whatever does not fit in the inventory is dropped at the player.
        if (!player.addItem(stack)) player.drop(stack, false);
        player.sendSystemMessage(RpgText.t("  + ", RpgText.GREEN).append(given.getHoverName())
                .append(RpgText.t(given.getCount() > 1 ? " ×" + given.getCount() : "", RpgText.GRAY)));
    }

    /**
     * Classifies by substrings of the registry path. Any item without a helmet, chestplate,
     * leggings or boots substring, such as a bow, counts as a weapon.
     */
    private Affix.Target guessTarget(Item item) {
        String p = BuiltInRegistries.ITEM.getKey(item).getPath();
        if (p.contains("helmet") || p.contains("chestplate") || p.contains("leggings") || p.contains("boots"))
            return Affix.Target.ARMOR;
        return Affix.Target.WEAPON;
    }

    // ─── вспомогательное ───

    private int countItem(ServerPlayer player, String itemPath) {
        // Matches by registry path only, ignoring the namespace, and sums counts across every
        // matching stack.
        int n = 0;
        for (ItemStack s : player.getInventory()) {
            if (s.isEmpty()) continue;
            if (BuiltInRegistries.ITEM.getKey(s.getItem()).getPath().equals(itemPath)) n += s.getCount();
        }
        return n;
    }

    /**
     * refresh calls this only after the COLLECT counters reached their amounts, so each loop
     * normally removes exactly the amount. Stacks are drained in inventory order, and any surplus
     * stays.
     */
    private void consumeCollectItems(ServerPlayer player, Quest.Stage stage) {
        for (Objective o : stage.objectives()) {
            if (o.kind != Objective.Kind.COLLECT) continue;
            int left = o.amount;
            for (ItemStack s : player.getInventory()) {
                if (left <= 0) break;
                if (s.isEmpty()) continue;
                if (!BuiltInRegistries.ITEM.getKey(s.getItem()).getPath().equals(o.target)) continue;
                int take = Math.min(left, s.getCount());
                s.shrink(take);
                left -= take;
            }
        }
    }

    /**
     * A missing stage prints nothing.
     */
    private void announceStage(ServerPlayer player, Quest q, int stageIndex) {
        Quest.Stage st = q.stage(stageIndex);
        if (st == null) return;
        // Objectives with amount above 1 are always listed as 0/amount, whatever their real
        // counter is.
        player.sendSystemMessage(RpgText.t("  ▸ ", q.kind.color).append(RpgText.t(st.description(), RpgText.WHITE)));
        for (Objective o : st.objectives())
            player.sendSystemMessage(RpgText.t("     • " + o.title
                    + (o.amount > 1 ? " (0/" + o.amount + ")" : ""), RpgText.GRAY));
        if (st.hint() != null)
            player.sendSystemMessage(RpgText.italic("     " + st.hint(), RpgText.DARK));
    }

    /** Строка трекера на табло заданий, или "—", если активного задания нет. */
    public String trackerLine(PlayerProfile p) {
        // Falls back to the first active quest when nothing is tracked or the tracked id is no
        // longer active.
        String id = p.trackedQuest;
        if (id == null || !p.activeQuests.containsKey(id)) id = p.activeQuests.keySet().stream().findFirst().orElse(null);
        if (id == null) return "—";
        Quest q = Quests.get(id);
        QuestProgress prog = p.activeQuests.get(id);
        if (q == null || prog == null) return "—";
        Quest.Stage st = q.stage(prog.stage);
        // A quest past its last stage shows only its title.
        if (st == null) return q.title;
        StringBuilder sb = new StringBuilder(q.title);
        // Only the first unfinished objective is appended, giving for example "Title · Kill wolves
        // 3/5". When all objectives are met, the title appears alone.
        for (Objective o : st.objectives()) {
            if (prog.counter(o.id) >= o.amount) continue;
            sb.append(" · ").append(o.title).append(' ').append(prog.counter(o.id)).append('/').append(o.amount);
            break;
        }
        return sb.toString();
    }
}
