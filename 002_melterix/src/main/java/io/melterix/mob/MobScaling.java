package io.melterix.mob;

import io.melterix.RpgText;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;

/**
 * Rules for scaling mobs to the zone they appear in.
 *
 * <p>Zone level grows with distance from the world spawn, with depth below
 * y=40 and with the dimension. Elites occur with a small chance from zone
 * level 3 upward.</p>
 */
public final class MobScaling {

    /** Highest level a zone can reach. */
    public static final int MAX_MOB_LEVEL = 40;

    /**
     * Level tags are this prefix plus the level, e.g. "krpgL12"; any other tag starting with it
     * would be read as a level.
     */
    private static final String TAG_PREFIX = "krpgL";
    private static final String TAG_ELITE = "krpgElite";
    private static final String TAG_BOSS = "krpgBoss";

    private static final double ELITE_CHANCE = 0.09;

    private MobScaling() {}

    public static boolean isEnemy(Entity entity) {
        return entity instanceof Enemy;
    }

    public static int levelOf(Entity entity) {
        // First matching tag wins; an unparsable suffix counts as 1. Zero means untagged.
        for (String tag : entity.entityTags()) {
            if (tag.startsWith(TAG_PREFIX)) {
                try {
                    return Integer.parseInt(tag.substring(TAG_PREFIX.length()));
                } catch (NumberFormatException ignored) {
                    return 1;
                }
            }
        }
        return 0;
    }

    public static boolean isElite(Entity entity) {
        return entity.entityTags().contains(TAG_ELITE);
    }

    public static boolean isBoss(Entity entity) {
        return entity.entityTags().contains(TAG_BOSS);
    }

    public static void markBoss(Entity entity) {
        entity.addTag(TAG_BOSS);
    }

    /** Level of a zone at a position, from distance out, depth down and dimension. */
    public static int zoneLevel(ServerLevel level, BlockPos pos) {
        BlockPos spawn = level.getLevelData().getRespawnData().pos();
        // 3D distance, so height above or below spawn adds too.
        double distanceOut = Math.sqrt(spawn.distSqr(pos));
        int fromDistance = (int) (distanceOut / 260.0);
        // y=0 gives 2, y=-64 gives 5.
        int fromDepth = pos.getY() < 40 ? (40 - pos.getY()) / 20 : 0;
        int fromDimension = 0;
        String dim = level.dimension().identifier().getPath();
        // Substring match, nether first; e.g. 1300 blocks from spawn at y=0 in the Nether:
        // 1+5+2+8=16.
        if (dim.contains("nether")) fromDimension = 8;
        else if (dim.contains("end")) fromDimension = 16;
        return Math.clamp(1 + fromDistance + fromDepth + fromDimension, 1, MAX_MOB_LEVEL);
    }

    /** Scale an enemy without a level tag according to its surroundings. */
    public static void initialize(Mob mob, ServerLevel level) {
        // Tagged mobs are skipped, so bonuses are applied once.
        if (!isEnemy(mob) || levelOf(mob) > 0) return;
        int zone = zoneLevel(level, mob.blockPosition());
        // Below zone 3 the roll never makes an elite.
        boolean elite = level.getRandom().nextDouble() < ELITE_CHANCE && zone >= 3;
        applyLevel(mob, zone, elite);
    }

    /**
     * Apply a level and optional elite tier to a mob: a tag, health and damage
     * bonuses driven by the level, a coloured name, and — for elites — extra
     * armour and knockback resistance, glowing, a visible name and persistence.
     */
    public static void applyLevel(Mob mob, int level, boolean elite) {
        // Expects an untagged mob: an older level tag is not removed.
        mob.addTag(TAG_PREFIX + level);
        if (elite) mob.addTag(TAG_ELITE);

        // Level 10: base health ×1.7 and +2.8 damage; elite ×3.2 and +5.8.
        double healthMul = 1.0 + level * 0.07 + (elite ? 1.5 : 0.0);
        double damageAdd = level * 0.28 + (elite ? 3.0 : 0.0);

        scale(mob, Attributes.MAX_HEALTH, "mob_health", healthMul - 1.0, true);
        scale(mob, Attributes.ATTACK_DAMAGE, "mob_damage", damageAdd, false);

        if (elite) {
            scale(mob, Attributes.ARMOR, "mob_armor", 4.0, false);
            scale(mob, Attributes.KNOCKBACK_RESISTANCE, "mob_kb", 0.4, false);
            mob.setGlowingTag(true);
            mob.setCustomNameVisible(true);
            mob.setPersistenceRequired();
        }

        // After the health modifier, so the mob starts at its raised maximum.
        mob.setHealth(mob.getMaxHealth());
        mob.setCustomName(nameFor(mob, level, elite));
    }

    private static void scale(Mob mob, Holder<Attribute> attr, String key, double amount, boolean multiplicative) {
        // A zero amount also leaves any earlier modifier under this id in place.
        if (Math.abs(amount) < 1e-9) return;
        AttributeInstance instance = mob.getAttribute(attr);
        if (instance == null) return;
        Identifier id = Identifier.fromNamespaceAndPath("kolos_rpg", key);
        // Removing first makes repeat calls replace the modifier rather than stack it.
        instance.removeModifier(id);
        instance.addPermanentModifier(new AttributeModifier(id, amount,
                multiplicative ? AttributeModifier.Operation.ADD_MULTIPLIED_BASE
                        : AttributeModifier.Operation.ADD_VALUE));
    }

    private static Component nameFor(Mob mob, int level, boolean elite) {
        String base = MobNames.of(mob);
        if (elite) {
            return RpgText.t("⚔ ", RpgText.ORANGE)
                    .append(RpgText.bold(base, RpgText.ORANGE))
                    .append(RpgText.t(" [Ур. " + level + "]", RpgText.GOLD));
        }
        return RpgText.t(base, RpgText.WHITE)
                .append(RpgText.t(" [Ур. " + level + "]", RpgText.GRAY));
    }

    /** Effective level of any living entity, tagged or inferred from zone. */
    public static int effectiveLevel(LivingEntity entity) {
        // Untagged entities get their zone level; client-side it is 1.
        int tagged = levelOf(entity);
        if (tagged > 0) return tagged;
        if (entity.level() instanceof ServerLevel serverLevel) {
            return zoneLevel(serverLevel, entity.blockPosition());
        }
        return 1;
    }
}
