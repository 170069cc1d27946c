// Stand-in for Minecraft's net.minecraft.world.entity.player.Inventory: 36 slots that merge equal
// stacks up to their stack size.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Only the 36 main slots; the game's inventory also has armour and offhand slots.
 */
public class Inventory implements Iterable<ItemStack> {

    public static final int SIZE = 36;

    private final List<ItemStack> items = new ArrayList<>();

    public Inventory() {
        for (int i = 0; i < SIZE; i++) {
            items.add(ItemStack.EMPTY);
        }
    }

    public ItemStack getItem(int slot) {
        return items.get(slot);
    }

    /** Adds as much of the stack as fits, taking it from the stack; true when all of it fit. */
    public boolean add(ItemStack stack) {
        // Merges in slot order; the game tries the selected hotbar slot and the offhand first.
        for (ItemStack held : items) {
            if (stack.isEmpty()) {
                break;
            }
            if (!held.isEmpty() && held.isSameItemSameComponents(stack)) {
                int moved = Math.min(stack.getCount(), held.getMaxStackSize() - held.getCount());
                held.grow(moved);
                stack.shrink(moved);
            }
        }
        for (int i = 0; i < SIZE && !stack.isEmpty(); i++) {
            if (items.get(i).isEmpty()) {
                int moved = Math.min(stack.getCount(), stack.getMaxStackSize());
                ItemStack placed = stack.copy();
                placed.setCount(moved);
                items.set(i, placed);
                stack.shrink(moved);
            }
        }
        return stack.isEmpty();
    }

    public int countItem(Item item) {
        int count = 0;
        for (ItemStack stack : items) {
            if (stack.is(item)) {
                count += stack.getCount();
            }
        }
        return count;
    }

    @Override
    public Iterator<ItemStack> iterator() {
        return items.iterator();
    }
}
