// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.Structure: a kind of
// generated structure; here it only names what structure tags hold.
package net.minecraft.world.level.levelgen.structure;

public abstract class Structure {
}
