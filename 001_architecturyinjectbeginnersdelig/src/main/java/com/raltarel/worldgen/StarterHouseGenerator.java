package com.raltarel.worldgen;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.raltarel.RaltaRel;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gamerules.GameRule;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.LevelResource;

/**
 * The starter house: one small plain house on the surface beside the world spawn, built once per
 * world while raltarel:starter_house is on. Where it stands and which players were already put in
 * it are kept in raltarel_starter_house.json in the world's folder.
 */
public final class StarterHouseGenerator {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Identifier RULE = Identifier.fromNamespaceAndPath(RaltaRel.MOD_ID, "starter_house");
    private static final String FILE = RaltaRel.MOD_ID + "_starter_house.json";
    /** Outer width and depth of the house, and how far its near wall stands east of the spawn. */
    private static final int SIZE = 7;
    private static final int GAP = 3;
    private static final int WALL_HEIGHT = 3;

    /** What the world's file holds: the spot inside (the middle of the floor, one above it). */
    private static final class House {
        int x;
        int y;
        int z;
        /** UUIDs of players already put inside on their first join. */
        List<String> placed = new ArrayList<>();
    }

    private StarterHouseGenerator() {
    }

    /** Builds the house, unless the rule is off or this world has one. */
    public static void tryGenerate(MinecraftServer server) {
        if (!ruleOn(server) || load(server) != null) {
            return;
        }
        ServerLevel level = server.overworld();
        BlockPos spawn = level.getLevelData().getRespawnData().pos();
        int west = spawn.getX() + GAP;
        int north = spawn.getZ() - SIZE / 2;
        int floorY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, west + SIZE / 2, north + SIZE / 2) - 1;
        build(level, west, floorY, north);
        House house = new House();
        house.x = west + SIZE / 2;
        house.y = floorY + 1;
        house.z = north + SIZE / 2;
        save(server, house);
        RaltaRel.LOGGER.info("Starter house built at {} {} {}", house.x, house.y, house.z);
    }

    /** A player's first join in the world puts them inside the house. */
    public static void onPlayerJoin(ServerPlayer player) {
        MinecraftServer server = player.level().getServer();
        House house = load(server);
        String id = player.getUUID().toString();
        if (house == null || !ruleOn(server) || house.placed.contains(id) || !placeInside(player, house)) {
            return;
        }
        house.placed.add(id);
        save(server, house);
    }

    /** After a death, a player without a respawn point of their own is put back inside. */
    public static void onPlayerRespawn(ServerPlayer player, boolean died) {
        if (!died || player.getRespawnConfig() != null) {
            return;
        }
        MinecraftServer server = player.level().getServer();
        House house = load(server);
        if (house != null && ruleOn(server)) {
            placeInside(player, house);
        }
    }

    /** Floor, walls, roof, air inside, and a doorway in the wall that faces the spawn. */
    private static void build(ServerLevel level, int west, int floorY, int north) {
        BlockState floor = Blocks.COBBLESTONE.defaultBlockState();
        BlockState planks = Blocks.OAK_PLANKS.defaultBlockState();
        BlockState air = Blocks.AIR.defaultBlockState();
        for (int dx = 0; dx < SIZE; dx++) {
            for (int dz = 0; dz < SIZE; dz++) {
                boolean wall = dx == 0 || dz == 0 || dx == SIZE - 1 || dz == SIZE - 1;
                level.setBlockAndUpdate(new BlockPos(west + dx, floorY, north + dz), floor);
                for (int dy = 1; dy <= WALL_HEIGHT; dy++) {
                    level.setBlockAndUpdate(new BlockPos(west + dx, floorY + dy, north + dz), wall ? planks : air);
                }
                level.setBlockAndUpdate(new BlockPos(west + dx, floorY + WALL_HEIGHT + 1, north + dz), planks);
            }
        }
        level.setBlockAndUpdate(new BlockPos(west, floorY + 1, north + SIZE / 2), air);
        level.setBlockAndUpdate(new BlockPos(west, floorY + 2, north + SIZE / 2), air);
    }

    /** False when the player is not in the overworld, where the house stands. */
    private static boolean placeInside(ServerPlayer player, House house) {
        if (player.level().dimension() != Level.OVERWORLD) {
            return false;
        }
        player.teleportTo(house.x + 0.5, house.y, house.z + 0.5);
        return true;
    }

    @SuppressWarnings("unchecked")
    private static boolean ruleOn(MinecraftServer server) {
        GameRule<Boolean> rule = (GameRule<Boolean>) BuiltInRegistries.GAME_RULE.getValue(RULE);
        return rule == null || server.getGameRules().get(rule);
    }

    private static Path file(MinecraftServer server) {
        return server.getWorldPath(LevelResource.ROOT).resolve(FILE);
    }

    /** The world's house, or null before it is built (an unreadable file is logged). */
    private static House load(MinecraftServer server) {
        Path file = file(server);
        if (!Files.exists(file)) {
            return null;
        }
        try {
            return GSON.fromJson(Files.readString(file, StandardCharsets.UTF_8), House.class);
        } catch (IOException | RuntimeException e) {
            RaltaRel.LOGGER.error("Could not read {}: {}", file, e.getMessage());
            return null;
        }
    }

    private static void save(MinecraftServer server, House house) {
        Path file = file(server);
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, GSON.toJson(house), StandardCharsets.UTF_8);
        } catch (IOException e) {
            RaltaRel.LOGGER.error("Could not save {}: {}", file, e.getMessage());
        }
    }
}
