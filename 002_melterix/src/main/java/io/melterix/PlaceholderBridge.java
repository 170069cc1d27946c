/*
 * Exposes a player's level, class, mana, tracked quest, soul shards and unspent points to text
 * placeholders through Placeholder API, and registers nothing when that mod is absent. Each value
 * is a function from the placeholder context to a string; bind registers it under two ids and
 * routes calls through result, which rejects contexts without a player before the function runs.
 * profileOf then fetches that player's profile from the services store.
 */
package io.melterix;

import eu.pb4.placeholders.api.PlaceholderResult;
import eu.pb4.placeholders.api.Placeholders;
import eu.pb4.placeholders.api.ServerPlaceholderContext;

import io.melterix.classes.Classes;
import io.melterix.data.PlayerProfile;
import io.melterix.progression.StatEngine;

import java.util.function.Function;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

/**
 * Плейсхолдеры для TAB через Placeholder API: уровень, класс, мана, квест,
 * осколки души и свободные очки характеристик.
 *
 * <p>Плейсхолдеры зарегистрированы под {@code melterix:*} и под
 * {@code minecraft:melterix_*}.
 */
public final class PlaceholderBridge {

    private PlaceholderBridge() {}

    public static void register(RpgServices services) {
        // Registration is skipped entirely, with an info log, when the loader reports no mod with
        // this id.
        if (!FabricLoader.getInstance().isModLoaded("placeholder-api")) {
            MelteRix.LOGGER.info("Placeholder API не найден — TAB-плейсхолдеры не зарегистрированы");
            return;
        }
        bind(services, "level", c -> {
            var p = profileOf(services, c);
            // Text values fall back to "—" and the count values for shards and points fall back to
            // "0" when profileOf returns null.
            return p == null ? "—" : String.valueOf(p.level);
        });
        bind(services, "class", c -> {
            var p = profileOf(services, c);
            return p == null ? "—" : Classes.titleOf(p.clazz);
        });
        bind(services, "mana", c -> {
            var p = profileOf(services, c);
            if (p == null) {
                return "—";
            }
            // Current and max mana are both rounded to whole numbers, e.g. 37.6 of 80.0 shows
            // "38/80".
            return Math.round(p.mana) + "/" + Math.round(StatEngine.maxMana(p));
        });
        bind(services, "quest", c -> {
            var p = profileOf(services, c);
            return p == null ? "—" : services.quests().trackerLine(p);
        });
        bind(services, "shards", c -> {
            var p = profileOf(services, c);
            return p == null ? "0" : String.valueOf(p.soulShards);
        });
        bind(services, "points", c -> {
            var p = profileOf(services, c);
            return p == null ? "0" : String.valueOf(p.unspentPoints);
        });
        MelteRix.LOGGER.info(
                "Зарегистрированы плейсхолдеры %melterix:level/class/mana/quest/shards/points%");
    }

    private static void bind(
            RpgServices services, String name, Function<ServerPlaceholderContext, String> value) {
        // Each value is registered twice, once as melterix:name and once as
        // minecraft:melterix_name. Both ids return the same string.
        Placeholders.registerServer(Identifier.fromNamespaceAndPath("melterix", name),
                (ctx, arg) -> result(ctx, value));
        // The placeholder argument is ignored by both registrations; only the context is passed to
        // the value function.
        Placeholders.registerServer(Identifier.fromNamespaceAndPath("minecraft", "melterix_" + name),
                (ctx, arg) -> result(ctx, value));
    }

    private static PlaceholderResult result(
            ServerPlaceholderContext ctx, Function<ServerPlaceholderContext, String> value) {
        // Value functions run only after this check, so they always see a context with a server
        // player.
        if (ctx.serverPlayer() == null) {
            return PlaceholderResult.invalid("No player");
        }
        return PlaceholderResult.value(value.apply(ctx));
    }

    private static PlayerProfile profileOf(
            RpgServices services, ServerPlaceholderContext ctx) {
        ServerPlayer player = ctx.serverPlayer();
        // Returns null only when the context has no player.
        return player == null ? null : services.store().get(player);
    }
}
