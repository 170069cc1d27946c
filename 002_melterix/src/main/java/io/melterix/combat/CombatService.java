/*
 * Runs the server-side RPG layer for combat: damage scaling and rewards for kills. modifyIncoming
 * chains the player-outgoing modifiers, player-incoming magic resistance and victim vulnerability,
 * and allowDamage blocks a hit from an owner on its own minion. onDeath either resets a dead
 * player's state or, when a player kills an enemy mob or a wolf, first bumps the kill streak and
 * then runs feedback, XP, shards, loot and bestiary in order. All of these write one
 * PlayerProfile, which is marked dirty once before the registered callbacks run.
 */
package io.melterix.combat;

import io.melterix.RpgText;
import io.melterix.ability.AbilityEngine;
import io.melterix.bestiary.Bestiary;
import io.melterix.data.PlayerProfile;
import io.melterix.data.ProfileStore;
import io.melterix.feel.Feel;
import io.melterix.loot.Affix;
import io.melterix.loot.Affixes;
import io.melterix.loot.LootForge;
import io.melterix.loot.Rarity;
import io.melterix.loot.RpgItems;
import io.melterix.mob.MobNames;
import io.melterix.mob.MobScaling;
import io.melterix.progression.Levels;
import io.melterix.progression.StatEngine;
import io.melterix.progression.XpService;
import io.melterix.util.Fx;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.wolf.Wolf;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * Reshapes outgoing and incoming damage values through the RPG layer and rewards kills.
 */
public final class CombatService {

    /**
     * Base 8% loot chance for an ordinary kill, before luck and streak bonuses.
     */
    private static final double BASE_DROP_CHANCE = 0.08;

    private final ProfileStore store;
    private final AbilityEngine engine;
    private final XpService xp;
    private final Feel feel;
    /**
     * Callbacks are appended without removal and run in registration order at the end of each
     * rewarded kill.
     */
    private final List<KillCallback> killCallbacks = new ArrayList<>();

    public CombatService(ProfileStore store, AbilityEngine engine, XpService xp, Feel feel) {
        this.store = store;
        this.engine = engine;
        this.xp = xp;
        this.feel = feel;
    }

    public void onKill(KillCallback callback) {
        this.killCallbacks.add(callback);
    }

    /** Returns the adjusted damage amount. */
    public float modifyIncoming(LivingEntity victim, DamageSource source, float amount) {
        // Zero or negative damage, and any client-side call, pass through untouched.
        if (amount <= 0 || victim.level().isClientSide()) return amount;

        Entity attacker = source.getEntity();
        // PvP hits skip the outgoing branch but still take the victim's incoming reduction.
        if (attacker instanceof ServerPlayer player && !(victim instanceof Player)) {
            amount = modifyPlayerOutgoing(player, victim, source, amount);
        }
        if (victim instanceof ServerPlayer guarded) {
            amount = modifyPlayerIncoming(guarded, source, amount);
        }

        // Victim vulnerability applies to every hit, whatever the source.
        amount *= (float) engine.vulnerabilityOf(victim.getUUID());
        return amount;
    }

    /**
     * Worked example: base 10, engine multiplier 1.2, empower 1.0, bestiary bonus 0.05, giving 10
     * × 1.2 × 1.05 = 12.6, and a crit at 1.5× makes it 18.9.
     */
    private float modifyPlayerOutgoing(ServerPlayer player, LivingEntity victim, DamageSource source, float amount) {
        PlayerProfile profile = store.get(player);
        engine.enterCombat(player);

        amount *= (float) engine.damageMultiplier(player.getUUID());

        // Empower and affixes apply only when the player is the direct attacker.
        boolean melee = source.getDirectEntity() == player;
        // A projectile's direct entity is the projectile, so ranged hits do not reach
        // consumeEmpower and trigger no weapon affixes.
        if (melee) {
            amount *= (float) engine.consumeEmpower(player.getUUID());
            amount = applyWeaponAffixes(player, victim, amount);
        }

        // Bestiary kills of this mob type raise damage against it.
        int kills = profile.bestiaryKills(MobNames.keyOf(victim));
        amount *= (float) (1.0 + Bestiary.damageBonus(kills));

        RandomSource random = player.level().getRandom();
        // The crit roll comes last, so it multiplies every earlier bonus; the overlay rounds to
        // one decimal, e.g. 18.94 shows as 18.9.
        if (random.nextDouble() < StatEngine.critChance(profile)) {
            amount *= (float) StatEngine.critMultiplier(profile);
            Feel.overlay(player, RpgText.bold("крит  " + RpgText.num(Math.round(amount * 10.0F) / 10.0),
                    RpgText.ORANGE));
            Fx.particles(player.level(), ParticleTypes.CRIT,
                    victim.position().add(0, victim.getBbHeight() * 0.6, 0), 8, 0.22, 0.22, 0.22, 0.18);
            Fx.sound(player, SoundEvents.PLAYER_ATTACK_CRIT, 0.7F, 1.35F);
        }
        return amount;
    }

