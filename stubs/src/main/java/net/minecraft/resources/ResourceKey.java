// Stand-in for Minecraft's net.minecraft.resources.ResourceKey: a registry name plus an entry id.
package net.minecraft.resources;

public record ResourceKey<T>(Identifier registry, Identifier identifier) {

    public static <T> ResourceKey<T> create(ResourceKey<?> registryKey, Identifier id) {
        // Builds a new key on each call; Minecraft interns keys, so equal keys are one object.
        return new ResourceKey<>(registryKey.identifier(), id);
    }

    public static <T> ResourceKey<T> createRegistryKey(Identifier id) {
        return new ResourceKey<>(Identifier.withDefaultNamespace("root"), id);
    }

    @Override
    public String toString() {
        return "ResourceKey[" + registry + " / " + identifier + "]";
    }
}
