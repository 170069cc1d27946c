// Stand-in for Minecraft's net.minecraft.world.InteractionResult.
package net.minecraft.world;

public interface InteractionResult {

    InteractionResult PASS = new Simple("PASS");
    InteractionResult FAIL = new Simple("FAIL");
    InteractionResult SUCCESS = new Simple("SUCCESS");
    InteractionResult SUCCESS_SERVER = new Simple("SUCCESS_SERVER");

    /**
     * The game uses separate Success, Fail and Pass types instead of one record.
     */
    record Simple(String name) implements InteractionResult {
    }
}
