/*
 * Runs the server side of abilities. cast checks the player's profile, learned abilities, cooldown
 * and mana, then runs the ability's Effect with a CastContext. Only when that succeeds does it
 * take mana, start the cooldown and put the player in combat. All timing uses an internal counter
 * that tick advances once per call, and cooldowns, buffs, vulnerability, minion lifetimes, delayed
 * tasks and block restores each store an absolute end tick against it. tick also fires due work
 * and, every 20 ticks, regenerates mana and health. Slot selection and cast feedback sit on top of
 * cast for input handlers and menus.
 */
package io.melterix.ability;

import io.melterix.MelteRix;
import io.melterix.RpgText;
import io.melterix.classes.Classes;
import io.melterix.classes.RpgClass;
import io.melterix.data.PlayerProfile;
import io.melterix.data.ProfileStore;
import io.melterix.feel.Feel;
import io.melterix.progression.StatEngine;
import io.melterix.util.Fx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.state.BlockState;

/** Механика всех способностей: каст, перезарядка, эффекты во времени. */
public final class AbilityEngine {

    /** Сколько тиков после каста игрок считается в бою. */
    private static final int COMBAT_TICKS = 200;

    /**
     * Source of player profiles; every change to a profile here is followed by markDirty.
     */
    private final ProfileStore store;

    /**
     * Player, then ability id, then the absolute tick at which the cooldown ends. Ended entries
     * stay in the map and cooldownTicks clamps them to zero; only clearCooldowns removes a
     * player's whole map.
     */
    private final Map<UUID, Map<String, Integer>> cooldowns = new ConcurrentHashMap<>();
    /**
     * Absolute end tick of each player's combat state; regenerate doubles mana regen when the
     * player is out of combat.
     */
    private final Map<UUID, Integer> combatUntil = new ConcurrentHashMap<>();
    /** Множитель урона со следующей атаки, со сроком действия. */
    private final Map<UUID, TimedValue> empower = new ConcurrentHashMap<>();
    /** Множитель всего исходящего урона на время. */
    private final Map<UUID, TimedValue> damageBuff = new ConcurrentHashMap<>();
    /** Уязвимость цели: получает больше урона. */
    private final Map<UUID, TimedValue> vulnerable = new ConcurrentHashMap<>();
    /** Владелец каждого приспешника по UUID приспешника. */
    private final Map<UUID, UUID> minionOwners = new ConcurrentHashMap<>();

    /**
     * Plain lists walked by tick; runScheduled walks a copy of this one so tasks can add new
     * entries while it runs.
     */
    private final List<Scheduled> scheduled = new ArrayList<>();
    private final List<MinionEntry> minions = new ArrayList<>();
    private final List<BlockRestore> blockRestores = new ArrayList<>();

    /**
     * Engine-local counter, starting at 0 and raised at the start of each tick call; every stored
     * end tick is measured against it.
     */
    private int tick;

    public AbilityEngine(ProfileStore store) {
        this.store = store;
    }

    // ---------- каст ----------

    public enum CastResult {
        OK, NO_CLASS, NOT_LEARNED, ON_COOLDOWN, NO_MANA, NO_TARGET, UNKNOWN
    }

    /**
     * Checks run in a fixed order and the first failure decides the result: unknown id, no class,
     * not learned, cooling down, then too little mana. The effect runs before anything is charged,
     * so an exception (logged, UNKNOWN) or a false return (NO_TARGET) leaves mana and cooldown
     * untouched.
     */
    public CastResult cast(ServerPlayer player, String abilityId) {
        Ability ability = Abilities.get(abilityId);
        if (ability == null) return CastResult.UNKNOWN;
        PlayerProfile profile = store.get(player);
        if (profile.clazz == null) return CastResult.NO_CLASS;
        if (!profile.hasAbility(abilityId)) return CastResult.NOT_LEARNED;
        if (cooldownTicks(player.getUUID(), abilityId) > 0) return CastResult.ON_COOLDOWN;
        double cost = ability.manaCost;
        // Mana equal to the cost is enough: 10 mana pays for a 10-cost ability and leaves 0.
        if (profile.mana < cost) return CastResult.NO_MANA;

        CastContext ctx = new CastContext(player, profile, this);
        boolean ok;
        try {
            ok = ability.effect.cast(ctx);
        } catch (RuntimeException e) {
            MelteRix.LOGGER.error("Ошибка каста способности {} игроком {}", abilityId, player.getGameProfile().name(), e);
            return CastResult.UNKNOWN;
        }
        if (!ok) return CastResult.NO_TARGET;

        profile.mana = Math.max(0.0, profile.mana - cost);
        store.markDirty(profile);
        setCooldown(player.getUUID(), abilityId, ability.cooldownTicks);
        enterCombat(player);
        // The quest hook is skipped while services are not available.
        if (MelteRix.services() != null) MelteRix.services().quests().onCast(player, abilityId);
        return CastResult.OK;
    }

