/*
 * Sets up the mod's client side: two key bindings whose presses go to the server as singleton
 * packets, a receiver that keeps each HUD payload from the server in RpgClientState, and a HUD
 * element that draws that payload as coloured text lines. RpgClientState is the only state shared
 * by the receiver, the disconnect handler that clears it and the renderer that reads it. The tick
 * handler reads the key mappings that onInitializeClient creates.
 */
package io.melterix.client;

import com.mojang.blaze3d.platform.InputConstants;

import io.melterix.RpgText;
import io.melterix.net.CastC2S;
import io.melterix.net.CycleSlotC2S;
import io.melterix.net.HudPayload;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.Identifier;

import org.lwjgl.glfw.GLFW;

/** Client side: keybinds, HUD sync, input packets. */
public class MelteRixClient implements ClientModInitializer {

    /** Single category for all mod binds. */
    public static final KeyMapping.Category CATEGORY = KeyMapping.Category.register(
            Identifier.fromNamespaceAndPath("melterix", "main"));

    public static KeyMapping castKey;
    public static KeyMapping cycleKey;

    @Override
    public void onInitializeClient() {
        castKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.melterix.cast", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_R, CATEGORY));
        cycleKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.melterix.cycle", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_G, CATEGORY));

        // execute hands the store to the client's main thread, and each payload replaces the
        // previous one whole.
        ClientPlayNetworking.registerGlobalReceiver(HudPayload.TYPE,
                (payload, ctx) -> ctx.client().execute(() -> RpgClientState.set(payload)));
        // Clearing on disconnect makes drawHud return early until a server sends a new payload, so
        // the last session's values do not stay on screen.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> RpgClientState.clear());

        HudElementRegistry.addLast(Identifier.fromNamespaceAndPath("melterix", "hud"), (graphics, tick) -> drawHud(graphics));

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Returning before the loops means no cast or cycle packet is sent while there is no
            // player or a screen is open.
            if (client.player == null || client.gui.screen() != null) return;
            // The loop drains every click queued since the last tick and sends one packet per
            // press; canSend skips the send when the server does not accept that payload type.
            while (castKey.consumeClick()) {
                if (ClientPlayNetworking.canSend(CastC2S.TYPE)) ClientPlayNetworking.send(CastC2S.INSTANCE);
            }
            while (cycleKey.consumeClick()) {
                if (ClientPlayNetworking.canSend(CycleSlotC2S.TYPE)) ClientPlayNetworking.send(CycleSlotC2S.INSTANCE);
            }
        });
    }

    /** Уровень, мана, характеристики, слоты, квест и осколки — пока есть данные с сервера. */
    private static void drawHud(GuiGraphics graphics) {
        HudPayload hud = RpgClientState.hud();
        if (hud == null) return;
        Font font = Minecraft.getInstance().font;
        StringBuilder slots = new StringBuilder();
        for (int i = 0; i < hud.slots().size(); i++) {
            // Empty slot names show as a dash, and slots are numbered from one, so selected index
            // 0 puts the marker before "1".
            String title = hud.slots().get(i).isEmpty() ? "—" : hud.slots().get(i);
            slots.append(i == hud.selected() ? "▶" : " ").append(i + 1).append(' ').append(title).append("  ");
        }
        if (hud.cooldownSec() > 0) slots.append("⌛ ").append(hud.cooldownSec()).append(" с");
        String[] lines = {
                "Ур. " + hud.level() + " · " + hud.classTitle() + "  опыт " + hud.xp() + "/" + hud.xpNeed()
                        + (hud.unspent() > 0 ? "  очки: " + hud.unspent() : ""),
                "Мана " + hud.mana() + "/" + hud.maxMana(),
                "СИЛ " + hud.str() + "  ЛОВ " + hud.dex() + "  ИНТ " + hud.intel() + "  СТО " + hud.con()
                        + "  ДУХ " + hud.spi(),
                slots.toString().stripTrailing(),
                hud.quest(),
                "Осколки: " + hud.shards()};
        // colors is indexed by the same i as lines, so its six entries must follow line order;
        // OR-ing 0xFF000000 makes each RGB value fully opaque.
        int[] colors = {hud.classColor(), RpgText.MANA, RpgText.GRAY, RpgText.ICE, RpgText.GOLD, RpgText.PURPLE};
        int y = 4;
        for (int i = 0; i < lines.length; i++) {
            // Blank lines, such as an empty quest, are skipped without moving y, so the lines
            // below them shift up.
            if (lines[i].isBlank()) continue;
            graphics.drawString(font, lines[i], 4, y, 0xFF000000 | colors[i]);
            y += font.lineHeight + 1;
        }
    }
}
