/*
 * Grants a player's class abilities once their level reaches each ability's unlock level. sync
 * walks the class's ability list and gives each newly reached ability rank 1. It puts that ability
 * in the first empty slot and announces it in chat with a sound and particles. Learned or unknown
 * abilities are skipped, so sync can be called repeatedly, and the profile is marked dirty only
 * when something was learned.
 */
package io.melterix.ability;

import io.melterix.RpgServices;
import io.melterix.RpgText;
import io.melterix.classes.Classes;
import io.melterix.classes.RpgClass;
import io.melterix.data.PlayerProfile;
import io.melterix.util.Fx;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;

/** Синхронизация умений с уровнем: что не изучено — откроется само с баннером. */
public final class AbilityUnlocks {

    private AbilityUnlocks() {
    }

    /** Изучает всё как раз открытое на уровне игрока; новое — с объявлением и в свободный слот. */
    public static void sync(ServerPlayer player, PlayerProfile profile, RpgServices services) {
        RpgClass clazz = Classes.get(profile.clazz);
        // A profile with no class, or an unknown one, gets nothing.
        if (clazz == null) return;
        boolean changed = false;
        for (String id : clazz.abilities) {
            Ability ability = Abilities.get(id);
            if (ability == null || profile.hasAbility(id)) continue;
            // Reaching the level exactly is enough: an ability that unlocks at 5 is learned at
            // level 5.
            if (profile.level >= ability.unlockLevel) {
                profile.abilityRanks.put(id, 1);
                changed = true;
                assignToFreeSlot(profile, id);
                announce(player, ability);
            }
        }
        if (changed) services.store().markDirty(profile);
    }

    /** Ставит умение в первый пустой слот, если такой есть. */
    private static void assignToFreeSlot(PlayerProfile profile, String abilityId) {
        for (int slot = 0; slot < PlayerProfile.ABILITY_SLOTS; slot++) {
            // If every slot is taken the ability is still learned but left unassigned.
            if (profile.slot(slot) == null) {
                profile.setSlot(slot, abilityId);
                return;
            }
        }
    }

    private static void announce(ServerPlayer player, Ability ability) {
        player.sendSystemMessage(RpgText.divider());
        player.sendSystemMessage(RpgText.bold("  ✦ Новая способность: " + ability.title, ability.color));
        // The description is wrapped with width 56 and each line is indented by two spaces.
        for (Component line : RpgText.wrap(ability.description, 56, RpgText.GRAY)) {
            player.sendSystemMessage(RpgText.t("  ", RpgText.GRAY).append(line));
        }
        player.sendSystemMessage(RpgText.t("  Мана: " + RpgText.num(ability.manaCost)
                + "  ·  Перезарядка: " + RpgText.num(ability.cooldownSeconds()) + " с", RpgText.MANA));
        // The clickable text runs /rpg abilities, so the player can assign slots from the chat
        // message.
        player.sendSystemMessage(RpgText.t("  Назначить на слот: ", RpgText.GRAY)
                .append(RpgText.click("[Способности]", RpgText.GREEN, "/rpg abilities",
                        "Открыть меню способностей")));
        player.sendSystemMessage(RpgText.divider());
        Fx.sound(player, SoundEvents.ENCHANTMENT_TABLE_USE, 1.0f, 1.1f);
        Fx.helix(player.level(), ParticleTypes.ENCHANT, player.position(), 0.75, 1.8, 28);
    }
}
