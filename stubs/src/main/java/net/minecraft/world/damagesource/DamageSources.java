// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSources: the factory of damage
// sources, with the vanilla tags of each type that the mods read.
package net.minecraft.world.damagesource;

import java.util.Set;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Types and tags are fixed in code here, while the game reads both from data-pack registries,
 * where these tags also cover other types such as thorns.
 */
public class DamageSources {

    private static final DamageType GENERIC = new DamageType("generic", Set.of());
    private static final DamageType PLAYER_ATTACK = new DamageType("player", Set.of());
    private static final DamageType MOB_ATTACK = new DamageType("mob", Set.of());
    private static final DamageType ARROW = new DamageType("arrow", Set.of());
    private static final DamageType INDIRECT_MAGIC = new DamageType("indirectMagic",
            Set.of(DamageTypeTags.WITCH_RESISTANT_TO, DamageTypeTags.BYPASSES_ARMOR));
    private static final DamageType MAGIC = new DamageType("magic",
            Set.of(DamageTypeTags.WITCH_RESISTANT_TO, DamageTypeTags.BYPASSES_ARMOR));

    public DamageSource generic() {
        return new DamageSource(GENERIC, null, null);
    }

    public DamageSource magic() {
        return new DamageSource(MAGIC, null, null);
    }

    public DamageSource playerAttack(Player player) {
        return new DamageSource(PLAYER_ATTACK, player, player);
    }

    public DamageSource mobAttack(LivingEntity mob) {
        return new DamageSource(MOB_ATTACK, mob, mob);
    }

    public DamageSource indirectMagic(Entity direct, Entity causing) {
        return new DamageSource(INDIRECT_MAGIC, direct, causing);
    }
}
