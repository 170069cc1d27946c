package io.melterix.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;

/**
 * Хранилище профилей в JSON: {@code <каталог>/<uuid>.json}.
 *
 * <b>Кэш.</b> Профиль грузится лениво (при первом обращении) и держится в памяти
 * до {@link #unload}.
 *
 * <b>Сохранение.</b> Файл пишется через временный {@code .tmp}, затем
 * {@code Files.move} с {@code ATOMIC_MOVE}, если файловая система это умеет.
 *
 * <b>Чтение.</b> Битый файл переименовывается в {@code <uuid>.json.broken-<время>},
 * взамен создаётся чистый профиль.
 */
public final class ProfileStore {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    private final Path directory;
    private final Logger logger;
    private final Map<UUID, PlayerProfile> cache = new ConcurrentHashMap<>();
    /** Профили с несохранёнными изменениями. */
    private final Map<UUID, Boolean> dirty = new ConcurrentHashMap<>();

    public ProfileStore(Path directory, Logger logger) {
        this.directory = directory;
        this.logger = logger;
        try {
            Files.createDirectories(directory);
        } catch (IOException e) {
            logger.error("Не удалось создать каталог профилей {}: {}", directory, e.getMessage());
        }
    }

    public PlayerProfile get(ServerPlayer player) {
        return get(player.getUUID(), player.getGameProfile().name());
    }

    /** Профиль из кэша или с диска; если имя известно и поменялось — обновляет его. */
    public PlayerProfile get(UUID uuid, String knownName) {
        // computeIfAbsent runs load at most once per UUID, even for concurrent callers. A changed
        // name is marked dirty so that it reaches disk.
        PlayerProfile profile = cache.computeIfAbsent(uuid, id -> load(id, knownName));
        if (knownName != null && !knownName.equals(profile.name)) {
            profile.name = knownName;
            markDirty(uuid);
        }
        return profile;
    }

    /** Профиль из кэша или с диска; {@code null}, если файла нет. */
    public PlayerProfile peek(UUID uuid) {
        // Unlike get, this never creates a profile when there is no file. An existing file is
        // loaded and cached through get, with the stored name kept.
        PlayerProfile cached = cache.get(uuid);
        if (cached != null) {
            return cached;
        }
        Path file = fileOf(uuid);
        if (!Files.exists(file)) {
            return null;
        }
        return get(uuid, null);
    }

    public void markDirty(UUID uuid) {
        dirty.put(uuid, Boolean.TRUE);
    }

    public void markDirty(PlayerProfile profile) {
        markDirty(profile.uuid());
    }

    private PlayerProfile load(UUID uuid, String knownName) {
        Path file = fileOf(uuid);
        if (Files.exists(file)) {
            try {
                String json = Files.readString(file, StandardCharsets.UTF_8);
                PlayerProfile profile = GSON.fromJson(json, PlayerProfile.class);
                // Gson returns null for an empty file. That case falls through to a fresh profile
                // without making a backup.
                if (profile != null) {
                    // The UUID always comes from the file name, not from the JSON.
                    profile.uuid = uuid.toString();
                    profile.normalize();
                    return profile;
                }
            } catch (IOException | JsonSyntaxException e) {
                logger.error("Профиль {} повреждён ({}), создаю новый и сохраняю старый рядом",
                        uuid, e.getMessage());
                backupBroken(file);
            }
        }
        // The name falls back to the UUID string. Marking the profile dirty makes saveDirty write
        // it, including after a broken file has been moved aside.
        PlayerProfile fresh = new PlayerProfile(uuid, knownName == null ? uuid.toString() : knownName);
        markDirty(uuid);
        return fresh;
    }

    /** Переименовывает битый файл, чтобы новый профиль его не затёр. */
    private void backupBroken(Path file) {
        try {
            Files.move(file, file.resolveSibling(file.getFileName() + ".broken-" + System.currentTimeMillis()),
                    StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            logger.error("Не удалось отложить битый профиль {}: {}", file, e.getMessage());
        }
    }

    public void save(UUID uuid) {
        PlayerProfile profile = cache.get(uuid);
        if (profile == null) {
            return;
        }
        // This is set before serializing so that the written file carries the save time.
        profile.lastSeen = System.currentTimeMillis();
        Path file = fileOf(uuid);
        // The JSON goes to a .tmp sibling first. With ATOMIC_MOVE the real file is replaced in one
        // step; with the fallback move it is not.
        Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
        try {
            Files.writeString(tmp, GSON.toJson(profile), StandardCharsets.UTF_8);
            try {
                Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException e) {
                Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
            }
            // The dirty mark is cleared only after a successful move. On IOException the profile
            // stays dirty, so saveDirty retries it.
            dirty.remove(uuid);
        } catch (IOException e) {
            logger.error("Не удалось сохранить профиль {}: {}", uuid, e.getMessage());
        }
    }

    public void saveDirty() {
        // копия ключей: save() удаляет записи из dirty
        for (UUID uuid : dirty.keySet().toArray(UUID[]::new)) {
            save(uuid);
        }
    }

    public void saveAll() {
        // This writes every cached profile, dirty or not.
        for (UUID uuid : cache.keySet()) {
            save(uuid);
        }
    }

    public void unload(UUID uuid) {
        // This must run before cache.remove, because save reads the profile from the cache and
        // does nothing once it is gone.
        save(uuid);
        // A failed save leaves the profile dirty: it stays cached, and saveDirty retries it.
        if (dirty.containsKey(uuid)) return;
        cache.remove(uuid);
        dirty.remove(uuid);
    }

    public int cachedCount() {
        return cache.size();
    }

    private Path fileOf(UUID uuid) {
        return directory.resolve(uuid + ".json");
    }
}
