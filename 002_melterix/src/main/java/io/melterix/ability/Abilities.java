/*
 * A fixed catalogue of player abilities is kept in a static map keyed by string id, filled once
 * when the class loads. Each entry is an `Ability` with display texts, a class id (warrior, mage,
 * rogue, ranger, paladin or necromancer), an icon item, a colour, three numbers and a lambda. The
 * lambda receives a cast context `c` giving the caster, the level, the engine and
 * damage/effect/heal helpers. It returns true once its effects are applied, or false when a
 * required target or free space is missing. Delayed parts go through `c.engine.schedule`, and
 * `get`, `all` and `ofClass` only read the map.
 */
package io.melterix.ability;

import io.melterix.RpgText;
import io.melterix.util.Fx;
import io.melterix.util.Targeting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.wolf.Wolf;
import net.minecraft.world.entity.monster.skeleton.Skeleton;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Каталог способностей.
 */
public final class Abilities {

    /**
     * Filled only by `register` calls in the static initializer. Being a `LinkedHashMap`, its
     * iteration order is registration order, which is the order `all` and `ofClass` return.
     */
    private static final Map<String, Ability> BY_ID = new LinkedHashMap<>();

    /**
     * Private so the class is never instantiated; it only exposes static lookups.
     */
    private Abilities() {
    }

    /**
     * A null id short-circuits to null without touching the map. An unknown id also yields null,
     * so callers must handle null either way.
     */
    public static Ability get(String id) {
        return id == null ? null : BY_ID.get(id);
    }

    /**
     * Returns an unmodifiable snapshot in registration order, so callers cannot alter the
     * catalogue through it.
     */
    public static List<Ability> all() {
        return List.copyOf(BY_ID.values());
    }

    /**
     * Builds a fresh mutable list on each call by scanning every ability and keeping those whose
     * `classId` equals the argument. Registration order is kept, for example charge, whirlwind,
     * warcry, unbreakable, execute for "warrior". A null or unknown class id matches nothing and
     * gives an empty list.
     */
    public static List<Ability> ofClass(String classId) {
        List<Ability> out = new ArrayList<>();
        for (Ability a : BY_ID.values()) {
            if (a.classId.equals(classId)) {
                out.add(a);
            }
        }
        return out;
    }

    /**
     * A second registration with an existing id replaces the earlier ability but keeps its
     * original slot in iteration order, since re-putting a key does not reorder a `LinkedHashMap`.
     */
    private static void register(Ability ability) {
        BY_ID.put(ability.id, ability);
    }

