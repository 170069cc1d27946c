// Stand-in for Minecraft's net.minecraft.core.registries.Registries: registry keys.
package net.minecraft.core.registries;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public final class Registries {

    private Registries() {
    }

    /**
     * Typed as a key of Object, where Minecraft's key is typed as a key of Registry<Level>.
     */
    public static final ResourceKey<Object> DIMENSION =
            ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("dimension"));
}
