/*
 * Swaps the damage amount hurtServer gets for the one CombatHooks.modifyIncoming returns, so every
 * later step of the method, health loss included, uses it.
 */
package io.melterix.mixin;

import io.melterix.combat.CombatHooks;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/** Пропускает входящий урон через RPG-правила до того, как он снимет здоровье. */
@Mixin(LivingEntity.class)
public abstract class LivingEntityMixin {

    @ModifyVariable(method = "hurtServer", at = @At("HEAD"), argsOnly = true)
    private float melterix$rpgDamage(float amount, ServerLevel level, DamageSource source) {
        // The cast through Object lets the mixin refer to the entity it is merged into.
        return CombatHooks.modifyIncoming((LivingEntity) (Object) this, source, amount);
    }
}
