// Stand-in for Minecraft's net.minecraft.world.entity.item.ItemEntity: an item lying in the world.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {

    private final ItemStack item;
    private int pickUpDelay;

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        super(EntityTypes.ITEM, level);
        this.item = item;
        // Unlike the game, gives the item no random initial motion.
        setPos(x, y, z);
    }

    public ItemStack getItem() {
        return item;
    }

    public void setPickUpDelay(int ticks) {
        pickUpDelay = ticks;
    }

    public int getPickUpDelay() {
        return pickUpDelay;
    }
}
