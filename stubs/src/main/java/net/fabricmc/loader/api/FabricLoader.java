// Stand-in for Fabric Loader's FabricLoader: the environment, the config folder and the mods
// that the stand-in host found.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import net.fabricmc.api.EnvType;

public final class FabricLoader {

    private static final FabricLoader INSTANCE = new FabricLoader();

    private EnvType environment = EnvType.SERVER;
    private Path gameDir = Path.of("run");
    private final Set<String> mods = new HashSet<>();

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public EnvType getEnvironmentType() {
        return environment;
    }

    public Path getConfigDir() {
        return gameDir.resolve("config");
    }

    public boolean isModLoaded(String id) {
        return mods.contains(id);
    }

    /** Set by the stand-in host before it runs entrypoints. */
    public void setUp(EnvType environment, Path gameDir, Set<String> modIds) {
        this.environment = environment;
        this.gameDir = gameDir;
        mods.clear();
        mods.addAll(modIds);
    }
}
