/*
 * Turns an item level, a rarity and a random source into a generated item. rollRarity draws a
 * rarity from weights that item level and luck shift toward rarer tiers. forge picks weapon or
 * armor, takes a base item from the level's tier and hands it to decorate. decorate rolls affixes
 * by the rarity's affix count and stacks their attribute modifiers onto the item's existing ones.
 * It then writes a composed name and lore, adds glint from EPIC up, and passes rarity, level and
 * affix ids to RpgItems.tag.
 */
package io.melterix.loot;

import io.melterix.RpgText;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.ItemLore;

/** Rarity rolls and item generation with rolled affixes, rarity-tinted names and lore. */
public final class LootForge {
    private LootForge() {
    }

    /**
     * Rows are tiers indexed by itemLevel / 9 in forge, and entries within a row are equally
     * likely; IRON_SWORD appears in two rows and has its own chance in each.
     */
    private static final Item[][] WEAPON_TIERS = {
            {Items.WOODEN_SWORD, Items.STONE_SWORD, Items.STONE_AXE},
            {Items.IRON_SWORD, Items.IRON_AXE, Items.BOW},
            {Items.IRON_SWORD, Items.DIAMOND_SWORD, Items.DIAMOND_AXE, Items.CROSSBOW},
            {Items.DIAMOND_SWORD, Items.DIAMOND_AXE, Items.NETHERITE_SWORD, Items.TRIDENT},
            {Items.NETHERITE_SWORD, Items.NETHERITE_AXE, Items.MACE}
    };

    private static final Item[][] ARMOR_TIERS = {
            {Items.LEATHER_HELMET, Items.LEATHER_CHESTPLATE, Items.LEATHER_LEGGINGS, Items.LEATHER_BOOTS},
            {Items.CHAINMAIL_HELMET, Items.CHAINMAIL_CHESTPLATE, Items.CHAINMAIL_LEGGINGS, Items.CHAINMAIL_BOOTS},
            {Items.IRON_HELMET, Items.IRON_CHESTPLATE, Items.IRON_LEGGINGS, Items.IRON_BOOTS},
            {Items.DIAMOND_HELMET, Items.DIAMOND_CHESTPLATE, Items.DIAMOND_LEGGINGS, Items.DIAMOND_BOOTS},
            {Items.NETHERITE_HELMET, Items.NETHERITE_CHESTPLATE, Items.NETHERITE_LEGGINGS, Items.NETHERITE_BOOTS}
    };

    public static Rarity rollRarity(RandomSource random, int itemLevel, double luck) {
        double bias = itemLevel * 0.035 + luck * 0.05;
        double total = 0;
        double[] weights = new double[Rarity.values().length];
        for (int i = 0; i < weights.length; i++) {
            Rarity rarity = Rarity.values()[i];
            // COMMON (index 0) shrinks with bias, floored at 0.15 of its base weight; each later
            // tier grows by bias * index * 0.6. Level 20 with luck 0 gives bias 0.7 and weights
            // 9.6, 39.76, 38.64, 27.12, 14.74 and 2.48 (total 132.34), so COMMON falls to about
            // 7%.
            double w = rarity.baseWeight * (i == 0 ? Math.max(0.15, 1.0 - bias) : 1.0 + bias * i * 0.6);
            weights[i] = w;
            total += w;
        }
        // Walks the cumulative weights: the roll lands in the first tier whose running sum reaches
        // it.
        double roll = random.nextDouble() * total;
        for (int i = 0; i < weights.length; i++) {
            roll -= weights[i];
            if (roll <= 0) {
                return Rarity.values()[i];
            }
        }
        // Reached only if floating-point rounding leaves roll above zero after the last weight.
        return Rarity.COMMON;
    }

    public static ItemStack forge(RandomSource random, int itemLevel, Rarity rarity) {
        // Weapons come 55% of the time, so on this path the affix target is WEAPON or ARMOR, never
        // ANY.
        boolean weapon = random.nextDouble() < 0.55;
        Item[][] pool = weapon ? WEAPON_TIERS : ARMOR_TIERS;
        // Level 20 gives tier 2, levels 36 and above land in the top row, and negative levels land
        // in row 0.
        int tier = Math.clamp(itemLevel / 9, 0, pool.length - 1);
        Item base = pool[tier][random.nextInt(pool[tier].length)];
        ItemStack stack = new ItemStack(base);
        return decorate(stack, random, itemLevel, rarity, weapon ? Affix.Target.WEAPON : Affix.Target.ARMOR);
    }

