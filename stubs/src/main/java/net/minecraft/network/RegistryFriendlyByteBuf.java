// Stand-in for Minecraft's net.minecraft.network.RegistryFriendlyByteBuf (registry access is not
// needed by any codec here).
package net.minecraft.network;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
}
