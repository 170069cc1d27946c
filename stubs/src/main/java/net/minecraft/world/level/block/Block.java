// Stand-in for Minecraft's net.minecraft.world.level.block.Block: a block kind with one state.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;

public class Block {

    /**
     * One state only; game blocks can have many, built from properties.
     */
    private final BlockState defaultState = new BlockState(this);
    private final String path;

    public Block(String path) {
        this.path = path;
        BuiltInRegistries.BLOCK.register(Identifier.withDefaultNamespace(path), this);
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    @Override
    public String toString() {
        return "Block{minecraft:" + path + "}";
    }
}
