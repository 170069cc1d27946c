// Stand-in for Fabric API's net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents: entities loaded into a server level.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

/**
 * This stub lacks Fabric API's ENTITY_UNLOAD event.
 */
public final class ServerEntityEvents {

    private ServerEntityEvents() {
    }

    public static final Event<Load> ENTITY_LOAD = new Event<>(listeners -> (entity, level) -> {
                for (Load l : listeners) {
                    l.onLoad(entity, level);
                }
            });

    @FunctionalInterface
    public interface Load {
        void onLoad(Entity entity, ServerLevel level);
    }
}