    /** Каст выбранного слота по смене рук с зажатым Shift; true — событие обработано. */
    public boolean onSwapHands(ServerPlayer player) {
        // Without Shift the swap is left to normal handling by returning false.
        if (!player.isShiftKeyDown()) return false;
        castSelected(player);
        return true;
    }

    /** Кастует способность из текущего выбранного слота (с обратной связью, как по кнопке). */
    public void castSelected(ServerPlayer player) {
        PlayerProfile profile = store.get(player);
        String abilityId = profile.slot(profile.selectedSlot);
        // A null id means the selected slot is empty; slot numbers shown to the player are
        // 1-based.
        if (abilityId == null) {
            Feel.overlay(player, RpgText.t("слот " + (profile.selectedSlot + 1)
                    + " пуст · E → способности, G — сменить слот", RpgText.GRAY));
            return;
        }
        reportCast(player, abilityId, cast(player, abilityId));
    }

    /** Сменить выбранный слот на соседний. */
    public void cycleSlot(ServerPlayer player, int delta) {
        PlayerProfile profile = store.get(player);
        // floorMod wraps in both directions: with 4 slots, slot 0 with delta -1 gives 3, and slot
        // 3 with +1 gives 0.
        profile.selectedSlot = Math.floorMod(profile.selectedSlot + delta, PlayerProfile.ABILITY_SLOTS);
        store.markDirty(profile);
        announceSlot(player, profile);
    }

    /** Выбрать слот напрямую (индекс 0–3). */
    public void selectSlot(ServerPlayer player, int slot) {
        PlayerProfile profile = store.get(player);
        // Out-of-range indices snap to the nearest end instead of failing: -2 becomes 0.
        profile.selectedSlot = Math.clamp(slot, 0, PlayerProfile.ABILITY_SLOTS - 1);
        store.markDirty(profile);
        announceSlot(player, profile);
    }

    private void announceSlot(ServerPlayer player, PlayerProfile profile) {
        // An empty slot or an id with no Ability both show the "empty" text.
        Ability a = Abilities.get(profile.slot(profile.selectedSlot));
        Feel.overlay(player, a == null
                ? RpgText.t("слот " + (profile.selectedSlot + 1) + " пуст", RpgText.GRAY)
                : RpgText.t("слот " + (profile.selectedSlot + 1) + " · ", RpgText.DARK)
                .append(RpgText.t(a.title, a.color)));
        Fx.sound(player, SoundEvents.UI_STONECUTTER_SELECT_RECIPE, 0.45f, 1.45f);
    }

    /** Обратная связь по результату каста. */
    public void reportCast(ServerPlayer player, String abilityId, CastResult result) {
        Ability a = Abilities.get(abilityId);
        // Unknown ids fall back to the raw id as the name and to ICE as the colour.
        String name = a == null ? abilityId : a.title;
        switch (result) {
            case OK -> Feel.overlay(player, RpgText.t(name, a == null ? RpgText.ICE : a.color));
            case NO_CLASS -> Feel.overlay(player, RpgText.t("сначала выберите класс: /rpg", RpgText.GOLD));
            case NOT_LEARNED -> Feel.overlay(player, RpgText.t("«" + name + "» ещё не изучена", RpgText.GOLD));
            case ON_COOLDOWN -> {
                // Remaining time is rounded up, so 21 ticks (1.05 s) is shown as 2.
                double s = cooldownTicks(player.getUUID(), abilityId) / 20.0;
                Feel.overlay(player, RpgText.t(name + " · " + RpgText.num(Math.ceil(s)) + " с", RpgText.GRAY));
                Fx.sound(player, SoundEvents.DISPENSER_FAIL, 0.4f, 1.4f);
            }
            case NO_MANA -> {
                Feel.overlay(player, RpgText.t("не хватает маны · " + name, RpgText.MANA));
                Fx.sound(player, SoundEvents.DISPENSER_FAIL, 0.45f, 0.80f);
            }
            case NO_TARGET -> Feel.overlay(player, RpgText.t("нет цели", RpgText.GRAY));
            case UNKNOWN -> Feel.overlay(player, RpgText.t("неизвестная способность", RpgText.RED));
        }
    }

    // ---------- перезарядки ----------

