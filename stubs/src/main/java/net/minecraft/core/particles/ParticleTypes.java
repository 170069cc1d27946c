// Stand-in for Minecraft's net.minecraft.core.particles.ParticleTypes: the particles the mod shows.
package net.minecraft.core.particles;

import net.minecraft.resources.Identifier;

public final class ParticleTypes {

    private ParticleTypes() {
    }

    /**
     * Each type here only holds its id and is put in no registry, unlike Minecraft, where these
     * are registered under the same ids.
     */
    public static final SimpleParticleType CLOUD = new SimpleParticleType(Identifier.withDefaultNamespace("cloud"));
    public static final SimpleParticleType CRIT = new SimpleParticleType(Identifier.withDefaultNamespace("crit"));
    public static final SimpleParticleType ELECTRIC_SPARK = new SimpleParticleType(Identifier.withDefaultNamespace("electric_spark"));
    public static final SimpleParticleType ENCHANT = new SimpleParticleType(Identifier.withDefaultNamespace("enchant"));
    public static final SimpleParticleType END_ROD = new SimpleParticleType(Identifier.withDefaultNamespace("end_rod"));
    public static final SimpleParticleType EXPLOSION = new SimpleParticleType(Identifier.withDefaultNamespace("explosion"));
    public static final SimpleParticleType FLAME = new SimpleParticleType(Identifier.withDefaultNamespace("flame"));
    public static final SimpleParticleType HAPPY_VILLAGER = new SimpleParticleType(Identifier.withDefaultNamespace("happy_villager"));
    public static final SimpleParticleType HEART = new SimpleParticleType(Identifier.withDefaultNamespace("heart"));
    public static final SimpleParticleType ITEM_SLIME = new SimpleParticleType(Identifier.withDefaultNamespace("item_slime"));
    public static final SimpleParticleType LARGE_SMOKE = new SimpleParticleType(Identifier.withDefaultNamespace("large_smoke"));
    public static final SimpleParticleType PORTAL = new SimpleParticleType(Identifier.withDefaultNamespace("portal"));
    public static final SimpleParticleType SCULK_SOUL = new SimpleParticleType(Identifier.withDefaultNamespace("sculk_soul"));
    public static final SimpleParticleType SMOKE = new SimpleParticleType(Identifier.withDefaultNamespace("smoke"));
    public static final SimpleParticleType SNOWFLAKE = new SimpleParticleType(Identifier.withDefaultNamespace("snowflake"));
    public static final SimpleParticleType SOUL = new SimpleParticleType(Identifier.withDefaultNamespace("soul"));
    public static final SimpleParticleType SOUL_FIRE_FLAME = new SimpleParticleType(Identifier.withDefaultNamespace("soul_fire_flame"));
    public static final SimpleParticleType SWEEP_ATTACK = new SimpleParticleType(Identifier.withDefaultNamespace("sweep_attack"));
    public static final SimpleParticleType TOTEM_OF_UNDYING = new SimpleParticleType(Identifier.withDefaultNamespace("totem_of_undying"));
    public static final SimpleParticleType WAX_OFF = new SimpleParticleType(Identifier.withDefaultNamespace("wax_off"));
}
