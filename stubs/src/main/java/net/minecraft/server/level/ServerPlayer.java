// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer: a connected player on the
// server. What the player is shown (chat and action-bar lines) is kept in order for the stand-in
// host to print and for tests to read.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.Vec3;

public class ServerPlayer extends Player {

    public ServerGamePacketListenerImpl connection;
    public final MinecraftServer server;
    private final List<Component> chat = new ArrayList<>();
    private final List<Component> overlay = new ArrayList<>();
    private final Set<ServerBossEvent> bossBars = new LinkedHashSet<>();
    private RespawnConfig respawnConfig;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    public void sendSystemMessage(Component message) {
        chat.add(message);
    }

    /** A line above the hotbar (the action bar). */
    public void sendOverlayMessage(Component message) {
        overlay.add(message);
    }

    public List<Component> chatLines() {
        return chat;
    }

    public List<Component> overlayLines() {
        return overlay;
    }

    /** The boss bars this player sees. */
    public Set<ServerBossEvent> bossBars() {
        return bossBars;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, this);
    }

    /** Turns the player to look from the anchor at the point. */
    public void lookAt(EntityAnchorArgument.Anchor anchor, Vec3 target) {
        Vec3 from = anchor == EntityAnchorArgument.Anchor.EYES ? getEyePosition() : position();
        Vec3 d = target.subtract(from);
        double horizontal = Math.sqrt(d.x * d.x + d.z * d.z);
        setXRot((float) -Math.toDegrees(Math.atan2(d.y, horizontal)));
        setYRot((float) Math.toDegrees(Math.atan2(d.z, d.x)) - 90.0F);
    }

    /** The player's own respawn point (a bed or a respawn anchor), or null for the world spawn. */
    public RespawnConfig getRespawnConfig() {
        return respawnConfig;
    }

    public void setRespawnPosition(RespawnConfig respawnConfig, boolean showMessage) {
        this.respawnConfig = respawnConfig;
    }

    /** Where the player respawns; forced when it needs no bed there. */
    public record RespawnConfig(LevelData.RespawnData respawnData, boolean forced) {
    }

    /** The host's respawn: the same player, alive again at the given place. */
    public void respawnAt(ServerLevel level, Vec3 pos) {
        setLevel(level);
        revive();
        setPos(pos);
    }
}
