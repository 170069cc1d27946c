/*
 * Runs level-gated raid bosses. summon checks the request, spawns a boosted mob in front of the
 * player, and registers a Fight with a boss bar in the active map, keyed by boss id. tick runs on
 * each server tick over all active fights: it drops fights whose entity has died and otherwise
 * updates bar progress, refreshes who sees the bar every 20 ticks, and fires a one-time event as
 * health crosses 75%, 50% and 25%. onBossKilled looks up the fight by the victim's UUID, removes
 * it, rewards every online player ever recorded near the boss and scatters loot. Rewards depend on
 * onBossKilled finding the fight still in active, because once tick sees the entity dead it
 * discards the fight silently.
 */
package io.melterix.boss;

import io.melterix.RpgServices;
import io.melterix.RpgText;
import io.melterix.data.PlayerProfile;
import io.melterix.loot.Affix;
import io.melterix.loot.LootForge;
import io.melterix.loot.Rarity;
import io.melterix.mob.MobScaling;
import io.melterix.util.Fx;
import io.melterix.util.Targeting;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.BossEvent;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

/**
 * Рейд-боссы с требованием уровня: призыв рядом с игроком с глобальным анонсом,
 * полоса здоровья, три фазы, призванные миньоны и лут.
 */
public final class BossService {

    /**
     * Static boss template: health, damage and armor become additive attribute modifiers, level
     * sets the boss tag, the minion level and the loot level, requiredPlayerLevel gates summon,
     * and color tints all text.
     */
    public record BossDef(String id, String name, String title, EntityType<? extends Mob> type,
                          double health, double damage, double armor, int level, int requiredPlayerLevel,
                          BossEvent.BossBarColor barColor, int color) {
    }

    /**
     * phase and tick are one-element arrays, so counters inside the immutable record can be
     * changed in place; participants only grows during the fight.
     */
    private record Fight(BossDef def, Mob entity, ServerBossEvent bar,
                         Set<UUID> participants, int[] phase, int[] tick) {
    }

    /**
     * Insertion-ordered, so all() lists frost_jarl before kolos.
     */
    private static final Map<String, BossDef> DEFS = new LinkedHashMap<>();

    static {
        // Positional arguments: health 420, damage 14, armor 12, boss level 26, required player
        // level 18.
        DEFS.put("frost_jarl", new BossDef("frost_jarl", "Ледяной Ярл", "Страж третьей печати",
                EntityTypes.RAVAGER, 420, 14, 12, 26, 18,
                BossEvent.BossBarColor.BLUE, 0x5AA9FF));
        DEFS.put("kolos", new BossDef("kolos", "КОЛОС", "Титан под камнем",
                EntityTypes.IRON_GOLEM, 1400, 22, 20, 45, 28,
                BossEvent.BossBarColor.RED, 0xFF4D6D));
    }

    private final RpgServices services;
    /**
     * Holds at most one fight per boss id, which summon enforces with ALREADY_ACTIVE.
     */
    private final Map<String, Fight> active = new LinkedHashMap<>();

    public BossService(RpgServices services) {
        this.services = services;
    }

    /**
     * Returns an unmodifiable copy, so callers cannot alter the registry.
     */
    public static List<BossDef> all() {
        return List.copyOf(DEFS.values());
    }

    public static BossDef def(String id) {
        return DEFS.get(id);
    }

    public enum SummonResult {
        OK, UNKNOWN, ALREADY_ACTIVE, LOW_LEVEL
    }