    /** Rolls affixes for the rarity tier and rewrites name, modifiers and lore. */
    public static ItemStack decorate(ItemStack stack, RandomSource random, int itemLevel, Rarity rarity, Affix.Target target) {
        List<Affix> rolled = new ArrayList<>();
        List<String> affixIds = new ArrayList<>();
        boolean wantPrefix = true;
        // Alternates prefix, suffix, prefix and so on. A null draw or an id already rolled is
        // dropped rather than re-rolled, so an EPIC's three tries can yield two affixes when both
        // prefix draws match.
        for (int i = 0; i < rarity.affixCount; i++) {
            Affix affix = wantPrefix
                    ? Affixes.randomPrefix(random, target)
                    : Affixes.randomSuffix(random, target);
            wantPrefix = !wantPrefix;
            if (affix != null && !affixIds.contains(affix.id)) {
                rolled.add(affix);
                affixIds.add(affix.id);
            }
        }

        // Starts from the item's existing modifiers, so rolled bonuses add to the base item's own
        // attributes rather than replace them.
        ItemAttributeModifiers modifiers = stack.getOrDefault(
                DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY);
        List<Component> lore = new ArrayList<>();
        lore.add(RpgText.t(rarity.symbol() + " " + rarity.title, rarity.color));
        lore.add(RpgText.t("Уровень предмета: " + itemLevel, RpgText.GRAY));
        // The blank separator line appears only when at least one affix follows.
        if (!rolled.isEmpty()) {
            lore.add(Component.empty());
        }
        int index = 0;
        for (Affix affix : rolled) {
            double value = affix.valueFor(itemLevel, rarity.powerMultiplier);
            // The index counts kept affixes, which makes each modifier id distinct within one
            // item.
            Identifier modId = Identifier.fromNamespaceAndPath("kolos_rpg", "affix_" + affix.id + "_" + index);
            modifiers = modifiers.withModifierAdded(affix.attribute,
                    new AttributeModifier(modId, value, AttributeModifier.Operation.ADD_VALUE), affix.slot);
            lore.add(RpgText.t("  " + RpgText.signed(value) + " · " + affix.text, RpgText.ICE));
            if (affix.loreFormat != null) {
                lore.add(RpgText.t("  ✦ " + affix.loreFormat, RpgText.PURPLE));
            }
            index++;
        }
        stack.set(DataComponents.ATTRIBUTE_MODIFIERS, modifiers);

        stack.set(DataComponents.CUSTOM_NAME, buildName(stack, rolled, rarity));
        stack.set(DataComponents.LORE, new ItemLore(lore));
        // The ordinal comparison makes EPIC, LEGENDARY and MYTHIC glint, and it depends on the
        // declaration order in Rarity.
        if (rarity.ordinal() >= Rarity.EPIC.ordinal()) {
            stack.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
        }
        RpgItems.tag(stack, rarity, itemLevel, affixIds);
        return stack;
    }

    /**
     * Prefixes go before the base name and suffixes after it, each in roll order: burning and
     * of_titan on an iron sword give "Пылающий Железный меч Титана".
     */
    private static Component buildName(ItemStack stack, List<Affix> rolled, Rarity rarity) {
        StringBuilder name = new StringBuilder();
        for (Affix affix : rolled) {
            if (affix.position == Affix.Position.PREFIX) {
                name.append(affix.text).append(' ');
            }
        }
        name.append(baseName(stack));
        for (Affix affix : rolled) {
            if (affix.position == Affix.Position.SUFFIX) {
                name.append(' ').append(affix.text);
            }
        }
        return RpgText.t(name.toString(), rarity.color);
    }

    /**
     * Matches substrings of the item's string form, and the first match in each chain wins.
     */
    private static String baseName(ItemStack stack) {
        String id = stack.getItem().toString();
        String material = "";
        if (id.contains("wooden")) {
            material = "Деревянный ";
        } else if (id.contains("stone")) {
            material = "Каменный ";
        } else if (id.contains("iron")) {
            material = "Железный ";
        } else if (id.contains("chainmail")) {
            material = "Кольчужный ";
        } else if (id.contains("golden")) {
            material = "Золотой ";
        } else if (id.contains("diamond")) {
            material = "Алмазный ";
        } else if (id.contains("netherite")) {
            material = "Незеритовый ";
        } else if (id.contains("leather")) {
            material = "Кожаный ";
        }
        String kind;
        if (id.contains("sword")) {
            kind = "меч";
        } else if (id.contains("axe") && !id.contains("pickaxe")) {
            kind = "топор";
        } else if (id.contains("pickaxe")) {
            kind = "кирка";
        } else if (id.contains("bow") && !id.contains("crossbow")) {
            kind = "лук";
        } else if (id.contains("crossbow")) {
            kind = "арбалет";
        } else if (id.contains("trident")) {
            kind = "трезубец";
        } else if (id.contains("mace")) {
            kind = "булава";
        } else if (id.contains("helmet")) {
            kind = "шлем";
        } else if (id.contains("chestplate")) {
            kind = "нагрудник";
        } else if (id.contains("leggings")) {
            kind = "поножи";
        } else if (id.contains("boots")) {
            kind = "ботинки";
        } else {
            kind = "предмет";
        }
        // Without a material the kind is capitalised on its own, so a bow becomes "Лук".
        return material.isEmpty() ? Character.toUpperCase(kind.charAt(0)) + kind.substring(1) : material + kind;
    }
}
