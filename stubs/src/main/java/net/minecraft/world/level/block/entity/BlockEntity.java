// Stand-in for Minecraft's net.minecraft.world.level.block.entity.BlockEntity (none exist here).
package net.minecraft.world.level.block.entity;

public class BlockEntity {
}
