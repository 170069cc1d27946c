/*
 * Calls the static hooks that the game's mixins call, so casting and damage rules are tested
 * without real input or attacks. Buffs, empower, vulnerability and minions are set on the shared
 * ability engine, and the hooks then read that state. The crit roll is random, so expected damage
 * includes the crit multiplier only when the zero-tick run shows a crit line.
 */
package io.melterix.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.melterix.MelteRix;
import io.melterix.ability.AbilityEngine;
import io.melterix.ability.AbilityUnlocks;
import io.melterix.ability.CastHook;
import io.melterix.combat.CombatHooks;
import io.melterix.data.PlayerProfile;
import io.melterix.data.RpgAttribute;
import io.melterix.progression.StatEngine;

import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

import org.junit.jupiter.api.Test;

/** The swap-hands cast and the damage rules, through the hooks that the mixins call, as MelteRix sets them. */
class MixinHooksTest extends HostTest {

    private AbilityEngine engine() {
        return MelteRix.services().abilities();
    }

    /** The crit roll is random: a crit shows its line, and then the amount is multiplied. */
    private double crit(List<String> shown) {
        return shown.stream().anyMatch(l -> l.contains("крит")) ? StatEngine.critMultiplier(profile()) : 1.0;
    }

    @Test
    void playerHitGetsBuffEmpowerOnceAndVulnerability() {
        LivingEntity zombie = (LivingEntity) host.spawn("zombie", player.position().add(2, 0, 0));
        engine().damageBuff(player, 1.5, 100);
        engine().empower(player, 2.0, 100);
        engine().markVulnerable(zombie, 1.25, 100);
        var source = player.damageSources().playerAttack(player);

        float first = CombatHooks.modifyIncoming(zombie, source, 4);
        // 4·1.5·2.0·1.25 = 15, times any crit multiplier.
        assertEquals(4 * 1.5 * 2.0 * 1.25 * crit(run("tick 0")), first, 1e-3);
        // Empower is used up by the first hit, so the second gives 4·1.5·1.25 = 7.5 before any
        // crit.
        float second = CombatHooks.modifyIncoming(zombie, source, 4);
        assertEquals(4 * 1.5 * 1.25 * crit(run("tick 0")), second, 1e-3);
    }

    @Test
    void magicHitOnPlayerIsReducedByMagicResist() {
        PlayerProfile profile = profile();
        // The spirit value is written straight into the attribute map, so 50 spirit yields a 30%
        // magic resist: 10 → 7.
        profile.attributes.put(RpgAttribute.SPIRIT.id, 50);
        LivingEntity witch = (LivingEntity) host.spawn("witch", player.position().add(3, 0, 0));
        float magic = CombatHooks.modifyIncoming(player, player.damageSources().indirectMagic(witch, witch), 10);
        assertEquals(10 * (1 - 0.3), magic, 1e-3);
        // A plain mob attack from the same witch is not reduced.
        assertEquals(10, CombatHooks.modifyIncoming(player, player.damageSources().mobAttack(witch), 10), 1e-3);
    }

    @Test
    void ownMinionNeverHurtsItsOwner() {
        Mob minion = (Mob) host.spawn("skeleton", player.position().add(2, 0, 0));
        engine().registerMinion(player, minion, 200);
        float health = player.getHealth();
        // Damage from the player's registered minion is refused outright, so hurtServer returns
        // false and health stays unchanged. An unregistered skeleton still hurts the player.
        assertFalse(player.hurtServer(player.level(), player.damageSources().mobAttack(minion), 5));
        assertEquals(health, player.getHealth());
        Mob stranger = (Mob) host.spawn("skeleton", player.position().add(-2, 0, 0));
        assertTrue(player.hurtServer(player.level(), player.damageSources().mobAttack(stranger), 5));
    }

    @Test
    void sneakingSwapHandsCastsSelectedSlot() {
        PlayerProfile profile = profile();
        profile.clazz = "warrior";
        // The sync gives the warrior charge in bar slot 0.
        AbilityUnlocks.sync(player, profile, MelteRix.services());
        profile.selectedSlot = 0;
        assertEquals("charge", profile.slot(0));
        player.teleportTo(0.5, 64, 0.5);

        // Without sneaking the swap is not taken over: it returns false and no cooldown starts.
        assertFalse(CastHook.onSwapHands(player));
        assertEquals(0, engine().cooldownTicks(player.getUUID(), "charge"));

        player.setShiftKeyDown(true);
        double mana = profile.mana;
        // Sneaking makes the swap cast the selected slot: it returns true, starts the cooldown and
        // costs 15 mana.
        assertTrue(CastHook.onSwapHands(player));
        assertTrue(engine().cooldownTicks(player.getUUID(), "charge") > 0);
        assertEquals(mana - 15, profile.mana, 1e-6);
    }
}
