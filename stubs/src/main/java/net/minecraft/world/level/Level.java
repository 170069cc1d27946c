// Stand-in for Minecraft's net.minecraft.world.level.Level: a dimension's blocks (a map with air
// as default over flat ground), its entities, a seedable random source and the world spawn.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.AABB;

public abstract class Level {

    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_end"));

    /** The top of the flat ground: blocks below this height are stone, above it air. */
    public static final int GROUND_Y = 64;
    private static final int MIN_Y = -64;

    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    protected final Map<UUID, Entity> entities = new LinkedHashMap<>();
    private final RandomSource random;
    private final LevelData levelData;
    private final DamageSources damageSources = new DamageSources();

    protected Level(ResourceKey<Level> dimension, long seed, LevelData levelData) {
        this.dimension = dimension;
        this.random = RandomSource.create(seed);
        this.levelData = levelData;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public boolean isClientSide() {
        return false;
    }

    public RandomSource getRandom() {
        return random;
    }

    public LevelData getLevelData() {
        return levelData;
    }

    public DamageSources damageSources() {
        return damageSources;
    }

    public int getMinY() {
        return MIN_Y;
    }

    public BlockState getBlockState(BlockPos pos) {
        BlockState placed = blocks.get(pos);
        if (placed != null) {
            return placed;
        }
        return pos.getY() < GROUND_Y && pos.getY() >= MIN_Y ? Blocks.STONE.defaultBlockState() : Blocks.AIR.defaultBlockState();
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        blocks.put(pos, state);
        return true;
    }

    /** The first free height above the highest solid block of the column. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        int top = GROUND_Y;
        for (BlockPos pos : blocks.keySet()) {
            if (pos.getX() == x && pos.getZ() == z) {
                top = Math.max(top, pos.getY() + 1);
            }
        }
        int y = top;
        while (y > MIN_Y && getBlockState(new BlockPos(x, y - 1, z)).isAir()) {
            y--;
        }
        return y;
    }

    /** The stand-in world has no chunks to load: every position is loaded. */
    public Object getChunk(BlockPos pos) {
        return null;
    }

    public boolean isLoaded(BlockPos pos) {
        return true;
    }

    public abstract boolean addFreshEntity(Entity entity);

    public Entity getEntity(UUID id) {
        return entities.get(id);
    }

    public List<Entity> getAllEntities() {
        return new ArrayList<>(entities.values());
    }

    /** Entities whose box meets the area, but for the excluded one, that pass the filter. */
    public List<Entity> getEntities(Entity except, AABB area, Predicate<? super Entity> filter) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (entity != except && entity.getBoundingBox().intersects(area) && filter.test(entity)) {
                found.add(entity);
            }
        }
        return found;
    }
}