    /**
     * The damage value is never changed here; only side effects apply, once per matching affix on
     * the main-hand item.
     */
    private float applyWeaponAffixes(ServerPlayer player, LivingEntity victim, float amount) {
        ItemStack weapon = player.getMainHandItem();
        if (weapon.isEmpty() || !RpgItems.isRpgItem(weapon)) return amount;
        for (String id : RpgItems.affixesOf(weapon)) {
            Affix affix = Affixes.get(id);
            if (affix == null || affix.special == null) continue;
            switch (affix.special) {
                case "ignite" -> victim.igniteForSeconds(3.0F);
                // Slowness lasts 60 ticks (3 s) at amplifier 1, and Wither 80 ticks (4 s) at
                // amplifier 0.
                case "slow" -> victim.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 60, 1, false, true, true));
                case "wither" -> victim.addEffect(new MobEffectInstance(MobEffects.WITHER, 80, 0, false, true, true));
                // Lifesteal heals 12% of the damage after the engine multiplier and empower but
                // before bestiary and crit, e.g. 10 heals 1.2; two lifesteal affixes heal twice.
                case "lifesteal" -> player.heal(amount * 0.12F);
                default -> { }
            }
        }
        return amount;
    }

    private float modifyPlayerIncoming(ServerPlayer player, DamageSource source, float amount) {
        engine.enterCombat(player);
        PlayerProfile profile = store.get(player);
        // Resistance applies only to damage in either tag, e.g. magicResist 0.25 turns 10 into
        // 7.5.
        if (source.is(DamageTypeTags.WITCH_RESISTANT_TO) || source.is(DamageTypeTags.BYPASSES_ARMOR)) {
            amount *= (float) (1.0 - StatEngine.magicResist(profile));
        }
        return amount;
    }

    /** Returns false when the engine reports the attacker and the victim as owner and own minion. */
    public boolean allowDamage(LivingEntity victim, DamageSource source, float amount) {
        // The damage amount is not used in the decision.
        return !engine.isOwnMinion(source.getEntity(), victim);
    }

    public void onDeath(LivingEntity victim, DamageSource source) {
        if (!(victim.level() instanceof ServerLevel level)) return;

        // A dead player gets no kill rewards, even when another player killed them; the kill
        // streak and mana go back to zero.
        if (victim instanceof ServerPlayer dead) {
            PlayerProfile profile = store.get(dead);
            profile.deaths++;
            profile.mana = 0.0;
            store.markDirty(profile);
            feel.resetStreak(dead.getUUID());
            return;
        }

        // Rewards only go to a player who killed a mob that MobScaling counts as an enemy, or a
        // wolf (side_wolves asks for them).
        if (!(source.getEntity() instanceof ServerPlayer killer)) return;
        if (!MobScaling.isEnemy(victim) && !(victim instanceof Wolf)) return;

        PlayerProfile profile = store.get(killer);
        int mobLevel = MobScaling.effectiveLevel(victim);
        boolean elite = MobScaling.isElite(victim);
        boolean boss = MobScaling.isBoss(victim);
        // The streak is bumped before the rewards, so this kill already counts toward the XP,
        // celebration and loot bonuses below.
        int streak = feel.bumpStreak(killer);

        killFeedback(killer, victim, elite, boss);
        awardXp(killer, profile, mobLevel, elite, boss, streak);
        awardShards(killer, profile, mobLevel, elite, boss, level.getRandom());
        feel.celebrateStreak(killer, profile, streak);
        rollLoot(killer, profile, victim, level, mobLevel, elite, boss, streak);
        recordBestiary(killer, profile, victim);
        // One markDirty covers the XP, shards, first-find flags and bestiary changes made above.
        store.markDirty(profile);
        for (KillCallback callback : this.killCallbacks) {
            // Callbacks see the level and elite flag but not the boss flag.
            callback.onKill(killer, victim, mobLevel, elite);
        }
    }

    private void killFeedback(ServerPlayer killer, LivingEntity victim, boolean elite, boolean boss) {
        Vec3 at = victim.position().add(0, victim.getBbHeight() * 0.45, 0);
        // Bosses get no particles or sound here.
        if (boss) return;
        if (elite) {
            Fx.particles(killer.level(), ParticleTypes.SOUL, at, 8, 0.25, 0.3, 0.25, 0.02);
            Fx.sound(killer, SoundEvents.AMETHYST_BLOCK_BREAK, 0.55F, 0.7F);
        } else {
            Fx.particles(killer.level(), ParticleTypes.CRIT, at, 4, 0.12, 0.15, 0.12, 0.08);
            Fx.sound(killer, SoundEvents.PLAYER_ATTACK_STRONG, 0.45F, 1.15F);
        }
    }

    /**
     * Worked example: base 20 and gap factor 1.0, an elite kill makes 80, and a streak of 10 gives
     * 92; a boss that is also elite is multiplied by 60.
     */
    private void awardXp(ServerPlayer killer, PlayerProfile profile, int mobLevel, boolean elite, boolean boss,
                         int streak) {
        double amount = Levels.mobXp(mobLevel);
        amount *= Levels.levelGapFactor(profile.level, mobLevel);
        if (elite) amount *= 4.0;
        if (boss) amount *= 15.0;
        if (streak >= 10) amount *= 1.15;
        // The floor of 1 keeps a tiny gap factor from giving zero XP.
        xp.award(killer, Math.max(1, Math.round(amount)), null);
    }

    private void awardShards(ServerPlayer killer, PlayerProfile profile, int mobLevel, boolean elite, boolean boss,
                             RandomSource random) {
        long shards = 0;
        // The elite amount uses integer division: level 10 gives 3 + 2 = 5, and a level-10 boss
        // gives 50 + 30 = 80.
        if (boss) shards = 50 + mobLevel * 3L;
        else if (elite) shards = 3 + mobLevel / 4L;
        else if (random.nextDouble() < 0.22) shards = 1;
        if (shards <= 0) return;
        profile.soulShards += shards;
        // A normal kill yields at most 1 shard, so it never shows the overlay.
        if (elite || boss || shards >= 3) {
            Feel.overlay(killer, RpgText.t("+" + shards + " осколков", RpgText.PURPLE));
        }
    }

    private void recordBestiary(ServerPlayer killer, PlayerProfile profile, LivingEntity victim) {
        String key = MobNames.keyOf(victim);
        int previous = profile.bestiaryKills(key);
        // The count is read before the put, so kills holds the new total.
        profile.bestiary.put(key, previous + 1);
        int kills = previous + 1;
        // A first kill shows the new-species line and returns, so the threshold loop never runs
        // for it.
        if (kills == 1) {
            Feel.overlay(killer, RpgText.t("новый вид · ", RpgText.PURPLE).append(RpgText.t(MobNames.of(victim), RpgText.ICE)));
            Fx.sound(killer, SoundEvents.BOOK_PAGE_TURN, 0.7F, 1.35F);
            return;
        }
        // Rank-up feedback at each bestiary threshold.
        for (int threshold : Bestiary.THRESHOLDS) {
            if (kills == threshold) {
                // Thresholds of 50 or more go to chat with the damage bonus; lower ones use the
                // overlay.
                boolean big = threshold >= 50;
                MutableComponent line = RpgText.t("бестиарий · ", RpgText.PURPLE)
                        .append(RpgText.bold(MobNames.of(victim), RpgText.ICE))
                        .append(RpgText.t(" · " + Bestiary.rankName(kills), RpgText.GRAY));
                if (big) {
                    killer.sendSystemMessage(line.append(RpgText.t("  +" + RpgText.percent(Bestiary.damageBonus(kills))
                            + " урона", RpgText.DARK)));
                } else {
                    Feel.overlay(killer, line);
                }
                Fx.sound(killer, SoundEvents.BOOK_PAGE_TURN, 0.8F, 1.2F);
            }
        }
    }

    private void rollLoot(ServerPlayer killer, PlayerProfile profile, LivingEntity victim, ServerLevel level,
                          int mobLevel, boolean elite, boolean boss, int streak) {
        RandomSource random = level.getRandom();
        double luck = killer.getAttributeValue(Attributes.LUCK);
        // Worked example: luck 2 and streak 10 give 0.08 + 0.02 + 7 × 0.012 = 0.184; the streak
        // part reaches its 0.16 cap from streak 17.
        double chance = BASE_DROP_CHANCE + luck * 0.01 + Math.min(0.16, Math.max(0, streak - 3) * 0.012);
        // Elite kills get at least 72%; a chance of 1.0 always passes, since nextDouble stays
        // below 1.
        if (elite) chance = Math.max(chance, 0.72);
        if (boss) chance = 1.0;
        // Streaks of exactly 25 and 50 skip the roll and always drop loot.
        boolean streakGuarantee = streak == 25 || streak == 50;
        if (!streakGuarantee && random.nextDouble() > chance) return;

        // Item level is the mob level plus 0 to 3, and never below 1.
        int itemLevel = Math.max(1, mobLevel + random.nextInt(4));
        Rarity rarity = LootForge.rollRarity(random, itemLevel, luck);
        // Rarity comparisons go by enum ordinal, so they rely on Rarity being declared from lowest
        // to highest; these floors only raise a roll.
        if (boss && rarity.ordinal() < Rarity.EPIC.ordinal()) rarity = Rarity.EPIC;
        else if (elite && rarity.ordinal() < Rarity.UNCOMMON.ordinal()) rarity = Rarity.UNCOMMON;
        if (streak == 25 && rarity.ordinal() < Rarity.RARE.ordinal()) rarity = Rarity.RARE;
        if (streak == 50 && rarity.ordinal() < Rarity.EPIC.ordinal()) rarity = Rarity.EPIC;
        ItemStack loot = LootForge.forge(random, itemLevel, rarity);

        ItemEntity drop = new ItemEntity(level, victim.getX(), victim.getY() + 0.5, victim.getZ(), loot);
        // The drop spawns half a block above the victim's feet, cannot be picked up for 8 ticks,
        // and glows when it is RARE or better.
        drop.setPickUpDelay(8);
        if (rarity.ordinal() >= Rarity.RARE.ordinal()) drop.setGlowingTag(true);
        level.addFreshEntity(drop);

        announceDrop(killer, profile, loot, rarity);
    }

    private void announceDrop(ServerPlayer killer, PlayerProfile profile, ItemStack loot, Rarity rarity) {
        Component name = loot.getHoverName();
        // UNCOMMON and above get the overlay and a sound, the louder volume from RARE up and the
        // challenge sound from LEGENDARY up.
        if (rarity.ordinal() >= Rarity.UNCOMMON.ordinal()) {
            Feel.overlay(killer, RpgText.t("добыча · ", rarity.color).append(name));
            Fx.sound(killer, rarity.ordinal() >= Rarity.LEGENDARY.ordinal()
                    ? SoundEvents.UI_TOAST_CHALLENGE_COMPLETE
                    : SoundEvents.AMETHYST_BLOCK_CHIME, rarity.ordinal() >= Rarity.RARE.ordinal() ? 0.9F : 0.55F, 1.15F);
        }
        // The first rare and the first epic find get a one-time message.
        if (rarity == Rarity.RARE && feel.markFirst(profile, "first_rare")) {
            // The chain is else-if: an EPIC whose first-epic flag was already set falls through to
            // the plain epic chat message.
            Feel.overlay(killer, RpgText.bold("первая редкая находка", RpgText.BLUE));
        } else if (rarity == Rarity.EPIC && feel.markFirst(profile, "first_epic")) {
            killer.sendSystemMessage(RpgText.t("✦ первая эпическая вещь: ", RpgText.PURPLE).append(name));
        } else if (rarity.ordinal() >= Rarity.EPIC.ordinal() && rarity.ordinal() < Rarity.LEGENDARY.ordinal()) {
            killer.sendSystemMessage(RpgText.t("✦ добыча: ", rarity.color).append(name));
        }
        // Legendary and higher set the first-legendary flag with its result ignored and announce
        // the drop by name in chat to every player on the server.
        if (rarity.ordinal() >= Rarity.LEGENDARY.ordinal()) {
            feel.markFirst(profile, "first_legendary");
            Component broadcast = RpgText.t("★ ", rarity.color)
                    .append(RpgText.bold(killer.getGameProfile().name(), RpgText.ICE))
                    .append(RpgText.t(" находит ", RpgText.WHITE)).append(name).append(RpgText.t("!", RpgText.WHITE));
            killer.level().getServer().getPlayerList().broadcastSystemMessage(broadcast, false);
        }
    }

    /**
     * Registered through onKill and invoked after each rewarded kill.
     */
    @FunctionalInterface
    public interface KillCallback {
        void onKill(ServerPlayer killer, LivingEntity victim, int mobLevel, boolean elite);
    }
}
