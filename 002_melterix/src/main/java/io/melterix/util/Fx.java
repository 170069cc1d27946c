package io.melterix.util;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

/** Звуки, частицы и титры: короткие обёртки над API Майнкрафта. */
public final class Fx {

    private Fx() {
    }

    /** A sound that only this player hears, at the player's position. */
    public static void sound(ServerPlayer player, SoundEvent sound, float volume, float pitch) {
        player.connection.send(new ClientboundSoundPacket(Holder.direct(sound), SoundSource.PLAYERS,
                player.getX(), player.getY(), player.getZ(), volume, pitch, player.getRandom().nextLong()));
    }

    /** A sound that everyone near the position hears. */
    public static void sound(ServerLevel level, Vec3 pos, SoundEvent sound, float volume, float pitch) {
        level.playSound(null, pos.x, pos.y, pos.z, sound, SoundSource.PLAYERS, volume, pitch);
    }

    public static void particles(ServerLevel level, ParticleOptions type, Vec3 pos, int count,
            double dx, double dy, double dz, double speed) {
        level.sendParticles(type, pos.x, pos.y, pos.z, count, dx, dy, dz, speed);
    }

    /** Points rising in two turns around the base, from its height to base + height. */
    public static void helix(ServerLevel level, ParticleOptions type, Vec3 base, double radius, double height,
            int points) {
        for (int i = 0; i < points; i++) {
            double t = (double) i / points;
            double angle = t * Math.PI * 4;
            level.sendParticles(type, base.x + Math.cos(angle) * radius, base.y + t * height,
                    base.z + Math.sin(angle) * radius, 1, 0, 0, 0, 0);
        }
    }

    /** Points evenly spaced on a flat circle around the centre. */
    public static void ring(ServerLevel level, ParticleOptions type, Vec3 centre, double radius, int points) {
        for (int i = 0; i < points; i++) {
            double angle = Math.PI * 2 * i / points;
            level.sendParticles(type, centre.x + Math.cos(angle) * radius, centre.y,
                    centre.z + Math.sin(angle) * radius, 1, 0, 0, 0, 0);
        }
    }

    /** Points every step along the line from one point to the other, both ends included. */
    public static void beam(ServerLevel level, ParticleOptions type, Vec3 from, Vec3 to, double step) {
        Vec3 line = to.subtract(from);
        double length = line.length();
        int steps = Math.max(1, (int) Math.ceil(length / step));
        for (int i = 0; i <= steps; i++) {
            Vec3 point = from.add(line.scale((double) i / steps));
            level.sendParticles(type, point.x, point.y, point.z, 1, 0, 0, 0, 0);
        }
    }

    /** A title with its subtitle; times are in ticks. */
    public static void title(ServerPlayer player, Component title, Component subtitle, int fadeIn, int stay,
            int fadeOut) {
        player.connection.send(new ClientboundSetTitlesAnimationPacket(fadeIn, stay, fadeOut));
        player.connection.send(new ClientboundSetSubtitleTextPacket(subtitle));
        player.connection.send(new ClientboundSetTitleTextPacket(title));
    }
}
