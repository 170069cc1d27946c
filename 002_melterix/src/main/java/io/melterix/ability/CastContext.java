/*
 * Per-cast bundle handed to an ability's Effect: the caster, their profile and level, the engine
 * for timed effects, and a spell power fixed when the context is built. Its helpers deal damage
 * credited to the player, apply mob effects and heal. scaled multiplies a base number by the
 * stored power.
 */
package io.melterix.ability;

import io.melterix.RpgText;
import io.melterix.data.PlayerProfile;
import io.melterix.feel.Feel;
import io.melterix.progression.StatEngine;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** Всё, что нужно способности: источник, профиль, мощь и эффектные помощники. */
public final class CastContext {

    public final ServerPlayer player;
    public final PlayerProfile profile;
    public final ServerLevel level;
    public final AbilityEngine engine;
    /** Мощь заклинаний с уровнем: базовый расчёт ×(1 + 5% за каждый уровень после первого). */
    public final double power;

    public CastContext(ServerPlayer player, PlayerProfile profile, AbilityEngine engine) {
        this.player = player;
        this.profile = profile;
        this.level = player.level();
        this.engine = engine;
        // Level 1 gives ×1 and level 11 gives ×1.5; with a spellPower of 2 at level 11, power is
        // 3, so scaled(10) returns 30.
        this.power = StatEngine.spellPower(profile) * (1 + 0.05 * (profile.level - 1));
    }

    public Vec3 pos() {
        return player.position();
    }

    public Vec3 eye() {
        return player.getEyePosition();
    }

    /** Магический урон от имени игрока, в обход кадров неуязвимости. */
    public boolean magicDamage(LivingEntity target, double amount) {
        // Resetting invulnerability first lets several hits in a row land. When a hit lands, the
        // player is recorded as the last attacker with a 100-tick timer.
        target.invulnerableTime = 0;
        boolean hit = target.hurtServer(level, player.damageSources().indirectMagic(player, player), (float) amount);
        if (hit) target.setLastHurtByPlayer(player, 100);
        return hit;
    }

    /** Физический урон от имени игрока (для умений ближнего боя). */
    public boolean physicalDamage(LivingEntity target, double amount) {
        // Same flow as magicDamage, but uses the player-attack damage source instead of indirect
        // magic.
        target.invulnerableTime = 0;
        boolean hit = target.hurtServer(level, player.damageSources().playerAttack(player), (float) amount);
        if (hit) target.setLastHurtByPlayer(player, 100);
        return hit;
    }

    public void effect(LivingEntity target, Holder<MobEffect> effect, int seconds, int amplifier) {
        target.addEffect(new MobEffectInstance(
                effect, seconds * 20, amplifier, false, true, true));
    }

    public void heal(LivingEntity target, double amount) {
        target.heal((float) amount);
    }

    public void message(String text, int color) {
        player.sendSystemMessage(RpgText.t(text, color));
    }

    public void overlay(Component text) {
        Feel.overlay(player, text);
    }

    /** Базовое значение, умноженное на мощь заклинаний. */
    public double scaled(double base) {
        return base * power;
    }
}
