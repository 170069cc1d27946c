/*
 * Turns player activity into feedback: action-bar lines, sounds, particles and soul-shard rewards
 * recorded in the shared profile store. Block breaks are filtered to ores and crops. They may
 * trigger a one-time first-find cue through markFirst, then roll a shard drop whose odds depend on
 * the block. Streaks live per player in memory: callers bump a count, pass it to celebrateStreak
 * for milestone rewards, and may reset it. Every profile change is followed by markDirty on the
 * store.
 */
package io.melterix.feel;

import io.melterix.MelteRix;
import io.melterix.RpgText;
import io.melterix.data.PlayerProfile;
import io.melterix.data.ProfileStore;
import io.melterix.util.Fx;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Player feedback: action-bar messages, sounds and particles for streaks,
 * first finds and soul-shard drops.
 *
 * <p>Every overlay message first asks the HUD to suppress its own action-bar
 * line, so the message is not overwritten.
 */
public final class Feel {

    private final ProfileStore store;
    /**
     * One streak per player UUID; an entry stays until resetStreak removes it.
     */
    private final Map<UUID, Streak> streaks = new ConcurrentHashMap<>();

    public Feel(ProfileStore store) {
        this.store = store;
    }

    // ===================================================================
    //  The one line that flies up to the hotbar
    // ===================================================================

    /** Shows a line in the action bar. */
    public static void overlay(ServerPlayer p, Component line) {
        // The HUD is asked to stand aside only when services exist; the message is sent either
        // way.
        if (MelteRix.services() != null)
            MelteRix.services().hud().suppress(p);
        p.sendOverlayMessage(line);
    }

    public static void overlay(ServerPlayer p, String text, int color) {
        overlay(p, RpgText.t(text, color));
    }

    // ===================================================================
    //  Streaks — a run that is going well should have a voice
    // ===================================================================

    public int bumpStreak(ServerPlayer p) {
        Streak s = streaks.computeIfAbsent(p.getUUID(), k -> new Streak());
        // The gap is measured on the player's own tickCount, and exactly 160 still continues the
        // run. With the last bump at 1000, a bump at 1160 raises the count, while one at 1161
        // makes it 1.
        if (p.tickCount - s.lastTick > STREAK_WINDOW_TICKS)
            s.count = 0;
        s.count++;
        s.lastTick = p.tickCount;
        return s.count;
    }

    public int currentStreak(ServerPlayer p) {
        Streak s = streaks.get(p.getUUID());
        // Reports 0 for a lapsed streak without removing it; the stale entry restarts on the next
        // bump.
        return s == null || p.tickCount - s.lastTick > STREAK_WINDOW_TICKS
                ? 0
                : s.count;
    }

    public void resetStreak(UUID playerId) {
        streaks.remove(playerId);
    }

    /**
     * True only when the flag was not yet set, so each one-time cue fires once per profile.
     */
    public boolean markFirst(PlayerProfile pr, String flag) {
        if (pr.hasFlag(flag))
            return false;
        pr.setFlag(flag, 1);
        store.markDirty(pr);
        return true;
    }

    public void celebrateStreak(ServerPlayer p, PlayerProfile pr, int count) {
        boolean milestone = false;
        // Rewards come only when count equals one of STREAK_MARKS; counts such as 6 or 11 return
        // at once.
        for (int m : STREAK_MARKS)
            if (count == m) {
                milestone = true;
                break;
            }
        if (!milestone)
            return;
        // Marks 5, 10, 25 and 50 pay 3, 10, 30 and 80 shards.
        long bonus = count >= 50 ? 80 : count >= 25 ? 30 : count >= 10 ? 10 : 3;
        pr.soulShards += bonus;
        store.markDirty(pr);
        int color = count >= 50 ? 0xFF4D6D : count >= 25 ? RpgText.GOLD : RpgText.ORANGE;
        overlay(p, RpgText.bold("серия ×" + count, color)
                .append(RpgText.t("  +" + bonus + " осколков", RpgText.PURPLE)));
        // Pitch rises with count: 1.05 at 5, 1.5 at 50.
        Fx.sound(p, count >= 25
                ? SoundEvents.UI_TOAST_CHALLENGE_COMPLETE
                : SoundEvents.AMETHYST_BLOCK_CHIME, 0.8F, 1.0F + count * 0.01F);
        if (count >= 25)
            Fx.particles(p.level(), ParticleTypes.SOUL,
                    p.position().add(0, 1, 0), 10, 0.35, 0.4, 0.35, 0.02);
    }

