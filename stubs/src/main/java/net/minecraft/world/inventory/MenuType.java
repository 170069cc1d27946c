// Stand-in for Minecraft's net.minecraft.world.inventory.MenuType: the kind of a container menu,
// here only the chest menus the mods open, with their slot counts.
package net.minecraft.world.inventory;

public final class MenuType<T> {

    public static final MenuType<?> GENERIC_9x6 = new MenuType<>(6);

    private final int rows;

    private MenuType(int rows) {
        this.rows = rows;
    }

    /** The menu's own slots (nine per row), without the player's inventory. */
    public int slotCount() {
        return rows * 9;
    }
}
