// The stand-in host: plays a dedicated Minecraft server with Fabric (EnvType.SERVER) and its one
// connected client, in one process. Its loader finds every fabric.mod.json on the classpath, runs
// the "main" entrypoints, then the "client" ones, builds the command dispatcher and starts the
// server. Console verbs do what a player or the game would do; each returns what the player sees.
// Mixins are not applied here (Fabric Loader, which applies them, is not rebuilt).
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.brigadier.suggestion.Suggestion;

import eu.pb4.placeholders.api.Placeholders;
import eu.pb4.placeholders.api.ServerPlaceholderContext;
import eu.pb4.sgui.api.ClickType;
import eu.pb4.sgui.api.elements.GuiElementInterface;
import eu.pb4.sgui.api.gui.SimpleGui;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class StandInHost {

    /** GLFW key codes of the keys the console can press. */
    private static final int KEY_R = 82;
    private static final int KEY_G = 71;

    private final Path runDir;
    private final MinecraftServer server;
    private final Set<String> modIds = new HashSet<>();
    private ServerPlayer player;
    private final List<String> shown = new ArrayList<>();
    private int chatSeen;
    private int overlaySeen;
    private int packetsSeen;
    private String barsSeen = "";
    private SimpleGui menuSeen;

    private StandInHost(Path runDir, long seed) {
        this.runDir = runDir;
        this.server = new MinecraftServer(runDir.resolve("world"), seed);
    }

    /** Loads the mods from their fabric.mod.json files and starts the server (no player yet). */
    public static StandInHost start(Path runDir, long seed) throws Exception {
        StandInHost host = new StandInHost(runDir, seed);
        Event.clearAll();
        ServerPlayNetworking.clearReceivers();
        ClientPlayNetworking.clearReceivers();
        ClientPlayNetworking.connect(null);
        KeyMapping.resetAll();
        HudElementRegistry.clear();
        Minecraft.getInstance().player = null;
        List<JsonObject> mods = host.findMods();
        FabricLoader.getInstance().setUp(EnvType.SERVER, runDir, host.modIds);
        for (JsonObject mod : mods) {
            for (String entry : entrypoints(mod, "main")) {
                ((ModInitializer) newInstance(entry)).onInitialize();
            }
        }
        // On a dedicated server, the real loader runs the "main" entrypoints, then the "server"
        // ones, and never the "client" ones; here the "client" ones run and the "server" ones
        // never do.
        for (JsonObject mod : mods) {
            for (String entry : entrypoints(mod, "client")) {
                ((ClientModInitializer) newInstance(entry)).onInitializeClient();
            }
        }
        // The command build context is null here; the game always passes one.
        CommandRegistrationCallback.EVENT.invoker().register(host.server.getCommands().getDispatcher(), null,
                Commands.CommandSelection.DEDICATED);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(host.server);
        return host;
    }

    private List<JsonObject> findMods() throws Exception {
        List<JsonObject> mods = new ArrayList<>();
        Enumeration<URL> files = StandInHost.class.getClassLoader().getResources("fabric.mod.json");
        while (files.hasMoreElements()) {
            try (Reader reader = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                JsonObject mod = JsonParser.parseReader(reader).getAsJsonObject();
                // Only ids from fabric.mod.json files are listed; the real loader also knows
                // built-in mods such as minecraft, java and fabricloader.
                modIds.add(mod.get("id").getAsString());
                mods.add(mod);
            }
        }
        return mods;
    }

    private static List<String> entrypoints(JsonObject mod, String kind) {
        List<String> classes = new ArrayList<>();
        if (mod.has("entrypoints") && mod.getAsJsonObject("entrypoints").has(kind)) {
            for (JsonElement entry : mod.getAsJsonObject("entrypoints").getAsJsonArray(kind)) {
                classes.add(entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString());
            }
        }
        return classes;
    }

    /**
     * Only a class name with a no-argument constructor works here: the "adapter" key is ignored,
     * and a "Class::member" value, which Fabric's default adapter accepts, fails in Class.forName.
     */
    private static Object newInstance(String className) throws Exception {
        return Class.forName(className).getDeclaredConstructor().newInstance();
    }

    public MinecraftServer server() {
        return server;
    }

    public ServerPlayer player() {
        return player;
    }

    public Set<String> modIds() {
        return modIds;
    }

    public Path runDir() {
        return runDir;
    }

    /** A player connects: placed at the world spawn, then the join event fires. */
    public ServerPlayer join(String name) {
        ServerLevel level = server.overworld();
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        player = new ServerPlayer(server, level, new GameProfile(id, name));
        BlockPos spawn = level.getLevelData().getRespawnData().pos();
        player.setPos(spawn.getX() + 0.5, level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, spawn.getX(), spawn.getZ()),
                spawn.getZ() + 0.5);
        ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(player);
        server.getPlayerList().getPlayers().add(player);
        level.addPlayer(player);
        ClientPlayNetworking.connect(player);
        Minecraft.getInstance().player = new LocalPlayer(id, name);
        chatSeen = 0;
        overlaySeen = 0;
        packetsSeen = 0;
        // The packet sender given to JOIN drops every payload; the game's sender delivers them to
        // the client.
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(connection, payload -> { }, server);
        return player;
    }

    /** The player disconnects: the server's and the client's disconnect events fire. */
    public void leave() {
        if (player == null) {
            return;
        }
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.connection, server);
        // A new ClientPacketListener is made for the client disconnect event; the game passes the
        // one the client played with.
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(new ClientPacketListener(), Minecraft.getInstance());
        SimpleGui open = SimpleGui.openFor(player);
        if (open != null) {
            open.close();
        }
        server.getPlayerList().getPlayers().remove(player);
        player.level().removeEntity(player);
        ClientPlayNetworking.connect(null);
        Minecraft.getInstance().player = null;
        player = null;
    }

    /** Stops the server: players leave, then SERVER_STOPPING fires (the mods save). */
    public void stop() {
        // The player leaves before SERVER_STOPPING fires, while the game fires it with players
        // still connected; SERVER_STOPPED never fires here.
        leave();
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
    }

    /** Server ticks, each followed by a client tick. */
    public void tick(int count) {
        for (int i = 0; i < count; i++) {
            server.tickServer();
            // Only END_CLIENT_TICK fires here; the game also fires START_CLIENT_TICK before each
            // client tick.
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(Minecraft.getInstance());
        }
    }

    public Entity entity(int id) {
        for (ServerLevel level : server.getAllLevels()) {
            for (Entity entity : level.getAllEntities()) {
                if (entity.getId() == id) {
                    return entity;
                }
            }
        }
        throw new IllegalArgumentException("no entity " + id);
    }

    /** Creates an entity of the type at the place and adds it to the player's level. */
    public Entity spawn(String type, Vec3 pos) {
        EntityType<?> entityType = BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.parse(type));
        Entity entity = entityType == null ? null : entityType.create(player.level(), EntitySpawnReason.COMMAND);
        if (entity == null) {
            throw new IllegalArgumentException("cannot spawn " + type);
        }
        entity.snapTo(pos.x, pos.y, pos.z, 0, 0);
        player.level().addFreshEntity(entity);
        return entity;
    }

    /** The player hits the entity in melee for the amount. */
    public boolean hit(Entity target, float amount) {
        return target.hurtServer(player.level(), player.damageSources().playerAttack(player), amount);
    }

    /**
     * Runs one console line and returns what the player saw because of it. Lines starting with
     * "/" are commands typed by the player.
     */
    public List<String> run(String line) {
        String[] words = line.trim().split("\\s+");
        String verb = words[0].toLowerCase(Locale.ROOT);
        try {
            if (line.startsWith("/")) {
                server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line.trim());
            } else {
                runVerb(verb, words, line);
            }
        } catch (RuntimeException e) {
            shown.add("[error] " + e.getMessage());
        }
        collect();
        List<String> out = new ArrayList<>(shown);
        shown.clear();
        return out;
    }

    private void runVerb(String verb, String[] w, String line) {
        switch (verb) {
            case "op" -> server.getPlayerList().op(player.getGameProfile());
            case "entities" -> {
                for (Entity e : player.level().getAllEntities()) {
                    String health = e instanceof LivingEntity living ? String.format(Locale.ROOT, " %.1f/%.1f",
                            living.getHealth(), living.getMaxHealth()) : "";
                    shown.add(String.format(Locale.ROOT, "#%d %s \"%s\"%s at %s", e.getId(), EntityType.getKey(e.getType()),
                            e.getName().getString(), health, e.position()));
                }
            }
            case "spawn" -> {
                Vec3 pos = w.length >= 5 ? new Vec3(d(w[2]), d(w[3]), d(w[4])) : player.position().add(player.getLookAngle().scale(2));
                Entity e = spawn(w[1], pos);
                shown.add("spawned #" + e.getId() + " " + e.getName().getString());
            }
            case "hit" -> shown.add(hit(entity(i(w[1])), (float) d(w[2])) ? "hit" : "no damage");
            case "kill" -> {
                Entity target = entity(i(w[1]));
                float health = target instanceof LivingEntity living ? living.getHealth() : 1;
                shown.add(hit(target, health + 1000) ? "killed" : "no damage");
            }
            case "use" -> {
                Entity target = entity(i(w[1]));
                // Only the callback runs: a PASS result leads to nothing more here, while the game
                // then goes on to the entity's own interaction.
                InteractionResult result = UseEntityCallback.EVENT.invoker().interact(player, player.level(),
                        InteractionHand.MAIN_HAND, target, new EntityHitResult(target));
                shown.add("use: " + result);
            }
            case "break" -> {
                Block block = BuiltInRegistries.BLOCK.getValue(Identifier.parse(w[1]));
                BlockPos pos = BlockPos.containing(player.position().add(player.getLookAngle())).below();
                BlockState state = block.defaultBlockState();
                // Unlike the game, PlayerBlockBreakEvents.BEFORE never fires, and AFTER is given
                // the named block's default state and a null block entity instead of what stood at
                // pos.
                player.level().setBlockAndUpdate(pos, net.minecraft.world.level.block.Blocks.AIR.defaultBlockState());
                PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(player.level(), player, pos, state, null);
            }
            case "give" -> {
                Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(w[1]));
                player.addItem(new ItemStack(item, w.length > 2 ? i(w[2]) : 1));
            }
            case "tp" -> player.teleportTo(d(w[1]), d(w[2]), d(w[3]));
            case "look" -> {
                player.setYRot((float) d(w[1]));
                player.setXRot((float) d(w[2]));
            }
            case "sneak" -> player.setShiftKeyDown(!player.isShiftKeyDown());
            case "click" -> {
                SimpleGui gui = SimpleGui.openFor(player);
                if (gui == null || !gui.click(i(w[1]), w.length > 2 && w[2].equals("right") ? ClickType.MOUSE_RIGHT : ClickType.MOUSE_LEFT)) {
                    shown.add("nothing to click");
                }
                menuSeen = null;
            }
            case "close" -> {
                SimpleGui gui = SimpleGui.openFor(player);
                if (gui != null) {
                    gui.close();
                }
            }
            case "key" -> {
                KeyMapping.click(InputConstants.Type.KEYSYM.getOrCreate(w[1].equalsIgnoreCase("G") ? KEY_G : KEY_R));
                ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(Minecraft.getInstance());
            }
            case "tick" -> tick(w.length > 1 ? i(w[1]) : 1);
            case "hud" -> {
                GuiGraphics graphics = new GuiGraphics();
                HudElementRegistry.renderAll(graphics, DeltaTracker.ONE);
                graphics.drawn().forEach(text -> shown.add("[hud] " + text));
            }
            case "die" -> player.hurtServer(player.level(), player.damageSources().generic(), Float.MAX_VALUE);
            case "respawn" -> respawn();
            case "bed" -> player.setRespawnPosition(new ServerPlayer.RespawnConfig(new net.minecraft.world.level.storage.LevelData.RespawnData(player.level().dimension(), w.length >= 4 ? new BlockPos(i(w[1]), i(w[2]), i(w[3])) : player.blockPosition(), 0, 0), false), false);
            case "village" -> {
                BlockPos pos = new BlockPos(w.length >= 3 ? i(w[1]) : 240, net.minecraft.world.level.Level.GROUND_Y, w.length >= 3 ? i(w[2]) : -180);
                server.overworld().placeStructure(net.minecraft.tags.StructureTags.VILLAGE, pos);
                shown.add("village at " + pos);
            }
            case "leave" -> leave();
            case "join" -> join(w.length > 1 ? w[1] : "Steve");
            case "placeholder" -> shown.add(Placeholders.parseText(String.join(" ", java.util.Arrays.copyOfRange(w, 1, w.length)),
                    ServerPlaceholderContext.of(player)));
            case "suggest" -> {
                String partial = line.replaceFirst("^\\s*suggest\\s+/?", "");
                var dispatcher = server.getCommands().getDispatcher();
                List<String> options = new ArrayList<>();
                for (Suggestion s : dispatcher.getCompletionSuggestions(dispatcher.parse(partial, player.createCommandSourceStack())).join().getList()) {
                    options.add(s.getText());
                }
                shown.add("suggestions: " + String.join(", ", options));
            }
            default -> shown.add("unknown verb: " + verb);
        }
    }

    /** The player respawns after a death at their respawn point, else the world spawn; AFTER_RESPAWN fires. */
    public void respawn() {
        ServerPlayer.RespawnConfig own = player.getRespawnConfig();
        ServerLevel level = own == null ? server.overworld() : server.getLevel(own.respawnData().dimension());
        BlockPos spawn = (own == null ? level.getLevelData().getRespawnData() : own.respawnData()).pos();
        player.respawnAt(level, new Vec3(spawn.getX() + 0.5,
                level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, spawn.getX(), spawn.getZ()), spawn.getZ() + 0.5));
        // The game passes the old and the new ServerPlayer, since respawning makes a new one; here
        // both arguments are the same object.
        ServerPlayerEvents.AFTER_RESPAWN.invoker().afterRespawn(player, player, false);
    }

    /** Adds what the player was shown since the last look: chat, action bar, titles, bars, menu. */
    private void collect() {
        if (player == null) {
            return;
        }
        List<Component> chat = player.chatLines();
        for (; chatSeen < chat.size(); chatSeen++) {
            shown.add("[chat] " + render(chat.get(chatSeen)));
        }
        List<Component> overlay = player.overlayLines();
        for (; overlaySeen < overlay.size(); overlaySeen++) {
            shown.add("[bar] " + overlay.get(overlaySeen).getString());
        }
        List<Packet<?>> packets = player.connection.sentPackets();
        for (; packetsSeen < packets.size(); packetsSeen++) {
            if (packets.get(packetsSeen) instanceof ClientboundSetTitleTextPacket title) {
                shown.add("[title] " + title.text().getString());
            } else if (packets.get(packetsSeen) instanceof ClientboundSetSubtitleTextPacket subtitle) {
                shown.add("[subtitle] " + subtitle.text().getString());
            }
        }
        StringBuilder bars = new StringBuilder();
        for (ServerBossEvent bar : player.bossBars()) {
            bars.append(String.format(Locale.ROOT, "[boss] %s %d%%%n", bar.getName().getString(), Math.round(bar.getProgress() * 100)));
        }
        if (!bars.toString().equals(barsSeen)) {
            barsSeen = bars.toString();
            if (!barsSeen.isEmpty()) {
                shown.add(barsSeen.strip());
            }
        }
        SimpleGui menu = SimpleGui.openFor(player);
        if (menu != menuSeen) {
            menuSeen = menu;
            if (menu != null) {
                shown.add("[menu] " + menu.getTitle().getString());
                for (int slot = 0; slot < menu.getSize(); slot++) {
                    GuiElementInterface element = menu.getSlot(slot);
                    Component name = element == null ? null : element.getItemStack().get(DataComponents.CUSTOM_NAME);
                    if (name == null || name.getString().isBlank()) {
                        continue;
                    }
                    StringBuilder entry = new StringBuilder("  " + slot + ": " + name.getString());
                    ItemLore lore = element.getItemStack().get(DataComponents.LORE);
                    if (lore != null) {
                        for (Component lineOfLore : lore.lines()) {
                            if (!lineOfLore.getString().isBlank()) {
                                entry.append(" | ").append(lineOfLore.getString());
                            }
                        }
                    }
                    shown.add(entry.toString());
                }
            }
        }
    }

    /** The text, then the commands its clickable parts run. */
    private static String render(Component component) {
        List<String> commands = new ArrayList<>();
        clickCommands(component, commands);
        return component.getString() + (commands.isEmpty() ? "" : "  → " + String.join("  ", commands));
    }

    private static void clickCommands(Component component, List<String> commands) {
        if (component.getStyle().getClickEvent() instanceof ClickEvent.RunCommand run) {
            commands.add(run.command());
        }
        component.getSiblings().forEach(sibling -> clickCommands(sibling, commands));
    }

    private static double d(String word) {
        return Double.parseDouble(word);
    }

    private static int i(String word) {
        return Integer.parseInt(word);
    }

    /** The console: `java standin.StandInHost [run folder] [player name]`, one verb a line. */
    public static void main(String[] args) throws Exception {
        StandInHost host = start(Path.of(args.length > 0 ? args[0] : "run"), 42L);
        host.join(args.length > 1 ? args[1] : "Steve");
        host.collect();
        host.shown.forEach(System.out::println);
        host.shown.clear();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        System.out.print("> ");
        System.out.flush();
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (line.isBlank()) {
                System.out.print("> ");
                System.out.flush();
                continue;
            }
            if (line.trim().equals("stop")) {
                break;
            }
            host.run(line).forEach(System.out::println);
            System.out.print("> ");
            System.out.flush();
        }
        host.stop();
        System.out.println("stopped");
    }
}