    // ===================================================================
    //  Mining — digging is an activity, not a chore
    // ===================================================================

    /** First diamond and first ancient debris get a one-time cue; ores and crops may drop a soul shard. */
    public void onBlockBreak(Level world, Player player, BlockPos pos,
            BlockState state, BlockEntity be) {
        // Runs only with a server-side level and a server player; anything else is ignored.
        if (world.isClientSide() || !(player instanceof ServerPlayer p)
                || !(world instanceof ServerLevel level))
            return;
        String path = BuiltInRegistries.BLOCK
                .getKey(state.getBlock()).getPath();
        // Ore is decided by registry path: any id containing _ore, plus ancient_debris itself.
        boolean ore = path.contains("_ore") || path.equals("ancient_debris");
        boolean crop = isCrop(path);
        if (!ore && !crop)
            return;
        var pr = store.get(p);

        if (ore) {
            // A diamond ore whose flag is already set falls to the debris test, which fails, so no
            // cue plays.
            if (path.contains("diamond") && markFirst(pr, "first_diamond")) {
                overlay(p, RpgText.bold("находка — алмазы", RpgText.ICE));
                Fx.sound(p, SoundEvents.AMETHYST_BLOCK_CHIME, 0.7F, 1.3F);
            } else if (path.equals("ancient_debris") && markFirst(pr, "first_debris")) {
                overlay(p, RpgText.bold("находка — обломки", RpgText.ORANGE));
                Fx.sound(p, SoundEvents.AMETHYST_BLOCK_CHIME, 0.8F, 0.8F);
            }
        }

        // Shard chance: diamond, emerald and ancient debris highest, gold,
        // iron and lapis in the middle, other ores and crops lowest.
        double chance = path.contains("diamond") || path.contains("emerald")
                || path.equals("ancient_debris") ? 0.08
                        : path.contains("gold") || path.contains("iron")
                                || path.contains("lapis") ? 0.030
                                        : 0.012;
        // nextDouble lies in [0,1), so a shard drops with probability equal to chance, e.g. about
        // 3 in 100 iron ore breaks.
        if (level.getRandom().nextDouble() >= chance)
            return;
        pr.soulShards += 1;
        store.markDirty(pr);
        overlay(p, RpgText.t("+1 осколок", RpgText.PURPLE));
        Fx.sound(p, SoundEvents.AMETHYST_BLOCK_CHIME, 0.45F, 1.6F);
        Fx.particles(level, ParticleTypes.END_ROD,
                Vec3.atCenterOf(pos), 4, 0.15, 0.15, 0.15, 0.01);
    }

    private static boolean isCrop(String path) {
        // These are substring tests, so any path containing one of the words counts, e.g.
        // sweet_berry_bush through berry.
        return path.contains("wheat") || path.contains("potato")
                || path.contains("carrot") || path.contains("beetroot")
                || path.contains("nether_wart") || path.contains("cocoa")
                || path.contains("tomato") || path.contains("cabbage")
                || path.contains("onion") || path.contains("rice")
                || path.contains("crop") || path.contains("berry");
    }

    private static final class Streak {
        int count;
        int lastTick;
    }

    /** A streak lapses after 160 ticks (8 seconds) without a bump. */
    private static final int STREAK_WINDOW_TICKS = 160;
    /**
     * celebrateStreak pays only at these counts; its bonus and colour tiers use 10, 25 and 50 as
     * lower bounds.
     */
    private static final int[] STREAK_MARKS = { 5, 10, 25, 50 };

}
