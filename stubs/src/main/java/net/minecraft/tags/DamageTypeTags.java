// Stand-in for Minecraft's net.minecraft.tags.DamageTypeTags: the damage-type tags the mod reads.
package net.minecraft.tags;

import net.minecraft.resources.Identifier;
import net.minecraft.world.damagesource.DamageType;

/**
 * Only two tags here; the game's class defines many more.
 */
public final class DamageTypeTags {

    private DamageTypeTags() {
    }

    public static final TagKey<DamageType> WITCH_RESISTANT_TO = new TagKey<>(Identifier.withDefaultNamespace("witch_resistant_to"));
    public static final TagKey<DamageType> BYPASSES_ARMOR = new TagKey<>(Identifier.withDefaultNamespace("bypasses_armor"));
}
