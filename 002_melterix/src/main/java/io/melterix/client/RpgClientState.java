/*
 * Keeps the latest server HUD payload in one volatile field; null, set by clear, means draw
 * nothing.
 */
package io.melterix.client;

import io.melterix.net.HudPayload;

public final class RpgClientState {
    private static volatile HudPayload hud;

    private RpgClientState() {}

    public static void set(HudPayload payload) { hud = payload; }

    public static HudPayload hud() { return hud; }

    public static void clear() { hud = null; }
}
