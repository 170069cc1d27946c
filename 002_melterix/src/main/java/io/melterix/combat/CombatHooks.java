package io.melterix.combat;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

/** Static holder so code without a service reference can reach the combat service. */
public final class CombatHooks {
    /**
     * Volatile so a service set on one thread is visible to threads running damage hooks.
     */
    private static volatile CombatService service;

    private CombatHooks() {}

    public static void setService(CombatService newService) { service = newService; }

    public static float modifyIncoming(LivingEntity victim, DamageSource source, float amount) {
        // Read once into a local so a concurrent setService cannot change it between check and
        // call. With no service, damage passes through unchanged.
        CombatService current = service;
        return current == null ? amount : current.modifyIncoming(victim, source, amount);
    }
}
