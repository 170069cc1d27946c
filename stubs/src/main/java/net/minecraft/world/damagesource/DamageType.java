// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageType: a damage kind and its tags.
package net.minecraft.world.damagesource;

import java.util.Set;

import net.minecraft.tags.TagKey;

public record DamageType(String msgId, Set<TagKey<DamageType>> tags) {
}
