// Stand-in for Minecraft's net.minecraft.world.level.storage.LevelData: the world spawn.
package net.minecraft.world.level.storage;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * A class here; in the game, LevelData is an interface.
 */
public class LevelData {

    private RespawnData respawnData;

    public LevelData(RespawnData respawnData) {
        this.respawnData = respawnData;
    }

    public RespawnData getRespawnData() {
        return respawnData;
    }

    public record RespawnData(ResourceKey<Level> dimension, BlockPos pos, float yaw, float pitch) {
    }
}