    static {
        // ===================== ВОИН =====================
        register(new Ability("charge", "Рывок",
                "Бросок вперёд с ударом по всем на пути и оглушением.",
                "Урон: 6 + 1.2×сила заклинаний", "warrior", Items.IRON_BOOTS, 0xE05A4A, 1, 15, 8, c -> {
                    // The dash is pushed to the client with a motion packet because velocity set
                    // on a server-side player is not otherwise applied client-side. The hit check
                    // is deferred so it runs after the player has travelled.
                    ServerPlayer p = c.player;
                    Vec3 look = p.getLookAngle().normalize();
                    // Horizontal speed is 1.7 times the look direction, and vertical speed is at
                    // least 0.42. Looking straight down, y=-1 gives -0.6+0.42=-0.18, clamped to
                    // 0.42. Looking straight up gives 1.02.
                    p.setDeltaMovement(look.x * 1.7, Math.max(0.42, look.y * 0.6 + 0.42), look.z * 1.7);
                    p.connection.send(new ClientboundSetEntityMotionPacket(p));
                    Fx.sound(p, SoundEvents.PLAYER_ATTACK_KNOCKBACK, 1.0f, 0.8f);
                    Fx.particles(c.level, ParticleTypes.CLOUD, c.pos(), 25, 0.4, 0.1, 0.4, 0.05);
                    // The cone is sampled 7 ticks later from wherever the player then stands, so
                    // the hits come from the end of the dash rather than the start.
                    c.engine.schedule(7, () -> {
                        List<LivingEntity> hit = Targeting.cone(p, 5.0, 70);
                        for (LivingEntity e : hit) {
                            c.physicalDamage(e, c.scaled(6.0));
                            c.effect(e, MobEffects.SLOWNESS, 3, 2);
                            Fx.particles(c.level, ParticleTypes.CRIT,
                                    e.position().add(0, 1, 0), 12, 0.3, 0.4, 0.3, 0.1);
                        }
                        // The impact sound plays only when at least one entity was hit.
                        if (!hit.isEmpty()) {
                            Fx.sound(p, SoundEvents.PLAYER_ATTACK_STRONG, 1.0f, 0.9f);
                        }
                    });
                    return true;
                }));

        register(new Ability("whirlwind", "Вихрь клинков",
                "Круговой удар по всем врагам вокруг вас.",
                "Урон: 8 + 1.5×сила заклинаний по каждому", "warrior", Items.IRON_AXE, 0xE05A4A, 5, 25, 12, c -> {
                    // The target list is gathered once before the damage loop, so each entity in
                    // range at cast time is hit exactly once.
                    List<LivingEntity> hit = Targeting.around(c.player, c.pos(), 4.5);
                    Fx.ring(c.level, ParticleTypes.SWEEP_ATTACK, c.pos(), 3.0, 24);
                    Fx.sound(c.player, SoundEvents.PLAYER_ATTACK_SWEEP, 1.2f, 0.7f);
                    for (LivingEntity e : hit) {
                        c.physicalDamage(e, c.scaled(8.0));
                    }
                    return true;
                }));

        register(new Ability("warcry", "Боевой клич",
                "Вы и союзники рядом получают силу и стойкость на 25 секунд.",
                "Сила I, Стойкость I, радиус 10 блоков", "warrior", Items.GOAT_HORN, 0xE05A4A, 12, 30, 45, c -> {
                    // The caster and each nearby ally get Strength and Resistance at amplifier 0,
                    // which the description shows as level I, for 25 seconds.
                    for (ServerPlayer ally : Targeting.allies(c.player, 10, true)) {
                        c.effect(ally, MobEffects.STRENGTH, 25, 0);
                        c.effect(ally, MobEffects.RESISTANCE, 25, 0);
                        Fx.helix(c.level, ParticleTypes.CRIT,
                                ally.position(), 0.8, 2.2, 30);
                    }
                    Fx.sound(c.player, SoundEvents.RAVAGER_ROAR, 1.0f, 1.2f);
                    return true;
                }));

        register(new Ability("unbreakable", "Несокрушимость",
                "8 секунд почти не получаете урона и обрастаете щитом.",
                "Стойкость IV + Поглощение IV", "warrior", Items.NETHERITE_CHESTPLATE, 0xE05A4A, 22, 45, 90, c -> {
                    // Amplifier 3 corresponds to level IV in the description.
                    c.effect(c.player, MobEffects.RESISTANCE, 8, 3);
                    c.effect(c.player, MobEffects.ABSORPTION, 8, 3);
                    Fx.helix(c.level, ParticleTypes.ENCHANT,
                            c.pos(), 1.0, 2.4, 60);
                    Fx.sound(c.player, SoundEvents.ANVIL_LAND, 0.8f, 1.4f);
                    return true;
                }));

        register(new Ability("execute", "Казнь",
                "Добивающий удар. По раненой цели урон утраивается.",
                "Урон: 12 (×3 если у цели меньше 35% здоровья)", "warrior", Items.NETHERITE_AXE, 0xE05A4A, 35, 40, 20, c -> {
                    // Casting needs an entity in view within 5 blocks; with none, nothing happens
                    // and the lambda returns false.
                    LivingEntity target = Targeting.lookTarget(c.player, 5.0);
                    if (target == null) {
                        return false;
                    }
                    // Health is compared as a fraction of maximum. At 6 of 20 health the ratio is
                    // 0.3 < 0.35, so scaled 12 damage is tripled. At 7 of 20 it is exactly 0.35
                    // and is not tripled.
                    boolean wounded = target.getHealth() / target.getMaxHealth() < 0.35;
                    double damage = c.scaled(12.0) * (wounded ? 3.0 : 1.0);
                    c.physicalDamage(target, damage);
                    // The wounded branch also swaps the particle type, count (6 explosions versus
                    // 20 crits) and sound, and shows the overlay message.
                    Fx.particles(c.level, wounded ? ParticleTypes.EXPLOSION
                                    : ParticleTypes.CRIT,
                            target.position().add(0, 1, 0), wounded ? 6 : 20, 0.4, 0.5, 0.4, 0.05);
                    Fx.sound(c.player, wounded ? SoundEvents.ANVIL_DESTROY : SoundEvents.PLAYER_ATTACK_CRIT, 1.0f, 1.0f);
                    if (wounded) {
                        c.overlay(RpgText.bold("☠ КАЗНЬ!", 0xFF4D6D));
                    }
                    return true;
                }));

        // ===================== МАГ =====================
        register(new Ability("firebolt", "Огненная стрела",
                "Луч пламени по цели взгляда, поджигает.",
                "Урон: 7 + поджог на 5 секунд", "mage", Items.FIRE_CHARGE, 0x5AA9FF, 1, 12, 3, c -> {
                    // Damage, fire and sound apply only when a look target within 24 blocks
                    // exists.
                    LivingEntity target = Targeting.lookTarget(c.player, 24.0);
                    if (target == null) {
                        return false;
                    }
                    Fx.beam(c.level, ParticleTypes.FLAME,
                            c.eye(), target.position().add(0, 1, 0), 0.4);
                    c.magicDamage(target, c.scaled(7.0));
                    target.igniteForSeconds(5);
                    Fx.sound(c.player, SoundEvents.BLAZE_SHOOT, 1.0f, 1.3f);
                    return true;
                }));

        register(new Ability("frostnova", "Ледяная волна",
                "Круг холода: урон и сильное замедление.",
                "Урон: 9, Замедление III на 7 секунд", "mage", Items.BLUE_ICE, 0x5AA9FF, 5, 25, 14, c -> {
                    // Entities are collected within 5.5 blocks, while the two snowflake rings are
                    // drawn at radii 5 and 3 and only mark the area visually.
                    List<LivingEntity> hit = Targeting.around(c.player, c.pos(), 5.5);
                    Fx.ring(c.level, ParticleTypes.SNOWFLAKE, c.pos(), 5.0, 40);
                    Fx.ring(c.level, ParticleTypes.SNOWFLAKE, c.pos(), 3.0, 26);
                    Fx.sound(c.player, SoundEvents.GLASS_BREAK, 1.0f, 0.6f);
                    for (LivingEntity e : hit) {
                        c.magicDamage(e, c.scaled(9.0));
                        c.effect(e, MobEffects.SLOWNESS, 7, 2);
                    }
                    return true;
                }));

        register(new Ability("chainlightning", "Цепная молния",
                "Разряд прыгает между пятью врагами, слабея.",
                "Урон: 11, каждый прыжок −25%", "mage", Items.END_ROD, 0x5AA9FF, 12, 35, 16, c -> {
                    // The chain starts at the entity in view within 20 blocks. Without one the
                    // ability returns false and nothing is damaged.
                    LivingEntity first = Targeting.lookTarget(c.player, 20.0);
                    if (first == null) {
                        return false;
                    }
                    ServerLevel level = c.level;
                    double damage = c.scaled(11.0);
                    Vec3 from = c.eye();
                    List<LivingEntity> chained = new ArrayList<>();
                    LivingEntity current = first;
                    // At most five entities are hit, and the loop ends early when no unchained
                    // entity is near the current one. Damage shrinks by 25% after each hop. With a
                    // scaled value of 11 the hits are 11, 8.25, 6.19, 4.64 and 3.48.
                    for (int jump = 0; jump < 5 && current != null; jump++) {
                        Fx.beam(level, ParticleTypes.ELECTRIC_SPARK,
                                from, current.position().add(0, 1, 0), 0.3);
                        c.magicDamage(current, damage);
                        chained.add(current);
                        // The next beam starts from the chest height of the entity just hit, so
                        // the sparks visibly hop between targets.
                        from = current.position().add(0, 1, 0);
                        // следующий — первый ещё не задетый рядом с текущим
                        LivingEntity next = null;
                        // `chained` holds every entity already hit, so no entity is hit twice in
                        // one cast. The next one is the first entity returned within 6.5 blocks of
                        // the current hit, not necessarily the nearest.
                        for (LivingEntity e : Targeting.around(c.player, current.position(), 6.5)) {
                            if (!chained.contains(e)) {
                                next = e;
                                break;
                            }
                        }
                        current = next;
                        damage *= 0.75;
                    }
                    Fx.sound(c.player, SoundEvents.LIGHTNING_BOLT_THUNDER, 0.6f, 1.6f);
                    return true;
                }));

        register(new Ability("blink", "Мерцание",
                "Мгновенный перенос на 14 блоков по направлению взгляда.",
                "Останавливается перед стеной", "mage", Items.ENDER_PEARL, 0x5AA9FF, 22, 25, 12, c -> {
                    ServerPlayer p = c.player;
                    // `safeDash` walks the look direction in half-block steps up to 14 blocks and
                    // stops before the first blocked feet or head cell.
                    Vec3 dest = safeDash(c.level, p.position(), p.getLookAngle().normalize(), 14.0);
                    // The cast fails if less than one block is free. If only the first half-block
                    // step is clear, the distance is 0.5 and the blink is refused. If two steps
                    // are clear, the distance is 1.0 and it succeeds.
                    if (dest.distanceTo(p.position()) < 1.0) {
                        return false;
                    }
                    Fx.particles(c.level, ParticleTypes.PORTAL,
                            p.position().add(0, 1, 0), 40, 0.4, 0.8, 0.4, 0.4);
                    p.teleportTo(dest.x, dest.y, dest.z);
                    Fx.particles(c.level, ParticleTypes.PORTAL,
                            dest.add(0, 1, 0), 40, 0.4, 0.8, 0.4, 0.4);
                    Fx.sound(p, SoundEvents.ENDERMAN_TELEPORT, 1.0f, 1.2f);
                    return true;
                }));

        register(new Ability("meteor", "Метеор",
                "Через секунду в точку взгляда падает метеор.",
                "Урон: 26 в радиусе 4.5 блока, поджигает", "mage", Items.MAGMA_BLOCK, 0x5AA9FF, 35, 60, 60, c -> {
                    // The impact point is the looked-at entity's position, or a point 14 blocks
                    // ahead when nothing is in view, so this ability never returns false.
                    LivingEntity first = Targeting.lookTarget(c.player, 30.0);
                    Vec3 impact = first != null ? first.position() : Targeting.aheadOf(c.player, 14.0);
                    ServerLevel level = c.level;
                    Fx.sound(c.player, SoundEvents.GHAST_SHOOT, 1.4f, 0.6f);
                    // Предупреждение: столб дыма сверху в точку.
                    for (int i = 1; i <= 3; i++) {
                        // The loop variable is copied into an effectively final local so the
                        // scheduled lambda can capture it.
                        final int step = i;
                        c.engine.schedule(i * 6, () ->
                                Fx.particles(level, ParticleTypes.LARGE_SMOKE,
                                        impact.add(0, 12 - step * 3.0, 0), 30, 1.0, 0.5, 1.0, 0.05));
                    }
                    // The impact point was fixed at cast time, so a target that moves during the
                    // 20-tick delay is not followed.
                    c.engine.schedule(20, () -> {
                        Fx.particles(level, ParticleTypes.EXPLOSION, impact, 8, 1.5, 0.6, 1.5, 0.0);
                        Fx.particles(level, ParticleTypes.FLAME, impact, 80, 2.0, 0.6, 2.0, 0.12);
                        Fx.sound(level, impact, SoundEvents.GENERIC_EXPLODE, 2.0f, 0.8f);
                        for (LivingEntity e : Targeting.around(c.player, impact, 4.5)) {
                            c.magicDamage(e, c.scaled(26.0));
                            e.igniteForSeconds(6);
                        }
                    });
                    return true;
                }));

        // ===================== ВОР =====================
        register(new Ability("backstab", "Удар в спину",
                "Следующая атака за 8 секунд нанесёт тройной урон.",
                "×3 к урону одной атаки", "rogue", Items.IRON_SWORD, 0x8ED14F, 1, 12, 10, c -> {
                    // Multiplier 3.0 for 8 * 20 ticks, which is the 8 seconds in the description
                    // at 20 ticks per second. How the empowered attack is consumed is decided by
                    // the engine.
                    c.engine.empower(c.player, 3.0, 8 * 20);
                    Fx.particles(c.level, ParticleTypes.SMOKE,
                            c.pos().add(0, 1, 0), 20, 0.3, 0.5, 0.3, 0.02);
                    Fx.sound(c.player, SoundEvents.PHANTOM_FLAP, 1.0f, 1.6f);
                    c.overlay(RpgText.t("🗡 Клинок налит тенью", 0x8ED14F));
                    return true;
                }));

        register(new Ability("poisonblade", "Отравленный клинок",
                "Ядовитое облако вокруг вас.",
                "Урон: 5 + Отравление II на 12 секунд", "rogue", Items.SPIDER_EYE, 0x8ED14F, 5, 20, 15, c -> {
                    // Each entity within 4.5 blocks takes scaled 5 magic damage and Poison at
                    // amplifier 1, shown as level II, for 12 seconds.
                    List<LivingEntity> hit = Targeting.around(c.player, c.pos(), 4.5);
                    Fx.ring(c.level, ParticleTypes.ITEM_SLIME, c.pos(), 4.0, 30);
                    Fx.sound(c.player, SoundEvents.WITCH_THROW, 1.0f, 0.8f);
                    for (LivingEntity e : hit) {
                        c.magicDamage(e, c.scaled(5.0));
                        c.effect(e, MobEffects.POISON, 12, 1);
                    }
                    return true;
                }));

        register(new Ability("shadowstep", "Теневой шаг",
                "Перенос за спину цели с усиленной следующей атакой.",
                "×2 к урону следующей атаки, Скорость II", "rogue", Items.ENDER_EYE, 0x8ED14F, 12, 25, 14, c -> {
                    LivingEntity target = Targeting.lookTarget(c.player, 22.0);
                    if (target == null) {
                        return false;
                    }
                    ServerPlayer p = c.player;
                    // The offset follows the target's look vector laid flat. The landing point
                    // is 1.6 blocks opposite where the target looks, at the target's height; a
                    // spot whose feet or head cell is not air fails the cast as if there were no
                    // target.
                    Vec3 behind = target.position().subtract(target.getLookAngle().multiply(1, 0, 1).normalize().scale(1.6));
                    BlockPos feet = BlockPos.containing(behind);
                    // The two-block column must be free for the player to stand there.
                    if (!c.level.getBlockState(feet).isAir() || !c.level.getBlockState(feet.above()).isAir()) {
                        return false;
                    }
                    Fx.particles(c.level, ParticleTypes.SMOKE,
                            p.position().add(0, 1, 0), 30, 0.3, 0.6, 0.3, 0.05);
                    p.teleportTo(behind.x, behind.y, behind.z);
                    // The caster is turned to face the target's mid-height after landing, so the
                    // following attack is already aimed.
                    p.lookAt(EntityAnchorArgument.Anchor.EYES,
                            target.position().add(0, target.getBbHeight() * 0.5, 0));
                    Fx.particles(c.level, ParticleTypes.SMOKE,
                            behind.add(0, 1, 0), 30, 0.3, 0.6, 0.3, 0.05);
                    // A 2.0 multiplier for 6 * 20 ticks, matching the 6-second Speed effect
                    // applied next.
                    c.engine.empower(p, 2.0, 6 * 20);
                    c.effect(p, MobEffects.SPEED, 6, 1);
                    Fx.sound(p, SoundEvents.ENDERMAN_TELEPORT, 0.8f, 1.5f);
                    return true;
                }));

        register(new Ability("vanish", "Незримость",
                "Растворяетесь на 10 секунд, враги теряют вас из виду.",
                "Невидимость + сброс агрессии в 16 блоках", "rogue", Items.PHANTOM_MEMBRANE, 0x8ED14F, 22, 35, 60, c -> {
                    // Invisibility and Speed both last 10 seconds, with Speed at amplifier 0.
                    c.effect(c.player, MobEffects.INVISIBILITY, 10, 0);
                    c.effect(c.player, MobEffects.SPEED, 10, 0);
                    // Aggro is cleared only for mobs within 16 blocks whose current target is the
                    // caster. Mobs targeting anyone else, and non-mob entities, are left alone.
                    for (LivingEntity e : Targeting.around(c.player, c.pos(), 16.0)) {
                        if (e instanceof Mob mob && mob.getTarget() == c.player) {
                            mob.setTarget(null);
                        }
                    }
                    Fx.particles(c.level, ParticleTypes.LARGE_SMOKE,
                            c.pos().add(0, 1, 0), 50, 0.5, 0.8, 0.5, 0.03);
                    Fx.sound(c.player, SoundEvents.ILLUSIONER_PREPARE_MIRROR, 1.0f, 1.2f);
                    return true;
                }));

        register(new Ability("bladestorm", "Град кинжалов",
                "Пять волн клинков вокруг вас за две с половиной секунды.",
                "5 × 7 урона в радиусе 4 блока", "rogue", Items.NETHERITE_SWORD, 0x8ED14F, 35, 50, 45, c -> {
                    // Five waves at ticks 0, 10, 20, 30 and 40, which is 2.5 seconds at 20 ticks
                    // per second.
                    for (int wave = 0; wave < 5; wave++) {
                        c.engine.schedule(wave * 10, () -> {
                            Fx.ring(c.level, ParticleTypes.SWEEP_ATTACK,
                                    c.pos(), 3.4, 20);
                            Fx.sound(c.player, SoundEvents.PLAYER_ATTACK_SWEEP, 0.9f, 1.5f);
                            for (LivingEntity e : Targeting.around(c.player, c.pos(), 4.0)) {
                                c.physicalDamage(e, c.scaled(7.0));
                            }
                        });
                    }
                    return true;
                }));

        // ===================== ЛУЧНИК =====================
        register(new Ability("piercing_shot", "Пронзающий выстрел",
                "Луч-стрела прошивает всех на линии до 26 блоков.",
                "Урон: 10 каждому на линии", "ranger", Items.ARROW, 0x4FC08D, 1, 12, 5, c -> {
                    ServerPlayer p = c.player;
                    Vec3 start = c.eye();
                    // The segment runs 26 blocks from the eyes along the look direction.
                    Vec3 end = start.add(p.getLookAngle().scale(26.0));
                    Fx.beam(c.level, ParticleTypes.CRIT, start, end, 0.5);
                    Fx.sound(p, SoundEvents.ARROW_SHOOT, 1.2f, 0.7f);
                    // Candidates are gathered in a sphere of radius 14 around the segment's
                    // midpoint. The segment's half-length is 13, so that sphere covers the whole
                    // line.
                    for (LivingEntity e : Targeting.around(p, start.add(end).scale(0.5), 14.0)) {
                        // Грубо: цель на отрезке, если её хитбокс пересекает луч.
                        if (e.getBoundingBox().inflate(0.9).clip(start, end).isPresent()) {
                            c.physicalDamage(e, c.scaled(10.0));
                        }
                    }
                    return true;
                }));

        register(new Ability("arrow_rain", "Град стрел",
                "Три секунды стрелы падают в выбранную область.",
                "6 волн по 6 урона в радиусе 4.5", "ranger", Items.SPECTRAL_ARROW, 0x4FC08D, 5, 30, 20, c -> {
                    LivingEntity first = Targeting.lookTarget(c.player, 28.0);
                    // The target area is fixed at cast time: the looked-at entity within 28
                    // blocks, or a point 12 blocks ahead. This ability never returns false.
                    Vec3 area = first != null ? first.position() : Targeting.aheadOf(c.player, 12.0);
                    ServerLevel level = c.level;
                    Fx.sound(c.player, SoundEvents.ARROW_SHOOT, 1.4f, 0.5f);
                    // Six waves at ticks 0 to 50 in steps of 10, matching the three seconds in the
                    // description. Each wave re-scans the fixed area, so entities entering it
                    // later are hit too.
                    for (int wave = 0; wave < 6; wave++) {
                        c.engine.schedule(wave * 10, () -> {
                            Fx.particles(level, ParticleTypes.CRIT,
                                    area.add(0, 4, 0), 40, 2.0, 0.6, 2.0, 0.35);
                            for (LivingEntity e : Targeting.around(c.player, area, 4.5)) {
                                c.physicalDamage(e, c.scaled(6.0));
                            }
                        });
                    }
                    return true;
                }));

        register(new Ability("hunters_mark", "Метка охотника",
                "Цель светится и получает на 35% больше урона 18 секунд.",
                "+35% входящего урона", "ranger", Items.TARGET, 0x4FC08D, 12, 18, 15, c -> {
                    LivingEntity target = Targeting.lookTarget(c.player, 32.0);
                    if (target == null) {
                        return false;
                    }
                    // Glowing and the damage multiplier both last 18 seconds (18 * 20 ticks). The
                    // 1.35 factor matches the +35% in the description.
                    c.effect(target, MobEffects.GLOWING, 18, 0);
                    c.engine.markVulnerable(target, 1.35, 18 * 20);
                    Fx.particles(c.level, ParticleTypes.WAX_OFF,
                            target.position().add(0, 2, 0), 20, 0.3, 0.3, 0.3, 0.05);
                    Fx.sound(c.player, SoundEvents.ARROW_HIT_PLAYER, 1.0f, 1.6f);
                    c.overlay(RpgText.t("🎯 Цель помечена", 0x4FC08D));
                    return true;
                }));

        register(new Ability("wolf_call", "Зов стаи",
                "Призывает двух волков на 60 секунд.",
                "Волки сражаются за вас", "ranger", Items.BONE, 0x4FC08D, 22, 40, 90, c -> {
                    ServerLevel level = c.level;
                    // Two wolves are placed 1.5 blocks to either side along the world x axis, not
                    // relative to where the caster faces.
                    for (int i = 0; i < 2; i++) {
                        Wolf wolf = EntityTypes.WOLF.create(level, EntitySpawnReason.MOB_SUMMONED);
                        // A wolf that cannot be created is skipped; the ability still returns true
                        // even if neither wolf spawned.
                        if (wolf == null) {
                            continue;
                        }
                        Vec3 spawn = c.pos().add(i == 0 ? 1.5 : -1.5, 0, 0.5);
                        wolf.snapTo(spawn.x, spawn.y, spawn.z, c.player.getYRot(), 0);
                        wolf.setTame(true, true);
                        wolf.setOwner(c.player);
                        wolf.setCustomName(RpgText.t("Волк стаи", 0x4FC08D));
                        level.addFreshEntity(wolf);
                        // Each wolf is handed to the engine with a lifetime of 60 * 20 ticks, the
                        // 60 seconds in the description.
                        c.engine.registerMinion(c.player, wolf, 60 * 20);
                        Fx.particles(level, ParticleTypes.HAPPY_VILLAGER,
                                spawn.add(0, 1, 0), 15, 0.3, 0.4, 0.3, 0.02);
                    }
                    Fx.sound(c.player, SoundEvents.RAVAGER_ROAR, 0.7f, 1.8f);
                    return true;
                }));

        register(new Ability("eagle_eye", "Соколиный глаз",
                "20 секунд весь ваш урон выше на 45%.",
                "+45% урона, ночное зрение", "ranger", Items.SPYGLASS, 0x4FC08D, 35, 50, 90, c -> {
                    // The damage multiplier lasts 20 seconds, while night vision lasts 25.
                    c.engine.damageBuff(c.player, 1.45, 20 * 20);
                    c.effect(c.player, MobEffects.NIGHT_VISION, 25, 0);
                    Fx.helix(c.level, ParticleTypes.END_ROD,
                            c.pos(), 0.9, 2.4, 50);
                    Fx.sound(c.player, SoundEvents.SPYGLASS_USE, 1.0f, 1.2f);
                    return true;
                }));

        // ===================== ПАЛАДИН =====================
        register(new Ability("smite", "Кара",
                "Столб света бьёт цель. По нежити урон удваивается.",
                "Урон: 9 (×2.2 по нежити)", "paladin", Items.GOLDEN_SWORD, 0xFFC94A, 1, 14, 6, c -> {
                    LivingEntity target = Targeting.lookTarget(c.player, 18.0);
                    if (target == null) {
                        return false;
                    }
                    // True for entities on which healing and harming are swapped, the undead mobs,
                    // whose damage gets the 2.2 factor.
                    boolean undead = target.isInvertedHealAndHarm();
                    c.magicDamage(target, c.scaled(9.0) * (undead ? 2.2 : 1.0));
                    Fx.beam(c.level, ParticleTypes.END_ROD,
                            target.position().add(0, 6, 0), target.position(), 0.35);
                    Fx.particles(c.level, ParticleTypes.ENCHANT,
                            target.position().add(0, 1, 0), 30, 0.4, 0.6, 0.4, 0.4);
                    Fx.sound(c.player, SoundEvents.AMETHYST_BLOCK_CHIME, 1.4f, 0.8f);
                    return true;
                }));

        register(new Ability("lay_on_hands", "Длань исцеления",
                "Лечит вас и союзников в 8 блоках.",
                "Лечение: 9 + 0.4 за уровень", "paladin", Items.GOLDEN_APPLE, 0xFFC94A, 5, 30, 25, c -> {
                    // The heal grows linearly with the caster's level. At level 10 the amount is 9
                    // + 4 = 13, applied equally to everyone returned as an ally within 8 blocks.
                    double amount = 9.0 + c.profile.level * 0.4;
                    for (ServerPlayer ally : Targeting.allies(c.player, 8, true)) {
                        c.heal(ally, amount);
                        Fx.particles(c.level, ParticleTypes.HEART,
                                ally.position().add(0, 1.6, 0), 8, 0.35, 0.3, 0.35, 0.02);
                    }
                    Fx.sound(c.player, SoundEvents.BEACON_POWER_SELECT, 1.0f, 1.4f);
                    return true;
                }));

        register(new Ability("aura_light", "Аура света",
                "30 секунд регенерации и стойкости всем союзникам рядом.",
                "Регенерация II, Стойкость I, радиус 10", "paladin", Items.BEACON, 0xFFC94A, 12, 40, 60, c -> {
                    for (ServerPlayer ally : Targeting.allies(c.player, 10, true)) {
                        // Regeneration amplifier 1 is level II and Resistance amplifier 0 is level
                        // I, both for 30 seconds.
                        c.effect(ally, MobEffects.REGENERATION, 30, 1);
                        c.effect(ally, MobEffects.RESISTANCE, 30, 0);
                        Fx.helix(c.level, ParticleTypes.END_ROD,
                                ally.position(), 1.0, 2.4, 36);
                    }
                    Fx.sound(c.player, SoundEvents.BEACON_ACTIVATE, 1.0f, 1.1f);
                    return true;
                }));

        register(new Ability("divine_shield", "Божественный щит",
                "6 секунд полной неуязвимости.",
                "Стойкость V", "paladin", Items.SHIELD, 0xFFC94A, 22, 60, 150, c -> {
                    // Amplifier 4 is Resistance V. Fire Resistance is added for the same 6
                    // seconds.
                    c.effect(c.player, MobEffects.RESISTANCE, 6, 4);
                    c.effect(c.player, MobEffects.FIRE_RESISTANCE, 6, 0);
                    Fx.helix(c.level, ParticleTypes.ENCHANT,
                            c.pos(), 1.2, 2.6, 80);
                    Fx.sound(c.player, SoundEvents.TOTEM_USE, 1.0f, 1.3f);
                    c.overlay(RpgText.bold("✟ Свет хранит вас", RpgText.GOLD));
                    return true;
                }));

        register(new Ability("judgement", "Суд небес",
                "Молния в цель и оглушение всех вокруг неё.",
                "Урон: 22 + Замедление IV в радиусе 5", "paladin", Items.TRIDENT, 0xFFC94A, 35, 55, 45, c -> {
                    LivingEntity first = Targeting.lookTarget(c.player, 24.0);
                    if (first == null) {
                        return false;
                    }
                    ServerLevel level = c.level;
                    Vec3 impact = first.position();
                    // The bolt is visual only, so it adds no lightning damage or fire; all damage
                    // comes from the loop below. If the bolt cannot be created, the damage and
                    // slowness still apply.
                    LightningBolt bolt = EntityTypes.LIGHTNING_BOLT.create(level, EntitySpawnReason.TRIGGERED);
                    if (bolt != null) {
                        bolt.snapTo(impact.x, impact.y, impact.z);
                        bolt.setVisualOnly(true);
                        bolt.setCause(c.player);
                        level.addFreshEntity(bolt);
                    }
                    // Entities within 5 blocks of the target's position at cast time take scaled
                    // 22 magic damage and Slowness amplifier 3, level IV, for 5 seconds.
                    for (LivingEntity e : Targeting.around(c.player, impact, 5.0)) {
                        c.magicDamage(e, c.scaled(22.0));
                        c.effect(e, MobEffects.SLOWNESS, 5, 3);
                    }
                    Fx.sound(c.player, SoundEvents.LIGHTNING_BOLT_IMPACT, 1.4f, 1.0f);
                    return true;
                }));

        // ===================== НЕКРОМАНТ =====================
        register(new Ability("drain_life", "Вытягивание жизни",
                "Забирает здоровье цели себе.",
                "Урон: 8, лечение 70% от урона", "necromancer", Items.GHAST_TEAR, 0xB56BFF, 1, 15, 6, c -> {
                    LivingEntity target = Targeting.lookTarget(c.player, 18.0);
                    if (target == null) {
                        return false;
                    }
                    double damage = c.scaled(8.0);
                    c.magicDamage(target, damage);
                    // The heal is 70% of the damage value passed in, not of the health actually
                    // lost. A scaled damage of 10 heals 7 however much the target resisted.
                    c.heal(c.player, damage * 0.7);
                    Fx.beam(c.level, ParticleTypes.SOUL,
                            target.position().add(0, 1, 0), c.eye(), 0.3);
                    Fx.sound(c.player, SoundEvents.WITHER_SHOOT, 0.7f, 1.5f);
                    return true;
                }));

        register(new Ability("raise_dead", "Поднять нежить",
                "Два скелета-слуги сражаются за вас 50 секунд.",
                "Слуги не атакуют хозяина", "necromancer", Items.BONE_BLOCK, 0xB56BFF, 5, 35, 40, c -> {
                    ServerLevel level = c.level;
                    for (int i = 0; i < 2; i++) {
                        Skeleton minion = EntityTypes.SKELETON.create(level, EntitySpawnReason.MOB_SUMMONED);
                        if (minion == null) {
                            continue;
                        }
                        // Skeletons spawn 1.6 blocks to each side on the world x axis; one that
                        // cannot be created is skipped.
                        Vec3 spawn = c.pos().add(i == 0 ? 1.6 : -1.6, 0, 0.6);
                        minion.snapTo(spawn.x, spawn.y, spawn.z, c.player.getYRot(), 0);
                        minion.setCustomName(RpgText.t("Скелет-слуга", RpgText.PURPLE));
                        minion.setItemSlot(EquipmentSlot.MAINHAND,
                                new ItemStack(Items.IRON_SWORD));
                        level.addFreshEntity(minion);
                        // The engine is given each skeleton with a lifetime of 50 * 20 ticks, the
                        // 50 seconds in the description.
                        c.engine.registerMinion(c.player, minion, 50 * 20);
                        Fx.particles(level, ParticleTypes.SOUL,
                                spawn.add(0, 1, 0), 25, 0.3, 0.5, 0.3, 0.04);
                    }
                    Fx.sound(c.player, SoundEvents.SKELETON_AMBIENT, 1.0f, 0.6f);
                    return true;
                }));

        register(new Ability("curse", "Проклятие",
                "Цель слабеет и получает на 30% больше урона.",
                "Слабость II, Замедление I, +30% входящего урона", "necromancer", Items.WITHER_ROSE, 0xB56BFF, 12, 25, 18, c -> {
                    LivingEntity target = Targeting.lookTarget(c.player, 22.0);
                    if (target == null) {
                        return false;
                    }
                    // Weakness amplifier 1 is level II and Slowness amplifier 0 is level I. These
                    // and the 1.30 vulnerability factor all last 18 seconds.
                    c.effect(target, MobEffects.WEAKNESS, 18, 1);
                    c.effect(target, MobEffects.SLOWNESS, 18, 0);
                    c.engine.markVulnerable(target, 1.30, 18 * 20);
                    Fx.helix(c.level, ParticleTypes.SCULK_SOUL,
                            target.position(), 0.7, 2.2, 30);
                    Fx.sound(c.player, SoundEvents.EVOKER_PREPARE_ATTACK, 1.0f, 0.7f);
                    return true;
                }));

        register(new Ability("bone_wall", "Костяная стена",
                "Стена из костей перед вами на 15 секунд.",
                "5 × 3 блока, исчезает сама", "necromancer", Items.BONE_MEAL, 0xB56BFF, 22, 30, 30, c -> {
                    ServerPlayer p = c.player;
                    ServerLevel level = c.level;
                    Vec3 look = p.getLookAngle().normalize();
                    // The wall's centre is 2.5 blocks ahead along the full look vector, so looking
                    // up or down raises or lowers it.
                    Vec3 base = p.position().add(look.scale(2.5));
                    // `side` is the horizontal perpendicular to the look direction, so offsets -2
                    // to 2 spread five columns across the view, each three blocks high, up to 15
                    // cells.
                    Vec3 side = new Vec3(-look.z, 0, look.x).normalize();
                    Map<BlockPos, BlockState> replaced = new HashMap<>();
                    BlockState bone = Blocks.BONE_BLOCK.defaultBlockState();
                    for (int offset = -2; offset <= 2; offset++) {
                        for (int height = 0; height < 3; height++) {
                            Vec3 spot = base.add(side.scale(offset)).add(0, height, 0);
                            BlockPos pos = BlockPos.containing(spot);
                            // Only air cells are filled. When two offsets round to the same block,
                            // the second sees bone and is skipped, so the map keeps air as the
                            // original state.
                            if (!level.getBlockState(pos).isAir()) {
                                continue;
                            }
                            // Сохраняем исходное (воздух) строго до setBlockAndUpdate.
                            replaced.put(pos, level.getBlockState(pos));
                            level.setBlockAndUpdate(pos, bone);
                        }
                    }
                    // If every cell was occupied, nothing was placed and the cast fails with
                    // nothing scheduled.
                    if (replaced.isEmpty()) {
                        return false;
                    }
                    // The engine receives the recorded original states to put back after 15 * 20
                    // ticks, the 15 seconds in the description.
                    c.engine.restoreBlocksLater(level, replaced, 15 * 20);
                    Fx.sound(p, SoundEvents.BONE_BLOCK_PLACE, 1.2f, 0.7f);
                    return true;
                }));

        register(new Ability("soul_harvest", "Жатва душ",
                "Вытягивает жизнь из всех врагов в 9 блоках.",
                "Урон: 14 каждому, лечение 4 за цель", "necromancer", Items.SOUL_LANTERN, 0xB56BFF, 35, 60, 60, c -> {
                    // Entities within 9 blocks are collected once; the rings at radii 8 and 4 are
                    // only visual.
                    List<LivingEntity> hit = Targeting.around(c.player, c.pos(), 9.0);
                    Fx.ring(c.level, ParticleTypes.SOUL_FIRE_FLAME, c.pos(), 8.0, 60);
                    Fx.ring(c.level, ParticleTypes.SCULK_SOUL, c.pos(), 4.0, 30);
                    Fx.sound(c.player, SoundEvents.WARDEN_SONIC_BOOM, 0.8f, 1.4f);
                    double healed = 0;
                    for (LivingEntity e : hit) {
                        c.magicDamage(e, c.scaled(14.0));
                        Fx.beam(c.level, ParticleTypes.SOUL,
                                e.position().add(0, 1, 0), c.pos().add(0, 1, 0), 0.5);
                        // The heal is a flat 4 per entity hit, regardless of damage, so hitting
                        // three entities heals 12.
                        healed += 4.0;
                    }
                    // With no entities hit, no heal call is made.
                    if (healed > 0) {
                        c.heal(c.player, healed);
                    }
                    return true;
                }));
    }

    /** Ближайшая к {@code max} дистанция по направлению, без въезда в стену. */
    private static Vec3 safeDash(ServerLevel level, Vec3 from, Vec3 dir, double max) {
        // `best` starts at the origin, so if the very first half-block step is blocked the caller
        // gets `from` back unchanged.
        Vec3 best = from;
        // Half-block steps from 0.5 up to `max` inclusive; for 14 that is 28 candidates. Since
        // `dir` is normalized by the caller, `s` is the distance in blocks.
        for (double s = 0.5; s <= max; s += 0.5) {
            Vec3 candidate = from.add(dir.scale(s));
            BlockPos feet = BlockPos.containing(candidate);
            BlockPos head = feet.above();
            // The walk stops at the first blocked feet or head cell, so a gap beyond a wall is
            // never reached.
            if (!level.getBlockState(feet).isAir() || !level.getBlockState(head).isAir()) {
                break;
            }
            best = candidate;
        }
        return best;
    }
}
