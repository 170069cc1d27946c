// Stand-in for Minecraft's net.minecraft.core.particles.SimpleParticleType: a particle by id.
package net.minecraft.core.particles;

import net.minecraft.resources.Identifier;

public record SimpleParticleType(Identifier id) implements ParticleOptions {

    @Override
    public String toString() {
        return id.toString();
    }
}
