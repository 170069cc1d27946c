// Stand-in for Minecraft's ServerGamePacketListenerImpl: one player's connection on the server.
// Packets sent to the player are kept in order for the stand-in host to read.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public class ServerGamePacketListenerImpl {

    public final ServerPlayer player;
    private final List<Packet<?>> sent = new ArrayList<>();

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
        player.connection = this;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public void send(Packet<?> packet) {
        sent.add(packet);
    }

    /** The player's action; swapping hands exchanges the main-hand and off-hand items. */
    public void handlePlayerAction(ServerboundPlayerActionPacket packet) {
        if (packet.getAction() == ServerboundPlayerActionPacket.Action.SWAP_ITEM_WITH_OFFHAND) {
            ItemStack offhand = player.getItemBySlot(EquipmentSlot.OFFHAND);
            player.setItemSlot(EquipmentSlot.OFFHAND, player.getMainHandItem());
            player.setItemSlot(EquipmentSlot.MAINHAND, offhand);
        }
    }

    public List<Packet<?>> sentPackets() {
        return sent;
    }
}
