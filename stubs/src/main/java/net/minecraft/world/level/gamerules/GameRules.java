// Stand-in for Minecraft's net.minecraft.world.level.gamerules.GameRules: the world's game-rule
// values, each rule at its default unless the world sets it. The game keeps them in level.dat; the
// stand-in world reads them from gamerules.json in its folder, {"namespace:path": value}.
package net.minecraft.world.level.gamerules;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public class GameRules {

    private static final Gson GSON = new Gson();

    private final JsonObject values;

    /** The values the world's file sets; none when it has no file. */
    public GameRules(Path file) {
        JsonObject read = new JsonObject();
        if (Files.exists(file)) {
            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                read = JsonParser.parseReader(reader).getAsJsonObject();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        this.values = read;
    }

    /** The rule's value in this world. */
    @SuppressWarnings("unchecked")
    public <T> T get(GameRule<T> rule) {
        Identifier id = BuiltInRegistries.GAME_RULE.getKey(rule);
        JsonElement value = id == null ? null : values.get(id.toString());
        return value == null ? rule.defaultValue() : (T) GSON.fromJson(value, rule.defaultValue().getClass());
    }
}