    public int cooldownTicks(UUID player, String abilityId) {
        Map<String, Integer> map = cooldowns.get(player);
        if (map == null) return 0;
        Integer endTick = map.get(abilityId);
        // Remaining ticks, never negative: an end tick of 100 gives 5 at tick 95 and 0 at tick
        // 120.
        return endTick == null ? 0 : Math.max(0, endTick - tick);
    }

    private void setCooldown(UUID player, String abilityId, int ticks) {
        // Stores an end tick rather than a duration, overwriting any earlier one; each player's
        // inner map is created the first time it is needed.
        cooldowns.computeIfAbsent(player, k -> new ConcurrentHashMap<>()).put(abilityId, tick + ticks);
    }

    public void clearCooldowns(UUID player) {
        cooldowns.remove(player);
    }

    // ---------- бой / реген маны ----------

    public void enterCombat(ServerPlayer player) {
        // Each call sets combat to end 200 ticks (10 s) from now, replacing any earlier end.
        combatUntil.put(player.getUUID(), tick + COMBAT_TICKS);
    }

    public boolean inCombat(UUID player) {
        Integer until = combatUntil.get(player);
        // The comparison is strict, so at the end tick itself the player already counts as out of
        // combat.
        return until != null && until > tick;
    }

    // ---------- эффекты на каст ----------

    public void empower(ServerPlayer player, double multiplier, int ticks) {
        // Replaces any pending charge, so a player holds at most one empower at a time.
        empower.put(player.getUUID(), new TimedValue(multiplier, tick + ticks));
    }

    /** Потребляет множитель усиления, если ещё не истёк. */
    public double consumeEmpower(UUID player) {
        TimedValue v = empower.get(player);
        // An expired entry stays in the map and just yields the neutral 1.0; a live one is
        // removed, so it boosts only one attack.
        if (v == null || v.expiresAt <= tick) return 1.0;
        empower.remove(player);
        return v.value;
    }

    public void damageBuff(ServerPlayer player, double multiplier, int ticks) {
        damageBuff.put(player.getUUID(), new TimedValue(multiplier, tick + ticks));
    }

    public double damageMultiplier(UUID player) {
        TimedValue v = damageBuff.get(player);
        // Unlike empower, this one is not consumed and applies to every hit until it expires.
        return (v == null || v.expiresAt <= tick) ? 1.0 : v.value;
    }

    public void markVulnerable(LivingEntity target, double multiplier, int ticks) {
        // Keyed by entity UUID, so any living entity can be marked, players included.
        vulnerable.put(target.getUUID(), new TimedValue(multiplier, tick + ticks));
    }

    public double vulnerabilityOf(UUID target) {
        TimedValue v = vulnerable.get(target);
        return (v == null || v.expiresAt <= tick) ? 1.0 : v.value;
    }

    public void registerMinion(ServerPlayer owner, Mob minion, int lifetimeTicks) {
        // Ownership is stored both in the map, for attacker lookups, and in the list, for lifetime
        // checks; expireMinions removes the entry from both.
        minionOwners.put(minion.getUUID(), owner.getUUID());
        minions.add(new MinionEntry(minion, owner.getUUID(), tick + lifetimeTicks));
    }

    public boolean isOwnMinion(Entity attacker, Entity victim) {
        if (attacker == null || victim == null) return false;
        UUID owner = minionOwners.get(attacker.getUUID());
        // True only when the attacker is a registered minion and the victim is that minion's own
        // owner.
        return owner != null && owner.equals(victim.getUUID());
    }

    /** Отложенный эффект. */
    public void schedule(int delayTicks, Runnable effect) {
        // Negative delays count as zero. Because tick advances before runScheduled, delays of 0
        // and 1 both run on the next tick call.
        scheduled.add(new Scheduled(tick + Math.max(0, delayTicks), effect));
    }

    /** Программно вернуть блоки из снимка спустя время. */
    public void restoreBlocksLater(ServerLevel level, Map<BlockPos, BlockState> previous, int delayTicks) {
        // The snapshot is copied, so later changes to the caller's map don't change what gets
        // restored.
        blockRestores.add(new BlockRestore(level, new HashMap<>(previous), tick + delayTicks));
    }

    // ---------- тик ----------

