/*
 * Connects the mod's shared logic to Fabric. It runs common initialization and registers game
 * rules. It then hooks starter-house and village handlers onto server start, player join and
 * player respawn. The starter-house listener for each event is registered before the village one.
 * It also adds the village command and logs a message once setup finishes.
 */
package com.raltarel.fabric;

import com.raltarel.RaltaRel;
import com.raltarel.village.VillageCommand;
import com.raltarel.village.VillageManager;
import com.raltarel.worldgen.StarterHouseGenerator;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;

public class RaltaRelFabric implements ModInitializer {

    @Override
    public void onInitialize() {
        RaltaRel.init();

        // Register Fabric-specific GameRules
        FabricGameRules.register();

        // --- Starter house events ---
        // Generate starter house once the server has started
        ServerLifecycleEvents.SERVER_STARTED.register(StarterHouseGenerator::tryGenerate);

        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            StarterHouseGenerator.onPlayerJoin(handler.player);
        });

        // The third callback argument is negated, so the generator receives true for a respawn
        // after death and false otherwise.
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
            StarterHouseGenerator.onPlayerRespawn(newPlayer, !alive); // alive is false when respawning after death
        });

        // --- Village events ---
        ServerLifecycleEvents.SERVER_STARTED.register(VillageManager::onServerStarted);
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            VillageManager.onPlayerJoin(handler.player);
        });
        // Unlike the starter house listener, the village manager receives only the new player,
        // with no death flag.
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
            VillageManager.onPlayerRespawn(newPlayer);
        });

        // --- Commands ---
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            // The environment argument is ignored, so the village command is registered whenever
            // this callback fires.
            VillageCommand.register(dispatcher);
        });

        RaltaRel.LOGGER.info("Beginner's Delight (Fabric) initialized");
    }
}
