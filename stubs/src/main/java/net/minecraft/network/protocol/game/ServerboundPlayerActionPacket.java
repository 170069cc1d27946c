// Stand-in for Minecraft's ServerboundPlayerActionPacket: a player's action such as swapping the
// items in their hands.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;

public record ServerboundPlayerActionPacket(Action getAction, BlockPos getPos) implements Packet<Object> {

    public enum Action {
        START_DESTROY_BLOCK, ABORT_DESTROY_BLOCK, STOP_DESTROY_BLOCK, DROP_ALL_ITEMS, DROP_ITEM, RELEASE_USE_ITEM,
        SWAP_ITEM_WITH_OFFHAND
    }
}
