// Stand-in for Minecraft's net.minecraft.world.item.Items: the items the mods and the stand-in host
// use, with their vanilla stack sizes.
package net.minecraft.world.item;

import java.util.EnumMap;
import java.util.Map;

public final class Items {

    private Items() {
    }

    public static final Item AMETHYST_SHARD = new Item("amethyst_shard", 64);
    public static final Item ANVIL = new Item("anvil", 64);
    public static final Item ARROW = new Item("arrow", 64);
    public static final Item BARRIER = new Item("barrier", 64);
    public static final Item BEACON = new Item("beacon", 64);
    public static final Item BLAZE_POWDER = new Item("blaze_powder", 64);
    public static final Item BLAZE_ROD = new Item("blaze_rod", 64);
    public static final Item BLUE_ICE = new Item("blue_ice", 64);
    public static final Item BONE = new Item("bone", 64);
    public static final Item BONE_BLOCK = new Item("bone_block", 64);
    public static final Item BONE_MEAL = new Item("bone_meal", 64);
    public static final Item BOOK = new Item("book", 64);
    public static final Item BOW = new Item("bow", 1);
    public static final Item CHAINMAIL_BOOTS = new Item("chainmail_boots", 1);
    public static final Item CHAINMAIL_CHESTPLATE = new Item("chainmail_chestplate", 1);
    public static final Item CHAINMAIL_HELMET = new Item("chainmail_helmet", 1);
    public static final Item CHAINMAIL_LEGGINGS = new Item("chainmail_leggings", 1);
    public static final Item COBBLESTONE = new Item("cobblestone", 64);
    /**
     * Compasses stack to 64 in the game; this stub gives them 1.
     */
    public static final Item COMPASS = new Item("compass", 1);
    public static final Item COOKED_BEEF = new Item("cooked_beef", 64);
    public static final Item CROSSBOW = new Item("crossbow", 1);
    public static final Item DIAMOND = new Item("diamond", 64);
    public static final Item DIAMOND_AXE = new Item("diamond_axe", 1);
    public static final Item DIAMOND_BOOTS = new Item("diamond_boots", 1);
    public static final Item DIAMOND_CHESTPLATE = new Item("diamond_chestplate", 1);
    public static final Item DIAMOND_HELMET = new Item("diamond_helmet", 1);
    public static final Item DIAMOND_LEGGINGS = new Item("diamond_leggings", 1);
    public static final Item DIAMOND_SWORD = new Item("diamond_sword", 1);
    public static final Item DIRT = new Item("dirt", 64);
    public static final Item ECHO_SHARD = new Item("echo_shard", 64);
    public static final Item EMERALD = new Item("emerald", 64);
    public static final Item ENCHANTED_BOOK = new Item("enchanted_book", 1);
    public static final Item ENCHANTED_GOLDEN_APPLE = new Item("enchanted_golden_apple", 64);
    /**
     * Eyes of ender stack to 64 in the game; this stub gives 16, the ender pearl's size.
     */
    public static final Item ENDER_EYE = new Item("ender_eye", 16);
    public static final Item ENDER_PEARL = new Item("ender_pearl", 16);
    public static final Item END_ROD = new Item("end_rod", 64);
    public static final Item EXPERIENCE_BOTTLE = new Item("experience_bottle", 64);
    public static final Item FEATHER = new Item("feather", 64);
    public static final Item FIRE_CHARGE = new Item("fire_charge", 64);
    public static final Item GHAST_TEAR = new Item("ghast_tear", 64);
    public static final Item GOAT_HORN = new Item("goat_horn", 1);
    public static final Item GOLDEN_APPLE = new Item("golden_apple", 64);
    public static final Item GOLDEN_SWORD = new Item("golden_sword", 1);
    public static final Item IRON_AXE = new Item("iron_axe", 1);
    public static final Item IRON_BOOTS = new Item("iron_boots", 1);
    public static final Item IRON_CHESTPLATE = new Item("iron_chestplate", 1);
    public static final Item IRON_HELMET = new Item("iron_helmet", 1);
    public static final Item IRON_INGOT = new Item("iron_ingot", 64);
    public static final Item IRON_LEGGINGS = new Item("iron_leggings", 1);
    public static final Item IRON_SWORD = new Item("iron_sword", 1);
    public static final Item ITEM_FRAME = new Item("item_frame", 64);
    public static final Item LEATHER_BOOTS = new Item("leather_boots", 1);
    public static final Item LEATHER_CHESTPLATE = new Item("leather_chestplate", 1);
    public static final Item LEATHER_HELMET = new Item("leather_helmet", 1);
    public static final Item LEATHER_LEGGINGS = new Item("leather_leggings", 1);
    public static final Item MACE = new Item("mace", 1);
    public static final Item MAGMA_BLOCK = new Item("magma_block", 64);
    public static final Item NETHERITE_AXE = new Item("netherite_axe", 1);
    public static final Item NETHERITE_BOOTS = new Item("netherite_boots", 1);
    public static final Item NETHERITE_CHESTPLATE = new Item("netherite_chestplate", 1);
    public static final Item NETHERITE_HELMET = new Item("netherite_helmet", 1);
    public static final Item NETHERITE_LEGGINGS = new Item("netherite_leggings", 1);
    public static final Item NETHERITE_SWORD = new Item("netherite_sword", 1);
    public static final Item NETHER_STAR = new Item("nether_star", 64);
    public static final Item OAK_PLANKS = new Item("oak_planks", 64);
    public static final Item PAPER = new Item("paper", 64);
    public static final Item PHANTOM_MEMBRANE = new Item("phantom_membrane", 64);
    public static final Item PLAYER_HEAD = new Item("player_head", 64);
    public static final Item ROTTEN_FLESH = new Item("rotten_flesh", 64);
    public static final Item SHIELD = new Item("shield", 1);
    public static final Item SKELETON_SKULL = new Item("skeleton_skull", 64);
    public static final Item SOUL_LANTERN = new Item("soul_lantern", 64);
    public static final Item SPECTRAL_ARROW = new Item("spectral_arrow", 64);
    public static final Item SPIDER_EYE = new Item("spider_eye", 64);
    public static final Item SPYGLASS = new Item("spyglass", 1);
    public static final Item STONE_AXE = new Item("stone_axe", 1);
    public static final Item STONE_SWORD = new Item("stone_sword", 1);
    public static final Item STRING = new Item("string", 64);
    public static final Item TARGET = new Item("target", 64);
    public static final Item TNT = new Item("tnt", 64);
    public static final Item TOTEM_OF_UNDYING = new Item("totem_of_undying", 1);
    public static final Item TRIDENT = new Item("trident", 1);
    public static final Item WITHER_ROSE = new Item("wither_rose", 64);
    public static final Item WITHER_SKELETON_SKULL = new Item("wither_skeleton_skull", 64);
    public static final Item WOODEN_SWORD = new Item("wooden_sword", 1);
    public static final Item WRITABLE_BOOK = new Item("writable_book", 1);

    /** The coloured variants of one item, one for each dye colour. */
    public static final ColorSet DYE = new ColorSet("dye", 64);
    public static final ColorSet STAINED_GLASS_PANE = new ColorSet("stained_glass_pane", 64);

    /**
     * The game has no such grouping: each coloured item is its own Items field, such as WHITE_DYE.
     */
    public static final class ColorSet {

        private final Map<DyeColor, Item> items = new EnumMap<>(DyeColor.class);

        ColorSet(String suffix, int maxStackSize) {
            for (DyeColor color : DyeColor.values()) {
                items.put(color, new Item(color.getName() + "_" + suffix, maxStackSize));
            }
        }

        public Item pick(DyeColor color) {
            return items.get(color);
        }
    }
}
