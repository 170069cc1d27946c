// Stand-in for Minecraft's net.minecraft.server.level.ServerLevel: a level on the server. Adding
// an entity fires Fabric's ENTITY_LOAD; sounds and particles are recorded, not shown.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.storage.LevelData;

public class ServerLevel extends Level {

    private final MinecraftServer server;
    private final List<String> soundsAndParticles = new ArrayList<>();
    /** Where world generation put structures, by tag (the host's console puts them). */
    private final Map<TagKey<Structure>, List<BlockPos>> structures = new HashMap<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, long seed, LevelData levelData) {
        super(dimension, seed, levelData);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public boolean addFreshEntity(Entity entity) {
        entity.setLevel(this);
        entities.put(entity.getUUID(), entity);
        ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, this);
        return true;
    }

    /** Adds a player without the entity-load event (players join through the connection). */
    public void addPlayer(ServerPlayer player) {
        player.setLevel(this);
        entities.put(player.getUUID(), player);
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity.getUUID());
    }

    public List<ServerPlayer> players() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (entity instanceof ServerPlayer player) {
                players.add(player);
            }
        }
        return players;
    }

    /** The entity with this id in any of the server's levels. */
    public Entity getEntityInAnyDimension(UUID id) {
        for (ServerLevel level : server.getAllLevels()) {
            Entity entity = level.getEntity(id);
            if (entity != null) {
                return entity;
            }
        }
        return null;
    }

    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
            float volume, float pitch) {
        soundsAndParticles.add("sound " + sound + " at " + Math.round(x) + " " + Math.round(y) + " " + Math.round(z));
    }

    public int sendParticles(ParticleOptions type, double x, double y, double z, int count, double dx, double dy,
            double dz, double speed) {
        soundsAndParticles.add("particles " + type + " x" + count + " at " + Math.round(x) + " " + Math.round(y) + " "
                + Math.round(z));
        return count;
    }

    /** What was played and shown in this level, in order. */
    public List<String> soundsAndParticles() {
        return soundsAndParticles;
    }

    /** Puts a structure of the tag at the position, as world generation would. */
    public void placeStructure(TagKey<Structure> tag, BlockPos pos) {
        structures.computeIfAbsent(tag, key -> new ArrayList<>()).add(pos);
    }

    /**
     * The structure of the tag nearest to the position within searchRadius chunks, or null. The
     * stand-in makes no explorer maps, so skipKnownStructures changes nothing.
     */
    public BlockPos findNearestMapStructure(TagKey<Structure> tag, BlockPos pos, int searchRadius, boolean skipKnownStructures) {
        BlockPos nearest = null;
        long best = Long.MAX_VALUE;
        for (BlockPos at : structures.getOrDefault(tag, List.of())) {
            long dx = at.getX() - pos.getX();
            long dz = at.getZ() - pos.getZ();
            if (Math.max(Math.abs(dx), Math.abs(dz)) <= searchRadius * 16L && dx * dx + dz * dz < best) {
                nearest = at;
                best = dx * dx + dz * dz;
            }
        }
        return nearest;
    }

    /** One tick of every entity in the level. */
    public void tick() {
        for (Entity entity : new ArrayList<>(entities.values())) {
            if (!entity.isRemoved()) {
                entity.tick();
            }
        }
    }
}
