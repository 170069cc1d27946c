// Stand-in for Minecraft's net.minecraft.world.entity.LightningBolt (visual only here).
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public class LightningBolt extends Entity {

    /**
     * Only stored here; in Minecraft a visual-only bolt skips setting fires and hurting entities.
     */
    private boolean visualOnly;
    private ServerPlayer cause;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
    }

    public void setVisualOnly(boolean visualOnly) {
        this.visualOnly = visualOnly;
    }

    public void setCause(ServerPlayer cause) {
        this.cause = cause;
    }

    /** A bolt lasts one tick. */
    @Override
    public void tick() {
        super.tick();
        if (tickCount > 1) {
            discard();
        }
    }
}
