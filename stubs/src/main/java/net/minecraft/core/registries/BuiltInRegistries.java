// Stand-in for Minecraft's net.minecraft.core.registries.BuiltInRegistries. The item, block and
// entity-type classes register themselves here when created.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.gamerules.GameRule;

public final class BuiltInRegistries {

    private BuiltInRegistries() {
    }

    public static final Registry<Item> ITEM = new Registry<>(null);
    public static final Registry<Block> BLOCK = new Registry<>(null);
    public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>(null);
    public static final Registry<GameRule<?>> GAME_RULE = new Registry<>(null);
}