    /**
     * Checks run in order: unknown id, boss already active, then player level. A failed entity
     * creation also reports UNKNOWN.
     */
    public SummonResult summon(ServerPlayer player, String bossId) {
        BossDef def = DEFS.get(bossId);
        if (def == null) return SummonResult.UNKNOWN;
        if (active.containsKey(bossId)) return SummonResult.ALREADY_ACTIVE;
        PlayerProfile profile = services.store().get(player);
        if (profile.level < def.requiredPlayerLevel()) return SummonResult.LOW_LEVEL;

        ServerLevel level = player.level();
        Vec3 pos = Targeting.aheadOf(player, 6);
        Mob entity = def.type().create(level, EntitySpawnReason.EVENT);
        if (entity == null) return SummonResult.UNKNOWN;
        // Adding 180 to the player's yaw turns the boss to face the summoner.
        entity.snapTo(pos.x, pos.y, pos.z, player.getYRot() + 180, 0);
        entity.setCustomName(RpgText.bold("☠ " + def.name(), def.color())
                .append(RpgText.t(" · " + def.title(), RpgText.DARK)));
        entity.setCustomNameVisible(true);
        entity.setPersistenceRequired();
        entity.setGlowingTag(true);
        MobScaling.markBoss(entity);
        // Encodes the boss level as a tag, for example "krpgL26" for frost_jarl.
        entity.addTag("krpgL" + def.level());
        set(entity, Attributes.MAX_HEALTH, "boss_hp", def.health());
        set(entity, Attributes.ATTACK_DAMAGE, "boss_dmg", def.damage());
        set(entity, Attributes.ARMOR, "boss_armor", def.armor());
        set(entity, Attributes.KNOCKBACK_RESISTANCE, "boss_kb", 1.0);
        set(entity, Attributes.FOLLOW_RANGE, "boss_range", 48);
        // Runs after the modifiers so the mob starts at the raised maximum and not at its type's
        // base health.
        entity.setHealth(entity.getMaxHealth());
        level.addFreshEntity(entity);

        // The bar starts with no viewers; updateAudience adds them on the first 20-tick pass.
        ServerBossEvent bar = new ServerBossEvent(UUID.randomUUID(),
                RpgText.bold(def.name() + " · " + def.title(), def.color()),
                def.barColor(), BossEvent.BossBarOverlay.NOTCHED_10);
        bar.setDarkenScreen(false);
        bar.setPlayBossMusic(true);
        // Phase 0 means no threshold event has fired yet.
        Fight fight = new Fight(def, entity, bar, new HashSet<>(), new int[]{0}, new int[]{0});
        active.put(bossId, fight);

        announceSummon(level, def);
        return SummonResult.OK;
    }

    /**
     * Adds amount on top of the attribute's base value (ADD_VALUE), so the final max health is the
     * type's base plus def.health(). An attribute the mob lacks is skipped.
     */
    private void set(Mob mob, Holder<Attribute> attr, String key, double amount) {
        AttributeInstance inst = mob.getAttribute(attr);
        if (inst == null) return;
        Identifier id = Identifier.fromNamespaceAndPath("kolos_rpg", key);
        // Removing any modifier with the same id first means a repeated call replaces the value
        // instead of stacking it.
        inst.removeModifier(id);
        inst.addPermanentModifier(new AttributeModifier(id, amount, AttributeModifier.Operation.ADD_VALUE));
    }

    private void announceSummon(ServerLevel level, BossDef def) {
        Component msg = RpgText.t("☠ ", def.color())
                .append(RpgText.bold(def.name(), def.color()))
                .append(RpgText.t(" пробуждается. ", RpgText.WHITE))
                .append(RpgText.italic(def.title(), RpgText.DARK));
        // The announcement reaches the whole server, but the growl only plays to players in the
        // boss's own level.
        level.getServer().getPlayerList().broadcastSystemMessage(msg, false);
        for (ServerPlayer player : level.players())
            Fx.sound(player, SoundEvents.ENDER_DRAGON_GROWL, 1.0f, 0.7f);
    }

    /* ---------- тикинг ---------- */

