/*
 * Connects player state to the network on the server side. of reads the stored profile and
 * services into a HudPayload. send delivers it only to clients that accept that payload type.
 * registerServerReceivers binds the three client requests to ability actions, and each handler
 * moves onto the server thread with execute before it touches game state, because network
 * callbacks arrive on a different thread.
 */
package io.melterix.net;

import io.melterix.RpgServices;
import io.melterix.ability.Abilities;
import io.melterix.ability.Ability;
import io.melterix.classes.Classes;
import io.melterix.data.PlayerProfile;
import io.melterix.data.RpgAttribute;
import io.melterix.progression.Levels;
import io.melterix.progression.StatEngine;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.level.ServerPlayer;

/**
 * Сбор {@link HudPayload} из прогресса игрока и отправка на клиент.
 */
public final class RpgSync {

    private RpgSync() {
    }

    public static void send(ServerPlayer player, RpgServices services) {
        if (!ServerPlayNetworking.canSend(player, HudPayload.TYPE)) {
            return; // клиент не принимает этот пакет
        }
        ServerPlayNetworking.send(player, of(player, services));
    }

    public static HudPayload of(ServerPlayer player, RpgServices services) {
        PlayerProfile p = services.store().get(player);

        List<String> slots = new ArrayList<>();
        // Adds one title per ability slot, with an empty string where the slot holds no known
        // ability, so the list length always equals ABILITY_SLOTS.
        for (int i = 0; i < PlayerProfile.ABILITY_SLOTS; i++) {
            Ability ability = Abilities.get(p.slot(i));
            slots.add(ability == null ? "" : ability.title);
        }

        String selectedId = p.slot(p.selectedSlot);
        // Cooldown ticks become whole seconds rounded up, at 20 ticks per second: 25 ticks gives
        // 1.25, which shows as 2. An empty selected slot shows 0.
        int cooldownSec = selectedId == null
                ? 0
                : (int) Math.ceil(services.abilities().cooldownTicks(player.getUUID(), selectedId) / 20.0);

        // Mana and max mana are rounded to the nearest whole number for display. xpNeed is the
        // threshold Levels gives for the current level.
        return new HudPayload(
                p.level, p.xp, Levels.xpToNext(p.level), p.unspentPoints,
                Classes.titleOf(p.clazz), Classes.colorOf(p.clazz),
                (int) Math.round(p.mana), (int) Math.round(StatEngine.maxMana(p)),
                p.attribute(RpgAttribute.STRENGTH),
                p.attribute(RpgAttribute.AGILITY),
                p.attribute(RpgAttribute.INTELLECT),
                p.attribute(RpgAttribute.ENDURANCE),
                p.attribute(RpgAttribute.SPIRIT),
                p.selectedSlot, slots, cooldownSec,
                services.hud().questLine(player), p.soulShards);
    }

    /** Регистрация серверных приёмников клиентских пакетов. */
    public static void registerServerReceivers(RpgServices services) {
        ServerPlayNetworking.registerGlobalReceiver(CastC2S.TYPE, (payload, ctx) ->
                ctx.server().execute(() -> services.abilities().castSelected(ctx.player())));
        ServerPlayNetworking.registerGlobalReceiver(CycleSlotC2S.TYPE, (payload, ctx) ->
                ctx.server().execute(() -> services.abilities().cycleSlot(ctx.player(), 1)));
        ServerPlayNetworking.registerGlobalReceiver(SelectSlotC2S.TYPE, (payload, ctx) ->
                ctx.server().execute(() -> services.abilities().selectSlot(ctx.player(), payload.slot())));
    }
}
