// Stand-in for Minecraft's net.minecraft.client.KeyMapping: a named key binding that counts the
// presses not yet consumed.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;

public class KeyMapping {

    private static final List<KeyMapping> ALL = new ArrayList<>();

    private final String name;
    private final InputConstants.Key key;
    private final Category category;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, Category category) {
        this.name = name;
        this.key = type.getOrCreate(keyCode);
        this.category = category;
        ALL.add(this);
    }

    /** A press of the key: every binding on it counts one click. */
    public static void click(InputConstants.Key key) {
        for (KeyMapping mapping : ALL) {
            if (mapping.key.equals(key)) {
                mapping.clickCount++;
            }
        }
    }

    /** Forgets every binding (the host does this before it loads the mods again). */
    public static void resetAll() {
        ALL.clear();
    }

    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    public String getName() {
        return name;
    }

    public record Category(Identifier id) {

        public static Category register(Identifier id) {
            return new Category(id);
        }
    }
}
