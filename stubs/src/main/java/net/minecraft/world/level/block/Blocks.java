// Stand-in for Minecraft's net.minecraft.world.level.block.Blocks: the blocks the mods and the
// stand-in host use.
package net.minecraft.world.level.block;

/**
 * Holds only fourteen blocks, each made from its name alone, whereas the game's Blocks registers
 * every vanilla block with its properties.
 */
public final class Blocks {

    private Blocks() {
    }

    public static final Block AIR = new Block("air");
    public static final Block STONE = new Block("stone");
    public static final Block DIRT = new Block("dirt");
    public static final Block GRASS_BLOCK = new Block("grass_block");
    public static final Block BEDROCK = new Block("bedrock");
    public static final Block BONE_BLOCK = new Block("bone_block");
    public static final Block COAL_ORE = new Block("coal_ore");
    public static final Block IRON_ORE = new Block("iron_ore");
    public static final Block DIAMOND_ORE = new Block("diamond_ore");
    public static final Block DEEPSLATE_DIAMOND_ORE = new Block("deepslate_diamond_ore");
    public static final Block ANCIENT_DEBRIS = new Block("ancient_debris");
    public static final Block WHEAT = new Block("wheat");
    public static final Block COBBLESTONE = new Block("cobblestone");
    public static final Block OAK_PLANKS = new Block("oak_planks");
}
