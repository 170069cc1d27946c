// Stand-in for Minecraft's net.minecraft.world.entity.EntitySpawnReason.
package net.minecraft.world.entity;

public enum EntitySpawnReason {
    NATURAL, COMMAND, EVENT, MOB_SUMMONED, TRIGGERED, SPAWN_ITEM_USE, LOAD
}
