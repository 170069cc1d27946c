/*
 * Boots the mod's server side. Packet types are registered on both sides first; on a dedicated or
 * integrated server it then builds the shared services in dependency order and publishes them
 * through the static services() accessor. Fabric events are wired to those services through
 * private registration methods for combat, lifecycle, connections and entity interaction. The
 * profile store and boss service are kept in instance fields because event lambdas and
 * periodicSave reach them after onInitialize returns. Per-tick work runs in a fixed order and ends
 * with a counter that flushes dirty profiles every 1200 ticks.
 */
package io.melterix;

import io.melterix.ability.Abilities;
import io.melterix.ability.AbilityEngine;
import io.melterix.ability.AbilityUnlocks;
import io.melterix.ability.CastHook;
import io.melterix.boss.BossService;
import io.melterix.classes.Classes;
import io.melterix.combat.CombatHooks;
import io.melterix.combat.CombatService;
import io.melterix.command.RpgCommands;
import io.melterix.data.PlayerProfile;
import io.melterix.data.ProfileStore;
import io.melterix.dialogue.DialogueService;
import io.melterix.feel.Feel;
import io.melterix.hud.HudService;
import io.melterix.mob.MobScaling;
import io.melterix.net.RpgPackets;
import io.melterix.net.RpgSync;
import io.melterix.npc.NpcService;
import io.melterix.npc.Npcs;
import io.melterix.progression.StatEngine;
import io.melterix.progression.XpService;
import io.melterix.quest.QuestService;
import io.melterix.quest.Quests;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Точка входа Kolos RPG. Собирает все сервисы в {@link RpgServices} и
 * подключает события.
 */
public class MelteRix implements ModInitializer {

    /**
     * MOD_ID names both the logger and the config subdirectory, so all files of this code live in
     * a folder of that name under the loader's config directory.
     */
    public static final String MOD_ID = "kolos-rpg";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * Set once in onInitialize, and only outside the client environment; on a client it stays null
     * because initialization returns before services are built, so callers of services() must
     * handle null there.
     */
    private static RpgServices services;

    public static RpgServices services() {
        return services;
    }

    private ProfileStore store;
    private BossService bosses;
    /**
     * Counts server ticks for periodicSave; it grows by one on each END_SERVER_TICK.
     */
    private int saveTicker;

    @Override
    public void onInitialize() {
        // Пакеты регистрируются на обеих сторонах.
        RpgPackets.registerTypes();

        // Всё ниже — только серверная логика.
        if (FabricLoader.getInstance().getEnvironmentType() == EnvType.CLIENT) {
            // On the client only packet types are registered; no services, events, commands or
            // placeholders are set up.
            return;
        }

        Path configDir = FabricLoader.getInstance().getConfigDir().resolve(MOD_ID);
        try {
            // A failure here is only logged and startup continues, although the profile and NPC
            // paths below still point inside this directory.
            Files.createDirectories(configDir);
        } catch (Exception e) {
            LOGGER.error("Не удалось создать {}: {}", configDir, e.getMessage());
        }

        // --- сервисы: порядок важен только потому, что они нужны друг другу --
        store = new ProfileStore(configDir.resolve("players"), LOGGER);
        XpService xp = new XpService(store);
        AbilityEngine abilities = new AbilityEngine(store);
        QuestService quests = new QuestService(store, xp);
        // Feel создаётся до CombatService: он передаётся в его конструктор.
        Feel feel = new Feel(store);
        CombatService combat = new CombatService(store, abilities, xp, feel);
        DialogueService dialogues = new DialogueService(store, quests);
        NpcService npcs = new NpcService(configDir.resolve("npcs.json"), dialogues);
        HudService hud = new HudService(store, abilities, quests);
        // The bundle is built only after every service it holds exists; the boss service, static
        // hooks and event wiring below all read it or its members, so they must come after this
        // line.
        services = new RpgServices(store, xp, abilities, combat, quests, dialogues, npcs, hud, feel);

        // The boss service takes the whole bundle and is kept in a field because the death
        // handler, the tick handler and the command lambda all use it.
        bosses = new BossService(services);

        // --- хуки платформы -------------------------------------------------
        CombatHooks.setService(combat);
        CastHook.setHandler(abilities::onSwapHands);

        // --- события ------------------------------------------------------
        registerCombat(combat, quests, abilities);
        registerLifecycle(npcs, abilities, hud);
        registerPlayerEvents(quests, abilities);
        registerInteraction(npcs);
        // Реакция на разрушение блоков игроком.
        PlayerBlockBreakEvents.AFTER.register(feel::onBlockBreak);

        // The lambda reads the static bundle and the boss field when the callback fires; both are
        // already set by the end of onInitialize.
        CommandRegistrationCallback.EVENT.register(
                (dispatcher, registryAccess, environment) -> RpgCommands.register(dispatcher, services, bosses));

        // TAB-плейсхолдеры (%melterix:*%).
        PlaceholderBridge.register(services);

        // --- сеть ---------------------------------------------------------
        RpgSync.registerServerReceivers(services);

        // Counts come from the static registries of classes, abilities, quests and NPCs and are
        // logged once at startup.
        LOGGER.info(
                "Kolos RPG загружен: {} классов, {} способностей, {} квестов, {} NPC",
                Classes.all().size(), Abilities.all().size(), Quests.all().size(), Npcs.all().size());
    }

