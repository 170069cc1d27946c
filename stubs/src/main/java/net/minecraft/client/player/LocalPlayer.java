// Stand-in for Minecraft's net.minecraft.client.player.LocalPlayer: the client's own player.
package net.minecraft.client.player;

import java.util.UUID;

public record LocalPlayer(UUID uuid, String name) {
}
