// Stand-in for Minecraft's net.minecraft.client.DeltaTracker: the frame's partial tick.
package net.minecraft.client;

public interface DeltaTracker {

    DeltaTracker ONE = ignoreFreeze -> 1.0F;

    float getGameTimeDeltaPartialTick(boolean ignoreFreeze);
}
