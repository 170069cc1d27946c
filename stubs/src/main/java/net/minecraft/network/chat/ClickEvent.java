// Stand-in for Minecraft's net.minecraft.network.chat.ClickEvent.
package net.minecraft.network.chat;

public interface ClickEvent {

    record RunCommand(String command) implements ClickEvent {
    }
}
