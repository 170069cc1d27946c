// Stand-in for Minecraft's net.minecraft.world.level.gamerules.GameRule: one game rule and its
// default value; it is registered in BuiltInRegistries.GAME_RULE under its id.
package net.minecraft.world.level.gamerules;

public final class GameRule<T> {

    private final T defaultValue;

    public GameRule(T defaultValue) {
        this.defaultValue = defaultValue;
    }

    public T defaultValue() {
        return defaultValue;
    }
}
