// Stand-in for Minecraft's net.minecraft.tags.TagKey: a named tag.
package net.minecraft.tags;

import net.minecraft.resources.Identifier;

public record TagKey<T>(Identifier location) {
}
