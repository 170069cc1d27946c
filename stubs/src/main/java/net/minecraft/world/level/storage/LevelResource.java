// Stand-in for Minecraft's net.minecraft.world.level.storage.LevelResource: a place inside the
// world's folder.
package net.minecraft.world.level.storage;

public final class LevelResource {

    /** The world's folder itself. */
    public static final LevelResource ROOT = new LevelResource(".");

    private final String id;

    private LevelResource(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
