// Stand-in for Minecraft's net.minecraft.world.entity.Mob: a living entity with AI flags,
// persistence and a target.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {

    /**
     * Stored only; nothing in this stub runs AI, so the flag changes no behaviour.
     */
    private boolean noAi;
    private boolean persistenceRequired;
    private LivingEntity target;

    public Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    public boolean isNoAi() {
        return noAi;
    }

    public void setNoAi(boolean noAi) {
        this.noAi = noAi;
    }

    public boolean isPersistenceRequired() {
        return persistenceRequired;
    }

    public void setPersistenceRequired() {
        persistenceRequired = true;
    }

    public LivingEntity getTarget() {
        return target;
    }

    public void setTarget(LivingEntity target) {
        this.target = target;
    }
}