    public void tick(MinecraftServer server) {
        if (active.isEmpty()) return;
        // An explicit iterator lets dead fights be removed mid-loop without a
        // ConcurrentModificationException.
        Iterator<Map.Entry<String, Fight>> iter = active.entrySet().iterator();
        while (iter.hasNext()) {
            Fight fight = iter.next().getValue();
            LivingEntity entity = fight.entity();
            if (!entity.isAlive()) {
                // Hides the bar before the fight is dropped; no rewards are given on this path.
                fight.bar().removeAllPlayers();
                iter.remove();
                continue;
            }
            tickFight(fight);
        }
    }

    private void tickFight(Fight fight) {
        // The tick counter drives the 20-tick cadences below, which means about once per second at
        // the normal tick rate.
        fight.tick()[0]++;
        Mob boss = fight.entity();
        // Health over max health, from 1.0 at full down to 0; the bar takes it directly as its
        // progress.
        double ratio = boss.getHealth() / boss.getMaxHealth();
        fight.bar().setProgress((float) ratio);

        // Полоса видна только рядом с боссом.
        if (fight.tick()[0] % 20 == 0) updateAudience(fight);

        if (fight.tick()[0] % 20 == 0 && boss.level() instanceof ServerLevel sl) {
            Fx.particles(sl, ParticleTypes.SOUL_FIRE_FLAME, boss.position().add(0, 2.4, 0), 3, 0.45, 0.2, 0.45, 0.01);
        }

        // Три фазы по порогам здоровья.
        int phase = ratio <= 0.25 ? 3 : ratio <= 0.5 ? 2 : ratio <= 0.75 ? 1 : 0;
        // The phase only rises: for example, a ratio of 0.6 gives 1 and 0.3 gives 2. Healing never
        // re-triggers an event, and a drop from 0.8 straight to 0.2 runs only enterPhase(3),
        // skipping the minions and the shockwave.
        if (phase > fight.phase()[0]) {
            fight.phase()[0] = phase;
            enterPhase(fight, phase);
        }
    }

    private void updateAudience(Fight fight) {
        if (!(fight.entity().level() instanceof ServerLevel sl)) return;
        List<ServerPlayer> audience = new ArrayList<>();
        for (ServerPlayer player : sl.players()) {
            // Squared distance against 90 squared (8100) is a 90-block radius with no square root.
            if (player.distanceToSqr(fight.entity()) < 90 * 90) {
                audience.add(player);
                // Once a player is in participants, they stay there, so anyone who came within
                // range earns rewards even after leaving.
                fight.participants().add(player.getUUID());
            }
        }
        // Iterates over a copy because removePlayer modifies the bar's own player collection.
        for (ServerPlayer existing : new ArrayList<>(fight.bar().getPlayers()))
            if (!audience.contains(existing)) fight.bar().removePlayer(existing);
        for (ServerPlayer player : audience) fight.bar().addPlayer(player);
    }

    private void enterPhase(Fight fight, int phase) {
        Mob boss = fight.entity();
        if (!(boss.level() instanceof ServerLevel sl)) return;
        // Any boss id other than frost_jarl gets the kolos lines.
        String line = switch (fight.def().id()) {
            case "frost_jarl" -> switch (phase) {
                case 1 -> "Ярл вбивает секиру в землю — из инея поднимаются его дружинники.";
                case 2 -> "Воздух трещит от холода. Ярл готовит ледяную волну.";
                default -> "Ярл больше не защищается. Он просто хочет забрать вас с собой.";
            };
            default -> switch (phase) {
                case 1 -> "Колос делает первый шаг. Земля отвечает гулом.";
                case 2 -> "Титан бьёт кулаком по камню — ударная волна расходится кругом.";
                default -> "Колос ревёт. Печать окончательно рассыпается.";
            };
        };
        // Goes only to current bar viewers, meaning those within 90 blocks at the last audience
        // refresh.
        broadcast(fight, RpgText.italic("  " + line, fight.def().color()));
        // Phase 1 summons minions, phase 2 sends a shockwave, and phase 3 (the default) enrages.
        switch (phase) {
            case 1 -> summonAdds(fight, sl);
            case 2 -> shockwave(fight, sl);
            default -> enrage(fight, sl);
        }
    }

