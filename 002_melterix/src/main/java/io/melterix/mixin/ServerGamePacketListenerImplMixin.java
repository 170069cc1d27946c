/*
 * Checks each player action packet on the server: when it asks to swap items with the offhand and
 * CastHook.onSwapHands returns true, the rest of handlePlayerAction is cancelled, so the items
 * stay where they are.
 */
package io.melterix.mixin;

import io.melterix.ability.CastHook;

import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Присед + смена рук (F) кастует выбранную способность вместо смены предметов. */
@Mixin(ServerGamePacketListenerImpl.class)
public abstract class ServerGamePacketListenerImplMixin {

    /**
     * The listener's own player, the one whose connection sent the packet.
     */
    @Shadow
    public ServerPlayer player;

    /**
     * Injecting after ensureRunningOnSameThread means the check runs on the server thread, where
     * game state may be changed; a packet still on the network thread is handed over before this
     * point.
     */
    @Inject(method = "handlePlayerAction", at = @At(value = "INVOKE", shift = At.Shift.AFTER,
            target = "Lnet/minecraft/network/protocol/PacketUtils;ensureRunningOnSameThread(Lnet/minecraft/network/protocol/Packet;Lnet/minecraft/network/PacketListener;Lnet/minecraft/server/level/ServerLevel;)V"),
            cancellable = true)
    private void melterix$castOnSwapHands(ServerboundPlayerActionPacket packet, CallbackInfo ci) {
        if (packet.getAction() == ServerboundPlayerActionPacket.Action.SWAP_ITEM_WITH_OFFHAND
                && CastHook.onSwapHands(player)) {
            ci.cancel();
        }
    }
}
