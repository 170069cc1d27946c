package com.raltarel.village;

import com.raltarel.RaltaRel;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.StructureTags;
import net.minecraft.world.level.gamerules.GameRule;

/**
 * The village nearest to the world spawn, found through the level's structure lookup, and the
 * hint that tells a player where it lies from them. Join and respawn hints follow
 * raltarel:village_hints.
 */
public final class VillageManager {

    private static final Identifier RULE = Identifier.fromNamespaceAndPath(RaltaRel.MOD_ID, "village_hints");
    /** How far the lookup reaches, in chunks (as far as /locate looks). */
    private static final int SEARCH_RADIUS = 100;
    /** Clockwise from north (-Z), in steps of 45 degrees. */
    private static final String[] DIRECTIONS = {
        "north", "north-east", "east", "south-east", "south", "south-west", "west", "north-west"
    };

    /** The village found for the running server; null while none is known. */
    private static BlockPos village;

    private VillageManager() {
    }

    public static void onServerStarted(MinecraftServer server) {
        village = find(server);
        if (village == null) {
            RaltaRel.LOGGER.info("No village near the world spawn");
        } else {
            RaltaRel.LOGGER.info("Nearest village to the world spawn: {}", village);
        }
    }

    public static void onPlayerJoin(ServerPlayer player) {
        tell(player);
    }

    public static void onPlayerRespawn(ServerPlayer player) {
        tell(player);
    }

    private static void tell(ServerPlayer player) {
        if (!ruleOn(player.level().getServer())) {
            return;
        }
        Component hint = hint(player);
        if (hint != null) {
            player.sendSystemMessage(hint);
        }
    }

    /**
     * Where the village lies from where the player stands: its coordinates, the distance and the
     * compass direction; null when none is known. While none is known, each call looks again.
     */
    static Component hint(ServerPlayer player) {
        if (village == null) {
            village = find(player.level().getServer());
        }
        if (village == null) {
            return null;
        }
        double dx = village.getX() + 0.5 - player.getX();
        double dz = village.getZ() + 0.5 - player.getZ();
        long distance = Math.round(Math.sqrt(dx * dx + dz * dz));
        String direction = DIRECTIONS[Math.floorMod((int) Math.round(Math.toDegrees(Math.atan2(dx, -dz)) / 45), 8)];
        return Component.literal("Nearest village: x " + village.getX() + ", z " + village.getZ() + ", " + distance
                + " blocks " + direction + " of you");
    }

    private static BlockPos find(MinecraftServer server) {
        ServerLevel level = server.overworld();
        return level.findNearestMapStructure(StructureTags.VILLAGE, level.getLevelData().getRespawnData().pos(), SEARCH_RADIUS, false);
    }

    @SuppressWarnings("unchecked")
    private static boolean ruleOn(MinecraftServer server) {
        GameRule<Boolean> rule = (GameRule<Boolean>) BuiltInRegistries.GAME_RULE.getValue(RULE);
        return rule == null || server.getGameRules().get(rule);
    }
}