    private void summonAdds(Fight fight, ServerLevel level) {
        // Strays for frost_jarl, vindicators for any other boss.
        EntityType<? extends Mob> type = fight.def().id().equals("frost_jarl") ? EntityTypes.STRAY : EntityTypes.VINDICATOR;
        for (int i = 0; i < 4; i++) {
            Mob add = type.create(level, EntitySpawnReason.EVENT);
            if (add == null) continue;
            // The angles are 0, π/2, π and 3π/2, so the four minions form a cross 3.5 blocks from
            // the boss.
            double ang = Math.PI * 2 * i / 4;
            Vec3 spot = fight.entity().position().add(Math.cos(ang) * 3.5, 0, Math.sin(ang) * 3.5);
            add.snapTo(spot.x, spot.y, spot.z, 0, 0);
            // Minions are four levels below the boss, for example 22 for frost_jarl and 41 for
            // kolos.
            MobScaling.applyLevel(add, fight.def().level() - 4, true);
            level.addFreshEntity(add);
            Fx.particles(level, ParticleTypes.SOUL, spot.add(0, 1, 0), 20, 0.3, 0.5, 0.3, 0.05);
        }
        Fx.sound(level, fight.entity().position(), SoundEvents.EVOKER_PREPARE_SUMMON, 1.5f, 0.8f);
    }

