/*
 * Counts server ticks and, on every tenth, walks the online players: each one not under a suppress
 * deadline may get a low-mana overlay, and each one gets an RpgSync packet whenever
 * MelteRix.services() is non-null. The low-mana hint needs the player in combat, mana at or below
 * 18% of max mana, and 80 counted ticks since the last hint. suppress sets a per-player deadline
 * 40 ticks ahead on this class's own counter, which only tick() advances.
 */
package io.melterix.hud;

import io.melterix.MelteRix;
import io.melterix.RpgText;
import io.melterix.ability.AbilityEngine;
import io.melterix.data.PlayerProfile;
import io.melterix.data.ProfileStore;
import io.melterix.feel.Feel;
import io.melterix.net.RpgSync;
import io.melterix.progression.StatEngine;
import io.melterix.quest.QuestService;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Polls every 10 ticks and drives the in-game HUD:
 * <ul>
 *   <li>low-mana hint while in combat;</li>
 *   <li>sends the {@link RpgSync} packet to every player.</li>
 * </ul>
 * {@link #suppress} briefly holds back the low-mana hint for a player.
 */
public final class HudService {
    private static final int REFRESH_TICKS = 10;
    private static final int YIELD_TICKS = 40;
    private static final int MANA_HINT_COOLDOWN = 80;

    private final ProfileStore store;
    private final AbilityEngine abilities;
    private final QuestService quests;
    private final Map<UUID, Integer> suppressedUntil = new HashMap<>();
    private final Map<UUID, Integer> lastManaHint = new HashMap<>();
    private int tick;

    public HudService(ProfileStore store, AbilityEngine abilities, QuestService quests) {
        this.store = store;
        this.abilities = abilities;
        this.quests = quests;
    }

    public void suppress(ServerPlayer player) {
        suppressedUntil.put(player.getUUID(), tick + YIELD_TICKS);
    }

    public void tick(MinecraftServer server) {
        tick++;
        // Suppress deadlines are only checked on these refresh ticks, so a deadline set at tick
        // 103 (until 143) first lets the hint through at 150.
        if (tick % REFRESH_TICKS != 0) {
            return;
        }
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            Integer until = suppressedUntil.get(player.getUUID());
            if (until == null || until <= tick) {
                maybeLowMana(player);
            }
            if (MelteRix.services() != null) {
                RpgSync.send(player, MelteRix.services());
            }
        }
    }

    private void maybeLowMana(ServerPlayer player) {
        if (!abilities.inCombat(player.getUUID())) {
            return;
        }
        PlayerProfile profile = store.get(player);
        double max = StatEngine.maxMana(profile);
        // Max mana 50 gives a threshold of 9: mana 9 shows the hint, 9.5 does not. A non-positive
        // max skips the hint entirely.
        if (max <= 0 || profile.mana > max * 0.18) {
            return;
        }
        // Defaulting to -80 makes the cooldown test pass for a player's first hint at any tick
        // from 0 up.
        int last = lastManaHint.getOrDefault(player.getUUID(), -MANA_HINT_COOLDOWN);
        if (tick - last < MANA_HINT_COOLDOWN) {
            return;
        }
        lastManaHint.put(player.getUUID(), tick);
        Feel.overlay(player, RpgText.t("мана " + Math.round(profile.mana) + "/" + Math.round(max), RpgText.MANA));
    }

    public String questLine(ServerPlayer player) {
        return quests.trackerLine(store.get(player));
    }
}
