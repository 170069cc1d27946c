/*
 * Stores and reads an item's RPG data in one nested compound inside the stack's custom-data
 * component, next to any other custom data it holds. Every writer goes through mutate, and every
 * reader goes through root, which reads a copy. When the compound is missing, readers return a
 * default: COMMON, 0, false, null or an empty list. Writers only add or overwrite keys, so the
 * tagging calls can be made in any order and their results combine.
 */
package io.melterix.loot;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/**
 * Helpers for reading and writing RPG data on an ItemStack.
 *
 * <p>All KOLOS RPG data is stored in a single CustomData compound under the
 * key {@value #ROOT}, with entries like {@code rarity}, {@code ilvl},
 * {@code affixes}, {@code unique}, {@code quest}, {@code soulbound}.</p>
 */
public final class RpgItems {

    public static final String ROOT = "melterix";

    /**
     * These key names are part of the saved item data, so renaming one makes existing stacks read
     * back the default for that entry.
     */
    private static final String KEY_RARITY = "rarity";
    private static final String KEY_LEVEL = "ilvl";
    private static final String KEY_AFFIXES = "affixes";
    private static final String KEY_UNIQUE = "unique";
    private static final String KEY_QUEST = "quest";
    private static final String KEY_SOULBOUND = "soulbound";

    private RpgItems() {}

    /**
     * A copy: edits to it never reach the stack. Null when there is no custom data or no
     * "melterix" compound.
     */
    private static CompoundTag root(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) return null;
        return data.copyTag().getCompound(ROOT).orElse(null);
    }

    /**
     * CustomData.update passes the callback a copy of the whole custom-data tag and stores the
     * result on the stack. When ROOT is missing, getCompoundOrEmpty returns a fresh compound that
     * is not yet in the tag, so the final put is what makes the first write to a plain stack
     * stick. This also means any tagging call makes isRpgItem true.
     */
    private static void mutate(ItemStack stack, Consumer<CompoundTag> mut) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            CompoundTag r = tag.getCompoundOrEmpty(ROOT);
            mut.accept(r);
            tag.put(ROOT, r);
        });
    }

    /** True if this stack carries KOLOS RPG data. */
    public static boolean isRpgItem(ItemStack stack) {
        return root(stack) != null;
    }

    public static Rarity rarityOf(ItemStack stack) {
        CompoundTag r = root(stack);
        return r == null ? Rarity.COMMON : Rarity.byName(r.getStringOr(KEY_RARITY, "COMMON"));
    }

    public static int levelOf(ItemStack stack) {
        CompoundTag r = root(stack);
        return r == null ? 0 : r.getIntOr(KEY_LEVEL, 0);
    }

    public static boolean isQuestItem(ItemStack stack) {
        CompoundTag r = root(stack);
        return r != null && r.getBooleanOr(KEY_QUEST, false);
    }

    public static String questTag(ItemStack stack) {
        CompoundTag r = root(stack);
        // questId is a literal shared with tagQuestItem rather than a constant, so the two must
        // change together.
        return r == null ? null : r.getStringOr("questId", null);
    }

    public static String uniqueId(ItemStack stack) {
        CompoundTag r = root(stack);
        return r == null ? null : r.getStringOr(KEY_UNIQUE, null);
    }

    public static List<String> affixesOf(ItemStack stack) {
        CompoundTag r = root(stack);
        if (r == null) return List.of();
        // Affixes are stored as one comma-joined string, so "a,,b" yields [a, b], and an id
        // containing a comma comes back as two ids.
        String joined = r.getStringOr(KEY_AFFIXES, "");
        if (joined.isBlank()) return List.of();
        List<String> out = new ArrayList<>();
        for (String part : joined.split(",")) if (!part.isBlank()) out.add(part);
        return out;
    }

    /**
     * Overwrites rarity, level and affixes together but keeps the unique, quest and soulbound
     * entries. An empty affix list is stored as "" and read back as an empty list.
     */
    public static void tag(ItemStack stack, Rarity rarity, int level, List<String> affixIds) {
        mutate(stack, r -> {
            r.putString(KEY_RARITY, rarity.name());
            r.putInt(KEY_LEVEL, level);
            r.putString(KEY_AFFIXES, String.join(",", affixIds));
        });
    }

    public static void tagUnique(ItemStack stack, String uniqueId) {
        mutate(stack, r -> r.putString(KEY_UNIQUE, uniqueId));
    }

    public static void tagQuestItem(ItemStack stack, String questId) {
        mutate(stack, r -> {
            r.putBoolean(KEY_QUEST, true);
            r.putString("questId", questId);
        });
    }

    public static void tagSoulbound(ItemStack stack) {
        mutate(stack, r -> r.putBoolean(KEY_SOULBOUND, true));
    }

    public static boolean isSoulbound(ItemStack stack) {
        CompoundTag r = root(stack);
        return r != null && r.getBooleanOr(KEY_SOULBOUND, false);
    }
}