    private void shockwave(Fight fight, ServerLevel level) {
        Vec3 center = fight.entity().position();
        Fx.ring(level, ParticleTypes.EXPLOSION, center, 6, 40);
        Fx.ring(level, ParticleTypes.CLOUD, center, 9, 60);
        Fx.sound(level, center, SoundEvents.GENERIC_EXPLODE, 2, 0.6f);
        for (ServerPlayer player : level.players()) {
            // Only players within 12 blocks are hit, by squared distance against 144.
            if (player.distanceToSqr(fight.entity()) > 12 * 12) continue;
            // 8 damage, attributed to the boss as a mob attack.
            player.hurtServer(level, level.damageSources().mobAttack(fight.entity()), 8);
            // Slowness lasts 100 ticks (5 seconds) at amplifier 2, which is Slowness III.
            player.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 100, 2, false, true, true));
            // The horizontal direction points from the boss outward with length 1.2, plus a fixed
            // lift of 0.55. A player standing exactly on the center gets a zero direction and only
            // the lift.
            Vec3 push = player.position().subtract(center).normalize().scale(1.2);
            player.setDeltaMovement(push.x, 0.55, push.z);
            // Player movement is simulated on the client, so the new velocity is sent explicitly.
            player.connection.send(new ClientboundSetEntityMotionPacket(player));
        }
    }

    private void enrage(Fight fight, ServerLevel level) {
        // Both effects last 12000 ticks (10 minutes) at amplifier 1, which is level II.
        fight.entity().addEffect(new MobEffectInstance(MobEffects.STRENGTH, 12000, 1, false, true, true));
        fight.entity().addEffect(new MobEffectInstance(MobEffects.SPEED, 12000, 1, false, true, true));
        fight.bar().setColor(BossEvent.BossBarColor.RED);
        Fx.helix(level, ParticleTypes.FLAME, fight.entity().position(), 1.2, 2.6, 48);
        Fx.sound(level, fight.entity().position(), SoundEvents.WARDEN_ROAR, 2.0f, 0.7f);
    }

    /**
     * Reaches only players currently on the bar, not the whole server.
     */
    private void broadcast(Fight fight, Component message) {
        for (ServerPlayer player : fight.bar().getPlayers())
            player.sendSystemMessage(message);
    }

    /* ---------- смерть ---------- */

    public void onBossKilled(LivingEntity victim, ServerPlayer killer) {
        // Linear search by UUID; if the victim is not an active boss, the method returns, so it
        // can be called for any death.
        Fight fight = null;
        for (Fight f : active.values())
            if (f.entity().getUUID().equals(victim.getUUID())) {
                fight = f;
                break;
            }
        if (fight == null) return;
        BossDef def = fight.def();
        // Removing the fight first makes a second call for the same victim find nothing, and keeps
        // tick from touching it.
        active.remove(def.id());
        fight.bar().removeAllPlayers();

        // If the level is not a server level, the fight ends with no announcement, rewards or
        // loot.
        if (!(victim.level() instanceof ServerLevel sl)) return;
        // Глобальное сообщение о победе.
        Component announce = RpgText.t("☠ ", def.color())
                .append(RpgText.bold(def.name(), def.color()))
                .append(RpgText.t(" повержен!", RpgText.WHITE));
        sl.getServer().getPlayerList().broadcastSystemMessage(announce, false);

        // Every online participant is rewarded, not only the killer; offline participants get
        // nothing.
        for (UUID participantId : fight.participants()) {
            ServerPlayer player = sl.getServer().getPlayerList().getPlayer(participantId);
            if (player == null) continue;
            PlayerProfile profile = services.store().get(player);
            profile.bossKills++;
            profile.soulShards += 200;
            services.store().markDirty(profile);
            services.quests().onBossDefeated(player, def.id());
            // XP is 1500 plus 60 per boss level: 3060 for frost_jarl (level 26) and 4200 for kolos
            // (level 45).
            services.xp().award(player, 1500 + def.level() * 60L, null);
            Fx.title(player, RpgText.bold("ПОБЕДА", def.color()),
                    RpgText.t(def.name() + " повержен", RpgText.ICE), 8, 70, 20);
            Fx.sound(player, SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, 1.0f, 0.9f);
            player.sendSystemMessage(RpgText.t("  + 200 душевных осколков", RpgText.PURPLE));
        }
        dropTreasure(sl, victim.position(), def, killer);
    }

    private void dropTreasure(ServerLevel level, Vec3 pos, BossDef def, ServerPlayer killer) {
        // kolos drops mythic loot, and every other boss drops legendary.
        Rarity rarity = def.id().equals("kolos") ? Rarity.MYTHIC : Rarity.LEGENDARY;
        // Only the first of the three forged items uses the boss rarity; the other two are EPIC.
        for (int i = 0; i < 3; i++) {
            ItemStack loot = LootForge.forge(level.getRandom(), def.level(),
                    i == 0 ? rarity : Rarity.EPIC);
            spawnDrop(level, pos, loot);
        }
        // Every boss also drops 16 diamonds, and kolos adds a named nether star.
        spawnDrop(level, pos, new ItemStack(Items.DIAMOND, 16));
        if (def.id().equals("kolos")) {
            ItemStack heart = new ItemStack(Items.NETHER_STAR);
            heart.set(DataComponents.CUSTOM_NAME,
                    RpgText.bold("Сердце Колоса", 0xFF4D6D));
            spawnDrop(level, pos, heart);
        }
        Fx.helix(level, ParticleTypes.TOTEM_OF_UNDYING, pos, 1.1, 2.4, 48);
    }

    private void spawnDrop(ServerLevel level, Vec3 pos, ItemStack stack) {
        // Spawns one block above the death spot, with a 20-tick pickup delay.
        ItemEntity entity = new ItemEntity(level, pos.x, pos.y + 1, pos.z, stack);
        entity.setPickUpDelay(20);
        level.addFreshEntity(entity);
    }

    /** Netherite sword decorated by the loot forge. */
    public static ItemStack forgeReward(ServerLevel level, int itemLevel, Rarity rarity, Affix.Target target) {
        // Starts from a new sword on each call and takes randomness from the level's random
        // source.
        ItemStack base = new ItemStack(Items.NETHERITE_SWORD);
        return LootForge.decorate(base, level.getRandom(), itemLevel, rarity, target);
    }
}