    private void registerCombat(CombatService combat, QuestService quests, AbilityEngine abilities) {
        // Урон — до расчёта здоровья.
        ServerLivingEntityEvents.ALLOW_DAMAGE.register(combat::allowDamage);

        // combat.onDeath runs for every death first; boss handling follows only for boss entities
        // whose damage source entity is a ServerPlayer, so a boss that dies to the environment or
        // a non-player mob never reaches bosses.onBossKilled.
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
            combat.onDeath(entity, source);
            if (MobScaling.isBoss(entity)) {
                Entity attacker = source.getEntity();
                if (attacker instanceof ServerPlayer killer) {
                    bosses.onBossKilled(entity, killer);
                }
            }
        });

        // Each kill the combat service reports is passed on unchanged to the quest service,
        // including the mob level and elite flag.
        combat.onKill((killer, victim, mobLevel, elite) -> quests.onKill(killer, victim, mobLevel, elite));

        // Мобы, загружаемые в мир (кроме боссов и названных модом), получают масштабирование.
        ServerEntityEvents.ENTITY_LOAD.register((entity, level) -> {
            // ENTITY_LOAD fires on every load of the mob, including chunk reloads, so initialize
            // can run more than once for the same mob. Bosses and mobs the mod named before adding
            // them (NPCs, minions) are skipped entirely.
            if (entity instanceof Mob mob && !MobScaling.isBoss(mob) && !mob.hasCustomName()) {
                MobScaling.initialize(mob, level);
            }
        });
    }

    private void registerLifecycle(NpcService npcs, AbilityEngine abilities, HudService hud) {
        // Placements are loaded from npcs.json first; defaults are placed only when nothing was
        // loaded, and verify runs on every start either way.
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            npcs.load();
            if (npcs.placements().isEmpty()) {
                npcs.placeDefaults(server);
            }
            npcs.verify(server);
        });
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            // Shutdown saves every profile, not only dirty ones, and then the NPC placements.
            store.saveAll();
            npcs.save();
            LOGGER.info("Kolos RPG: профили сохранены");
        });
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Runs once per server tick in this fixed order; periodicSave is last, so a save sees
            // the state after this tick's ability, HUD, NPC and boss updates.
            abilities.tick(server);
            hud.tick(server);
            npcs.tick(server);
            bosses.tick(server);
            periodicSave(server);
        });
    }

    /** Сохраняет «грязные» профили раз в минуту. */
    private void periodicSave(MinecraftServer server) {
        // Pre-increment makes the first save fall on tick 1200, one minute at the standard 20
        // ticks per second, and then every 1200 ticks after that.
        if (++saveTicker % (20 * 60) != 0) {
            return;
        }
        store.saveDirty();
    }

    private void registerPlayerEvents(QuestService quests, AbilityEngine abilities) {
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            ServerPlayer player = handler.getPlayer();
            // The profile is normalized before stats are applied, and unlocks and quests are
            // refreshed before RpgSync.send, so whatever is sent reflects those steps.
            PlayerProfile profile = store.get(player);
            profile.normalize();
            StatEngine.apply(player, profile);
            AbilityUnlocks.sync(player, profile, services);
            // Mana of zero or less is refilled to the maximum, e.g. maxMana 80 gives 80; any
            // positive stored value is kept as it is.
            if (profile.mana <= 0) {
                profile.mana = StatEngine.maxMana(profile);
            }
            quests.refresh(player, profile);
            // Marked dirty unconditionally so the join changes are written on the next periodic
            // save or at shutdown.
            store.markDirty(profile);
            RpgSync.send(player, services);
            greet(player, profile);
        });

        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            ServerPlayer player = handler.getPlayer();
            // Applied stats, ability cooldowns and the feel streak for this UUID are cleared
            // before the profile is dropped from the store.
            StatEngine.clear(player);
            abilities.clearCooldowns(player.getUUID());
            if (services != null) {
                services.feel().resetStreak(player.getUUID());
            }
            store.unload(player.getUUID());
        });

        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
            // После возрождения статы применяются заново, после смерти мана — половина от максимума.
            PlayerProfile profile = store.get(newPlayer);
            StatEngine.apply(newPlayer, profile);
            // Mana is overwritten rather than topped up, e.g. maxMana 80 gives 40 after every
            // death; leaving the End (alive) keeps it.
            if (!alive) profile.mana = StatEngine.maxMana(profile) * 0.5;
            store.markDirty(profile);
        });
    }

    private void greet(ServerPlayer player, PlayerProfile profile) {
        player.sendSystemMessage(RpgText.t("✦ ", RpgText.GOLD)
                .append(RpgText.bold("Хроники Колоса", RpgText.GOLD))
                .append(RpgText.t("  ·  ур. " + profile.level + "  ·  ", RpgText.GRAY))
                .append(RpgText.t(Classes.titleOf(profile.clazz), Classes.colorOf(profile.clazz)))
                .append(RpgText.t("  ·  /rpg лист, R каст, G слот", RpgText.DARK)));
        // At most one hint is shown: unspent points win, and the class prompt appears only with no
        // points left, no class set and level at least Classes.UNLOCK_LEVEL.
        if (profile.unspentPoints > 0) {
            player.sendSystemMessage(RpgText.t("▸ очки характеристик: " + profile.unspentPoints + "  ", RpgText.ICE)
                    .append(RpgText.click("[распределить]", RpgText.GREEN, "/rpg stats",
                            "Характеристики")));
        } else if (profile.clazz == null && profile.level >= Classes.UNLOCK_LEVEL) {
            player.sendSystemMessage(RpgText.t("▸ класс ещё не выбран  ", RpgText.PURPLE)
                    .append(RpgText.click("[выбрать]", RpgText.GREEN, "/rpg class", "Выбор класса")));
        }
    }

    private void registerInteraction(NpcService npcs) {
        UseEntityCallback.EVENT.register((player, level, hand, entity, hitResult) -> {
            // Client-side calls and non-server players pass through untouched.
            if (level.isClientSide() || !(player instanceof ServerPlayer serverPlayer)) {
                return InteractionResult.PASS;
            }
            // SUCCESS_SERVER when an NPC handled the use, which ends processing of this
            // interaction; PASS lets normal interaction continue.
            return npcs.interact(serverPlayer, entity) ? InteractionResult.SUCCESS_SERVER : InteractionResult.PASS;
        });
    }
}