    public void tick(MinecraftServer server) {
        // The counter advances first, so every expiry check below sees the new tick. Regeneration
        // runs only on multiples of 20, which is once per second.
        tick++;
        pingReady(server);
        runScheduled();
        expireMinions();
        restoreBlocks();
        if (tick % 20 != 0) return;
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            regenerate(player);
        }
    }

    /** Мягкий звук, когда перезарядка слота освободилась. */
    private void pingReady(MinecraftServer server) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            Map<String, Integer> map = cooldowns.get(player.getUUID());
            if (map == null || map.isEmpty()) continue;
            boolean ready = false;
            for (Integer endTick : map.values()) {
                // Matching exactly the current tick plays the ping once, on the tick a cooldown
                // ends. Since the counter rises by one each call, no end tick is skipped, and a
                // player gets a single sound even when several cooldowns end together.
                if (endTick != null && endTick == tick) { ready = true; break; }
            }
            if (ready) Fx.sound(player, SoundEvents.EXPERIENCE_ORB_PICKUP, 0.2f, 1.85f);
        }
    }

    private void runScheduled() {
        if (scheduled.isEmpty()) return;
        // A copy is walked, so a task may schedule a follow-up; that one waits for a later tick.
        Iterator<Scheduled> it = new ArrayList<>(scheduled).iterator();
        while (it.hasNext()) {
            Scheduled s = it.next();
            if (s.runAt > tick) continue;
            // The task is removed before it runs, so one that throws is logged and dropped rather
            // than retried every tick.
            scheduled.remove(s);
            try {
                s.task.run();
            } catch (RuntimeException e) {
                MelteRix.LOGGER.error("Ошибка отложенного эффекта", e);
            }
        }
    }

    private void expireMinions() {
        if (minions.isEmpty()) return;
        Iterator<MinionEntry> it = minions.iterator();
        while (it.hasNext()) {
            MinionEntry entry = it.next();
            // A minion that died or was removed is forgotten with no effects.
            if (!entry.minion.isAlive()) {
                minionOwners.remove(entry.minion.getUUID());
                it.remove();
                continue;
            }
            if (entry.expiresAt <= tick) {
                // An expired minion gets soul particles one block above its position and is then
                // discarded.
                if (entry.minion.level() instanceof ServerLevel level) {
                    Fx.particles(level, ParticleTypes.SOUL, entry.minion.position().add(0, 1, 0),
                            20, 0.3, 0.5, 0.3, 0.05);
                }
                entry.minion.discard();
                minionOwners.remove(entry.minion.getUUID());
                it.remove();
            }
        }
    }

    private void restoreBlocks() {
        if (blockRestores.isEmpty()) return;
        Iterator<BlockRestore> it = blockRestores.iterator();
        while (it.hasNext()) {
            BlockRestore r = it.next();
            if (r.restoreAt > tick) continue;
            // Removed from the list first, then every saved position is set back to its
            // snapshotted state.
            it.remove();
            for (Map.Entry<BlockPos, BlockState> entry : r.previous.entrySet()) {
                r.level.setBlockAndUpdate(entry.getKey(), entry.getValue());
            }
        }
    }

    private void regenerate(ServerPlayer player) {
        PlayerProfile profile = store.get(player);
        double maxMana = StatEngine.maxMana(profile);
        // Mana only regenerates while below maximum and is capped there. With max 100, mana 95 and
        // regen 4, being out of combat doubles the regen to 8, and mana is capped at 100.
        if (profile.mana < maxMana) {
            double regen = StatEngine.manaRegen(profile) * (inCombat(player.getUUID()) ? 1.0 : 2.0);
            profile.mana = Math.min(maxMana, profile.mana + regen);
            store.markDirty(profile);
        }
        double healthRegen = StatEngine.healthRegen(profile);
        // Health regen applies only to living players who are not at full health and only when the
        // stat is positive.
        if (healthRegen > 0 && player.getHealth() < player.getMaxHealth() && player.isAlive()) {
            player.heal((float) healthRegen);
        }
    }

    // ---------- помощники для меню ----------

    public Component cooldownLine(ServerPlayer player, String abilityId) {
        int ticks = cooldownTicks(player.getUUID(), abilityId);
        if (ticks <= 0) return RpgText.t("Готово", RpgText.GREEN);
        double sec = ticks / 20.0;
        return RpgText.t("Перезарядка: " + RpgText.num(Math.ceil(sec)) + " с", RpgText.GRAY);
    }

    public List<Ability> availableFor(PlayerProfile profile) {
        RpgClass clazz = Classes.get(profile.clazz);
        // No class gives an empty list; ids without an Ability are skipped, and the order follows
        // the class's list.
        if (clazz == null) return List.of();
        List<Ability> out = new ArrayList<>();
        for (String id : clazz.abilities) {
            Ability a = Abilities.get(id);
            if (a != null) out.add(a);
        }
        return out;
    }

    /**
     * A multiplier with the absolute tick at which it stops applying.
     */
    private record TimedValue(double value, int expiresAt) {
    }

    private record Scheduled(int runAt, Runnable task) {
    }

    private record MinionEntry(Mob minion, UUID owner, int expiresAt) {
    }

    private record BlockRestore(ServerLevel level, Map<BlockPos, BlockState> previous, int restoreAt) {
    }
}
