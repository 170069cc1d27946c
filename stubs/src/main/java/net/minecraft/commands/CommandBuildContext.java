// Stand-in for Minecraft's net.minecraft.commands.CommandBuildContext (registry access for
// command arguments; no argument here needs it).
package net.minecraft.commands;

public interface CommandBuildContext {
}
