// Stand-in for Minecraft's net.minecraft.world.entity.animal.wolf.Wolf: a tameable animal.
package net.minecraft.world.entity.animal.wolf;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Wolf extends Mob {

    private boolean tame;
    private LivingEntity owner;

    public Wolf(EntityType<? extends Wolf> type, Level level) {
        super(type, level);
    }

    /**
     * Ignores the second flag; the game's then updates the wolf's max health.
     */
    public void setTame(boolean tame, boolean applyTamingSideEffects) {
        this.tame = tame;
    }

    public boolean isTame() {
        return tame;
    }

    public void setOwner(LivingEntity owner) {
        this.owner = owner;
    }

    public LivingEntity getOwner() {
        return owner;
    }
}
