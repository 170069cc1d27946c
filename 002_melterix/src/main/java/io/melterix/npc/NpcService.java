/*
 * Keeps an id-to-placement map for the NPC definitions in Npcs and persists it as pretty-printed
 * JSON in a single file, in insertion order. placeDefaults and placeAt create placements. verify
 * turns them into living entities, records each spawned entity's UUID in its placement, and saves
 * when anything changed. Spawned mobs carry a tag made of TAG_PREFIX plus the NPC id, which
 * interact reads to route a click to the dialogue service. load replaces the whole map, so it
 * belongs before placeDefaults and verify.
 */
package io.melterix.npc;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import io.melterix.MelteRix;
import io.melterix.RpgText;
import io.melterix.dialogue.DialogueService;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Размещение, оживление и фиксация NPC.
 *
 * <p>Каждый NPC — {@link Mob} без ИИ, неуязвимый, беззвучный и не исчезающий сам.
 * Координаты хранятся в файле; раз в {@value #CHECK_INTERVAL_TICKS} тиков
 * {@link #verify(MinecraftServer)} проверяет каждую метку: если существо исчезло
 * или погибло — спавнит заново на сохранённых координатах и при необходимости
 * подгоняет высоту.
 */
public final class NpcService {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * interact strips this prefix to recover the NPC id, so entities already spawned with a
     * different prefix would no longer open dialogues.
     */
    private static final String TAG_PREFIX = "krpgNpc_";
    // раз в 10 секунд
    private static final int CHECK_INTERVAL_TICKS = 200;

    /** Где стоит один NPC. */
    public static final class Placement {
        /**
         * Dimension id as text; levelOf falls back to the overworld when the id fails to parse.
         */
        public String dimension = "minecraft:overworld";
        public double x;
        public double y;
        public double z;
        public float yaw;
        /**
         * UUID of the currently spawned entity as a string; it stays null until verify spawns one,
         * and removeEntity clears it.
         */
        public String entityUuid;
    }

    private final Path file;
    private final DialogueService dialogues;

    /**
     * Iteration order is insertion order, which is also the order written to the JSON file.
     */
    private Map<String, Placement> placements = new LinkedHashMap<>();
    private int tick;

    public NpcService(Path file, DialogueService dialogues) {
        this.file = file;
        this.dialogues = dialogues;
    }

    /**
     * A missing file or a JSON null result leaves the current map in place. Read and parse errors
     * are only logged.
     */
    public void load() {
        if (!Files.exists(file)) return;
        try {
            String json = Files.readString(file, StandardCharsets.UTF_8);
            Map<String, Placement> loaded = GSON.fromJson(json,
                    TypeToken.getParameterized(LinkedHashMap.class, String.class, Placement.class).getType());
            if (loaded != null) placements = loaded;
        } catch (IOException | RuntimeException e) {
            MelteRix.LOGGER.error("Не удалось прочитать {}: {}", file, e.getMessage());
        }
    }

    public void save() {
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, GSON.toJson(placements), StandardCharsets.UTF_8);
        } catch (IOException e) {
            MelteRix.LOGGER.error("Не удалось сохранить {}: {}", file, e.getMessage());
        }
    }

    /**
     * Расставляет NPC, если они ещё не расставлены, — по кругу вокруг точки возрождения,
     * высота берётся по поверхности.
     */
    public void placeDefaults(MinecraftServer server) {
        ServerLevel level = server.overworld();
        BlockPos spawn = level.getLevelData().getRespawnData().pos();

        List<Npcs.NpcDef> defs = Npcs.all();
        // Each NPC gets an equal share of a circle of radius 7.5 around the respawn point, indexed
        // by its position in Npcs.all(), even when earlier NPCs were already placed. With four
        // NPCs, i=1 gives an angle of pi/2, offsets x=round(0)=0 and z=round(7.5)=8, and yaw
        // (90+180)%360 = 270.
        double radius = 7.5;
        for (int i = 0; i < defs.size(); i++) {
            Npcs.NpcDef def = defs.get(i);
            if (placements.containsKey(def.id)) continue; // уже расставлен — не трогаем

            double angle = Math.PI * 2.0 * i / defs.size();
            int x = spawn.getX() + (int) Math.round(Math.cos(angle) * radius);
            int z = spawn.getZ() + (int) Math.round(Math.sin(angle) * radius);
            int y = groundLevel(level, x, z, spawn.getY());

            Placement p = new Placement();
            p.dimension = level.dimension().identifier().toString();
            p.x = x + 0.5;
            p.y = y;
            p.z = z + 0.5;
            p.yaw = (float) ((Math.toDegrees(angle) + 180.0) % 360.0);
            placements.put(def.id, p);
        }
        // Saves even when nothing new was added.
        save();
        MelteRix.LOGGER.info("NPC расставлены вокруг точки возрождения {}", spawn);
    }

    /**
     * Высота поверхности в точке по {@code MOTION_BLOCKING_NO_LEAVES}; если она у дна мира
     * или дальше 48 блоков от запасной — возвращается запасная.
     */
    private int groundLevel(ServerLevel level, int x, int z, int fallback) {
        level.getChunk(BlockPos.containing(x, fallback, z)); // высота считается только на загруженном чанке
        int ground = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        // For example, a fallback of 64 with a ground of 120 differs by 56, which is more than 48,
        // so 64 is used. A ground at or below minY+1 also falls back.
        return ground > level.getMinY() + 1 && Math.abs(ground - fallback) <= 48 ? ground : fallback;
    }

    /** Перемещает одного NPC туда, где стоит игрок. */
    public void placeAt(ServerPlayer player, String npcId) {
        Npcs.NpcDef def = Npcs.get(npcId);
        if (def == null) {
            player.sendSystemMessage(RpgText.t("Неизвестный NPC: " + npcId, RpgText.RED));
            return;
        }
        // Discards the old entity and clears its UUID first, so the verify below finds no living
        // entity and spawns a fresh one at the new spot.
        removeEntity(player.level().getServer(), npcId);

        Placement p = new Placement();
        p.dimension = player.level().dimension().identifier().toString();
        p.x = player.getX();
        p.y = player.getY();
        p.z = player.getZ();
        p.yaw = player.getYRot() + 180f;
        placements.put(npcId, p);
        save();
        verify(player.level().getServer());
        player.sendSystemMessage(RpgText.t("✔ ", RpgText.GREEN)
                .append(RpgText.t(def.name + " размещён здесь.", RpgText.WHITE)));
    }

    /** Убирает одного NPC. */
    public boolean remove(MinecraftServer server, String npcId) {
        // The entity is removed first, while its placement still holds the UUID. The file is saved
        // whether or not the id existed.
        removeEntity(server, npcId);
        boolean removed = placements.remove(npcId) != null;
        save();
        return removed;
    }

    /**
     * Returns the live map, not a copy, so changes made by callers reach the next save.
     */
    public Map<String, Placement> placements() {
        return placements;
    }

    /** Вызывается каждый тик — раз в несколько секунд проверяет, что все NPC живы. */
    public void tick(MinecraftServer server) {
        // Pre-increment means checks run on calls 200, 400 and so on.
        if (++tick % CHECK_INTERVAL_TICKS != 0) return;
        verify(server);
    }

    /**
     * Идемпотентно: живого NPC не трогает, а мёртвого или исчезнувшего спавнит заново.
     */
    public void verify(MinecraftServer server) {
        boolean changed = false;
        // Entries whose id has no definition, or whose dimension the server does not know, are
        // skipped; they stay in the map and are saved unchanged.
        for (Map.Entry<String, Placement> entry : placements.entrySet()) {
            Npcs.NpcDef def = Npcs.get(entry.getKey());
            if (def == null) continue;

            Placement p = entry.getValue();
            ServerLevel level = levelOf(server, p.dimension);
            if (level == null) continue;

            // Сохранённая высота у дна мира — подгоняем её к поверхности.
            if (p.y <= level.getMinY() + 1) {
                int spawnY = level.getLevelData().getRespawnData().pos().getY();
                // Casting to int truncates toward zero, so x = -3.5 reads block column -3.
                p.y = groundLevel(level, (int) p.x, (int) p.z, spawnY);
                changed = true;
            }

            // Уже есть и жив — ничего не делаем.
            if (p.entityUuid != null) {
                Entity existing = findEntity(level, p.entityUuid);
                if (existing != null && existing.isAlive()) continue;
            }

            // Чанк не загружен — спавнить в нём нельзя, попробуем позже.
            if (!level.isLoaded(BlockPos.containing(p.x, p.y, p.z))) continue;

            // A spawn that returns null leaves the old UUID in place, and the spawn is tried again
            // on the next check.
            Entity created = spawn(level, def, p);
            if (created != null) {
                p.entityUuid = created.getUUID().toString();
                changed = true;
            }
        }
        // Saves only when a height was corrected or an entity was spawned.
        if (changed) save();
    }

    private Entity spawn(ServerLevel level, Npcs.NpcDef def, Placement p) {
        Entity created = def.entityType.create(level, EntitySpawnReason.COMMAND);
        // Only Mob instances are placed; anything else is dropped without being added to the
        // world.
        if (!(created instanceof Mob mob)) return null;

        mob.snapTo(p.x, p.y, p.z, p.yaw, 0f);
        mob.setNoAi(true);
        mob.setInvulnerable(true);
        mob.setSilent(true);
        // Persistence stops the mob from despawning on its own, and NoAI leaves it standing at the
        // saved position and yaw.
        mob.setPersistenceRequired();
        mob.setCustomName(RpgText.t(def.name, def.color)
                .append(RpgText.t(" · " + def.title, RpgText.DARK)));
        mob.setCustomNameVisible(true);
        mob.addTag(TAG_PREFIX + def.id);
        level.addFreshEntity(mob);
        return mob;
    }

    private void removeEntity(MinecraftServer server, String npcId) {
        Placement p = placements.get(npcId);
        if (p == null || p.entityUuid == null) return;
        ServerLevel level = levelOf(server, p.dimension);
        if (level == null) return;
        Entity entity = findEntity(level, p.entityUuid);
        if (entity != null) entity.discard();
        // The UUID is cleared even when the entity was not found, so the next verify spawns a new
        // one.
        p.entityUuid = null;
    }

    private Entity findEntity(ServerLevel level, String uuid) {
        try {
            // Looks the UUID up across all levels. A malformed string throws
            // IllegalArgumentException and is treated as not found, which leads verify to respawn
            // the NPC.
            return level.getEntityInAnyDimension(UUID.fromString(uuid));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private ServerLevel levelOf(MinecraftServer server, String dimension) {
        try {
            // A malformed id throws and falls back to the overworld, while a well-formed but
            // unknown dimension returns null instead.
            return server.getLevel(ResourceKey.create(Registries.DIMENSION, Identifier.parse(dimension)));
        } catch (RuntimeException e) {
            return server.overworld();
        }
    }

    /**
     * Игрок щёлкнул по существу. Если это один из наших NPC — открывает диалог.
     * @return true, если щелчок обработан
     */
    public boolean interact(ServerPlayer player, Entity entity) {
        // Checks tags in order and acts on the first one that has the prefix and a known id; tags
        // with unknown ids are passed over.
        for (String tag : entity.entityTags()) {
            if (!tag.startsWith(TAG_PREFIX)) continue;
            String npcId = tag.substring(TAG_PREFIX.length());
            if (Npcs.get(npcId) == null) continue;
            dialogues.open(player, npcId);
            return true;
        }
        return false;
    }

    public static ResourceKey<Level> overworldKey() {
        return Level.OVERWORLD;
    }
}
