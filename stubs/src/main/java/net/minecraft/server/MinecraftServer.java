// Stand-in for Minecraft's net.minecraft.server.MinecraftServer: the levels (overworld, nether,
// end), the player list, the tick counter and the command dispatcher. Each tick runs the levels'
// entities and then fires Fabric's END_SERVER_TICK.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.LevelData;

public class MinecraftServer {

    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();
    private final Path worldFolder;
    private int tickCount;
    private GameRules gameRules;

    public MinecraftServer(Path worldFolder, long seed) {
        this.worldFolder = worldFolder;
        for (ResourceKey<Level> key : List.of(Level.OVERWORLD, Level.NETHER, Level.END)) {
            LevelData data = new LevelData(new LevelData.RespawnData(key, new BlockPos(0, Level.GROUND_Y, 0), 0, 0));
            levels.put(key, new ServerLevel(this, key, seed, data));
        }
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public ServerLevel getLevel(ResourceKey<Level> key) {
        return levels.get(key);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return new ArrayList<>(levels.values());
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    public int getTickCount() {
        return tickCount;
    }

    public Path getWorldFolder() {
        return worldFolder;
    }

    /** A place inside the world's folder. */
    public Path getWorldPath(LevelResource resource) {
        return worldFolder.resolve(resource.getId()).normalize();
    }

    /** The world's game rules, read from its folder on first use. */
    public GameRules getGameRules() {
        if (gameRules == null) {
            gameRules = new GameRules(worldFolder.resolve("gamerules.json"));
        }
        return gameRules;
    }

    /** Runs the task now: the stand-in server has one thread. */
    public void execute(Runnable task) {
        task.run();
    }

    /** One server tick: every level's entities, then END_SERVER_TICK. */
    public void tickServer() {
        tickCount++;
        for (ServerLevel level : getAllLevels()) {
            level.tick();
        }
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }
}
