// Stand-in for Fabric API's net.fabricmc.fabric.api.gamerule.v1.GameRuleBuilder: builds a game
// rule from its default value and registers it in BuiltInRegistries.GAME_RULE under its id.
package net.fabricmc.fabric.api.gamerule.v1;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.gamerules.GameRule;

public class GameRuleBuilder<T> {

    private final T defaultValue;

    private GameRuleBuilder(T defaultValue) {
        this.defaultValue = defaultValue;
    }

    public static GameRuleBuilder<Boolean> forBoolean(boolean defaultValue) {
        return new GameRuleBuilder<>(defaultValue);
    }

    public GameRule<T> buildAndRegister(Identifier id) {
        return BuiltInRegistries.GAME_RULE.register(id, new GameRule<>(defaultValue));
    }
}
