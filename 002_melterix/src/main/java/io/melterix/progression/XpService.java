/*
 * Adds experience to a player's stored profile and converts it into levels and stat points. award
 * loads the profile from the shared ProfileStore and loops while enough XP remains. It then either
 * runs onLevelUp once for the whole batch, or plays a pickup sound with an overlay message.
 * onLevelUp reapplies StatEngine modifiers before refilling health and mana, so the refill uses
 * the new maxima. It then notifies the player, broadcasts milestones, and syncs abilities and
 * quests when the global services exist.
 */
package io.melterix.progression;

import io.melterix.MelteRix;
import io.melterix.RpgText;
import io.melterix.ability.AbilityUnlocks;
import io.melterix.classes.Classes;
import io.melterix.data.PlayerProfile;
import io.melterix.data.ProfileStore;
import io.melterix.util.Fx;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;

/** Awards experience and drives level-ups. */
public final class XpService {
    private final ProfileStore store;

    public XpService(ProfileStore store) {
        this.store = store;
    }

    /** Grants {@code amount} XP, processing any number of level-ups at once. */
    public void award(ServerPlayer player, long amount, String source) {
        // Zero and negative amounts are ignored, so XP can never be taken away here.
        if (amount <= 0) {
            return;
        }
        PlayerProfile p = store.get(player);
        // At the cap, XP is discarded instead of accumulating.
        if (Levels.isMax(p.level)) {
            return;
        }
        p.xp += amount;
        store.markDirty(p);

        int gained = 0;
        // Leftover XP carries over. Example: at level 1 with 0 XP, awarding 200 uses 93 to reach
        // level 2, which needs 132, so one level is gained and 107 XP remain. The isMax check is
        // what ends the loop at the cap, where xpToNext returns 0.
        while (!Levels.isMax(p.level) && p.xp >= Levels.xpToNext(p.level)) {
            p.xp -= Levels.xpToNext(p.level);
            p.level++;
            p.unspentPoints += Levels.POINTS_PER_LEVEL;
            gained++;
        }
        if (gained > 0) {
            // This runs once per award, however many levels were crossed.
            onLevelUp(player, p, gained);
        } else {
            Fx.sound(player, SoundEvents.EXPERIENCE_ORB_PICKUP, 0.18f, 1.35f);
            // A null source plays the sound but shows no overlay text.
            if (source != null) {
                player.sendOverlayMessage(RpgText.t("+" + amount + " опыта", RpgText.XP)
                        .append(RpgText.t("  ·  " + source, RpgText.DARK)));
            }
        }
    }

    private void onLevelUp(ServerPlayer player, PlayerProfile p, int gained) {
        // This must come before setHealth so that the health refill uses the maximum raised by the
        // new level.
        StatEngine.apply(player, p);
        player.setHealth(player.getMaxHealth());
        p.mana = StatEngine.maxMana(p);
        store.markDirty(p);

        // The points shown cover the whole batch: gained levels times POINTS_PER_LEVEL.
        Fx.title(player,
                RpgText.bold("УРОВЕНЬ " + p.level, RpgText.GOLD),
                RpgText.t("+" + (gained * Levels.POINTS_PER_LEVEL) + " очков характеристик  ·  /rpg",
                        RpgText.ICE),
                5, 60, 15);
        Fx.sound(player, SoundEvents.PLAYER_LEVELUP, 1.0f, 1.0f);
        Fx.sound(player, SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, 0.7f, 1.2f);
        Fx.helix(player.level(), ParticleTypes.TOTEM_OF_UNDYING, player.position(), 0.85,
                2.1, 40);

        player.sendSystemMessage(RpgText.divider());
        player.sendSystemMessage(RpgText.bold("  ✦ Новый уровень: " + p.level, RpgText.GOLD));
        player.sendSystemMessage(RpgText.t("  Нераспределённых очков: ", RpgText.GRAY)
                .append(RpgText.bold(String.valueOf(p.unspentPoints), RpgText.ICE))
                .append(RpgText.t("  ", RpgText.GRAY))
                .append(RpgText.click("[Открыть меню]", RpgText.GREEN, "/rpg", "Меню персонажа")));
        player.sendSystemMessage(RpgText.divider());
        // The class prompt appears only when the batch ends exactly on the unlock level and no
        // class has been chosen.
        if (p.level == Classes.UNLOCK_LEVEL && p.clazz == null) {
            player.sendSystemMessage(RpgText.bold("  ✦ Пора выбрать класс! ", RpgText.PURPLE)
                    .append(RpgText.click("[Выбрать]", RpgText.GREEN, "/rpg class", "Выбор класса")));
        }

        announceMilestone(player, p);
        // Ability and quest syncing are skipped while the global services are not set.
        if (MelteRix.services() != null) {
            AbilityUnlocks.sync(player, p, MelteRix.services());
            MelteRix.services().quests().onLevelChanged(player);
        }
    }

    private void announceMilestone(ServerPlayer player, PlayerProfile p) {
        // A broadcast goes to every player only on each tenth level and on the maximum level.
        if (p.level % 10 != 0 && p.level != Levels.MAX_LEVEL) {
            return;
        }
        Component msg = RpgText.t("✦ ", RpgText.GOLD)
                .append(RpgText.bold(player.getGameProfile().name(), RpgText.ICE))
                .append(RpgText.t(" достигает ", RpgText.WHITE))
                .append(RpgText.bold(p.level + " уровня", RpgText.GOLD))
                .append(RpgText.t("!", RpgText.WHITE));
        player.level().getServer()
                .getPlayerList().broadcastSystemMessage(msg, false);
    }

    /** Progress fraction toward the next level (0..1). */
    public static double progress(PlayerProfile p) {
        long need = Levels.xpToNext(p.level);
        // At the cap the requirement is 0, so progress reads as 1.0. Otherwise the fraction is
        // capped at 1.0.
        return need <= 0 ? 1.0 : Math.min(1.0, (double) p.xp / need);
    }
}
