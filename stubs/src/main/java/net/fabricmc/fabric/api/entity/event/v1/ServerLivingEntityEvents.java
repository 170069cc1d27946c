// Stand-in for Fabric API's net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents: damage and death of living entities.
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

/**
 * This stub has only ALLOW_DAMAGE and AFTER_DEATH; Fabric API also has AFTER_DAMAGE, ALLOW_DEATH
 * and mob conversion events.
 */
public final class ServerLivingEntityEvents {

    private ServerLivingEntityEvents() {
    }

    public static final Event<AllowDamage> ALLOW_DAMAGE = new Event<>(listeners -> (entity, source, amount) -> {
                for (AllowDamage l : listeners) {
                    if (!l.allowDamage(entity, source, amount)) {
                        return false;
                    }
                }
                return true;
            });

    public static final Event<AfterDeath> AFTER_DEATH = new Event<>(listeners -> (entity, damageSource) -> {
                for (AfterDeath l : listeners) {
                    l.afterDeath(entity, damageSource);
                }
            });

    @FunctionalInterface
    public interface AllowDamage {
        boolean allowDamage(LivingEntity entity, DamageSource source, float amount);
    }

    @FunctionalInterface
    public interface AfterDeath {
        void afterDeath(LivingEntity entity, DamageSource damageSource);
    }
}
