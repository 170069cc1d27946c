/*
 * Finds living targets around a player for abilities: a look ray, a sphere, a cone and nearby
 * players. lookTarget, around and cone all share isHostileTarget, so living players, armor stands
 * and dead entities are never returned. cone reuses around and keeps its nearest-first order.
 */
package io.melterix.util;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Инструменты наведения и поиска целей вокруг игрока. */
public final class Targeting {

    private Targeting() {
    }

    /** Ближайшая живая цель, на которую смотрит игрок (в пределах дистанции). */
    public static LivingEntity lookTarget(ServerPlayer player, double maxDistance) {
        Vec3 eye = player.getEyePosition();
        Vec3 end = eye.add(player.getLookAngle().scale(maxDistance));
        // The search box spans the whole ray segment and is widened by 1.5 so entities beside the
        // ray are still fetched for the precise clip test.
        AABB search = new AABB(eye, end).inflate(1.5);
        LivingEntity best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Entity entity : player.level().getEntities(player, search, Targeting::isHostileTarget)) {
            // Each hitbox is padded by 0.4 to make aiming forgiving; only entities whose padded
            // box the eye-to-end segment actually crosses count.
            Optional<Vec3> hit = entity.getBoundingBox().inflate(0.4).clip(eye, end);
            if (hit.isEmpty()) {
                continue;
            }
            // Squared distance to the hit point picks the nearest along the ray; null is returned
            // when nothing is hit.
            double distance = eye.distanceToSqr(hit.get());
            if (distance < bestDistance) {
                bestDistance = distance;
                best = (LivingEntity) entity;
            }
        }
        return best;
    }

    /** Живые цели в радиусе от точки, без самого игрока. */
    public static List<LivingEntity> around(ServerPlayer player, Vec3 center, double radius) {
        // A cube is fetched first, then trimmed to a true sphere using each entity's position
        // against the squared radius.
        AABB box = new AABB(center.subtract(radius, radius, radius),
                center.add(radius, radius, radius));
        List<LivingEntity> found = new ArrayList<>();
        double radiusSqr = radius * radius;
        for (Entity entity : player.level().getEntities(player, box, Targeting::isHostileTarget)) {
            if (entity.position().distanceToSqr(center) <= radiusSqr) {
                found.add((LivingEntity) entity);
            }
        }
        // Results are ordered nearest first, and callers such as cone inherit that order.
        found.sort(Comparator.comparingDouble(e -> e.position().distanceToSqr(center)));
        return found;
    }

    /** Цели в конусе перед направлением взгляда игрока. */
    public static List<LivingEntity> cone(ServerPlayer player, double range, double halfAngleDegrees) {
        Vec3 origin = player.position();
        Vec3 look = player.getLookAngle().normalize();
        // Comparing the dot product of unit vectors with the cosine avoids computing angles; e.g.
        // a 60 degree half-angle gives cosLimit 0.5.
        double cosLimit = Math.cos(Math.toRadians(halfAngleDegrees));
        List<LivingEntity> found = new ArrayList<>();
        for (LivingEntity entity : around(player, origin, range)) {
            Vec3 toTarget = entity.position().subtract(origin);
            // A target almost on top of the player has no usable direction, so it is always
            // included rather than normalised.
            if (toTarget.lengthSqr() < 0.0001) {
                found.add(entity);
                continue;
            }
            if (toTarget.normalize().dot(look) >= cosLimit) {
                found.add(entity);
            }
        }
        return found;
    }

    /** Живые игроки поблизости, по желанию вместе с самим игроком. */
    public static List<ServerPlayer> allies(ServerPlayer player, double radius, boolean includeSelf) {
        List<ServerPlayer> found = new ArrayList<>();
        // The entity query excludes the player itself, so self appears only through this flag and
        // always first.
        if (includeSelf) {
            found.add(player);
        }
        // The box is the player's hitbox grown by radius on each axis, so this is a box test, not
        // a spherical one.
        AABB box = player.getBoundingBox().inflate(radius);
        for (Entity entity : player.level().getEntities(player, box,
                e -> e instanceof ServerPlayer && e.isAlive())) {
            found.add((ServerPlayer) entity);
        }
        return found;
    }

    private static boolean isHostileTarget(Entity entity) {
        if (!(entity instanceof LivingEntity living) || !living.isAlive()) {
            return false;
        }
        if (living instanceof Player) {
            return false; // игроки — не цели для умений
        }
        // стойки для брони не считаем целями
        return !living.getType().getDescriptionId().contains("armor_stand");
    }

    /**
     * Point that many blocks along the look direction, measured from the player's feet rather than
     * the eyes.
     */
    public static Vec3 aheadOf(ServerPlayer player, double distance) {
        return player.position().add(player.getLookAngle().scale(distance));
    }
}
