// Stand-in for Minecraft's net.minecraft.tags.StructureTags: the structure tags the mods look up.
package net.minecraft.tags;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.levelgen.structure.Structure;

public final class StructureTags {

    private StructureTags() {
    }

    public static final TagKey<Structure> VILLAGE = new TagKey<>(Identifier.withDefaultNamespace("village"));
}
