// Stand-in for Minecraft's net.minecraft.world.item.Item: an item kind with its id and stack size.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public class Item {

    private final String path;
    private final int maxStackSize;

    public Item(String path, int maxStackSize) {
        this.path = path;
        this.maxStackSize = maxStackSize;
        BuiltInRegistries.ITEM.register(Identifier.withDefaultNamespace(path), this);
    }

    public int getDefaultMaxStackSize() {
        return maxStackSize;
    }

    @Override
    public String toString() {
        return "minecraft:" + path;
    }
}
