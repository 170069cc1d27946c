/*
 * Checks LootForge's rarity roll and item decoration, and the tags RpgItems stores on a stack.
 * shares estimates each rarity's probability from 40,000 seeded rolls, so the expected values
 * follow from the weights in the comments. The decoration tests read back the name, lore,
 * attribute modifiers, glint and affix ids that decorate writes.
 */
package io.melterix.loot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemAttributeModifiers;

import org.junit.jupiter.api.Test;

class LootForgeTest {

    /**
     * Rolls 40,000 times with seed 42 and adds 1/40,000 to the rolled rarity's ordinal, so the
     * entries add up to about 1.
     */
    private static double[] shares(int itemLevel, double luck) {
        RandomSource random = RandomSource.create(42L);
        double[] out = new double[Rarity.values().length];
        int n = 40_000;
        for (int i = 0; i < n; i++) {
            out[LootForge.rollRarity(random, itemLevel, luck).ordinal()] += 1.0 / n;
        }
        return out;
    }

    @Test
    void rarityWeightsShiftWithLevelAndLuck() {
        // bias 0: the base weights, total 99.3
        double[] base = shares(0, 0);
        // 32 of 99.3 is about 0.322, checked within 0.01.
        assertEquals(32 / 99.3, base[Rarity.COMMON.ordinal()], 0.01);
        assertEquals(21 / 99.3, base[Rarity.RARE.ordinal()], 0.01);
        // level 20, luck 2: bias 0.8, COMMON 6.4 and UNCOMMON 41.44 of 137.06
        double[] biased = shares(20, 2);
        // The expected COMMON weights match 32 × (1 − bias): 32 × 0.2 = 6.4 here, and 32 × 0.15 =
        // 4.8 at the floor below.
        assertEquals(6.4 / 137.06, biased[Rarity.COMMON.ordinal()], 0.01);
        assertEquals(41.44 / 137.06, biased[Rarity.UNCOMMON.ordinal()], 0.01);
        // Higher level and luck raise the mythic share.
        assertTrue(biased[Rarity.MYTHIC.ordinal()] > base[Rarity.MYTHIC.ordinal()]);
        // level 100: bias 3.5, COMMON held at the 15% floor (4.8 of 349.3)
        assertEquals(4.8 / 349.3, shares(100, 0)[Rarity.COMMON.ordinal()], 0.004);
    }

    @Test
    void decorateWritesTagsNameLoreAndModifiers() {
        ItemStack stack = new ItemStack(Items.IRON_SWORD);
        Identifier baseId = Identifier.withDefaultNamespace("base_damage");
        stack.set(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY.withModifierAdded(Attributes.ATTACK_DAMAGE,
                new AttributeModifier(baseId, 5, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND));
        // Decorates at item level 20 with seed 7 as rare weapon loot, on top of an existing base
        // damage modifier of 5.
        LootForge.decorate(stack, RandomSource.create(7L), 20, Rarity.RARE, Affix.Target.WEAPON);

        assertEquals(Rarity.RARE, RpgItems.rarityOf(stack));
        assertEquals(20, RpgItems.levelOf(stack));
        List<String> ids = RpgItems.affixesOf(stack);
        // A rare item gets one prefix and one suffix, stored in that order.
        assertEquals(2, ids.size());
        Affix prefix = Affixes.get(ids.get(0));
        Affix suffix = Affixes.get(ids.get(1));
        assertEquals(Affix.Position.PREFIX, prefix.position);
        assertEquals(Affix.Position.SUFFIX, suffix.position);
        assertTrue(prefix.fits(Affix.Target.WEAPON) && suffix.fits(Affix.Target.WEAPON));

        Component name = stack.get(DataComponents.CUSTOM_NAME);
        // The custom name is prefix text, the item's name and suffix text, joined by spaces.
        assertEquals(prefix.text + " Железный меч " + suffix.text, name.getString());
        assertEquals(Rarity.RARE.color, name.getStyle().getColor());

        List<Component> lore = stack.get(DataComponents.LORE).lines();
        assertEquals("◆◆◆ Редкий", lore.get(0).getString());
        assertEquals("Уровень предмета: 20", lore.get(1).getString());
        assertEquals("", lore.get(2).getString());
        int specials = (prefix.loreFormat != null ? 1 : 0) + (suffix.loreFormat != null ? 1 : 0);
        // The lore is the rarity line, the level line, a blank line and then one line per affix,
        // so 5 with two affixes, plus one more for each affix that has a loreFormat.
        assertEquals(5 + specials, lore.size());
        assertTrue(lore.get(3).getString().endsWith(" · " + prefix.text));

        List<ItemAttributeModifiers.Entry> mods = stack.get(DataComponents.ATTRIBUTE_MODIFIERS).modifiers();
        assertEquals(3, mods.size());
        // The existing base modifier stays first. Affix modifiers follow, with ids
        // affix_<id>_<index>.
        assertEquals(baseId, mods.get(0).modifier().id());
        ItemAttributeModifiers.Entry first = mods.get(1);
        assertEquals("kolos_rpg:affix_" + prefix.id + "_0", first.modifier().id().toString());
        assertEquals(prefix.attribute, first.attribute());
        // The amount is (base + perLevel × 20) × 1.35 for this rare item at level 20.
        assertEquals((prefix.base + prefix.perLevel * 20) * 1.35, first.modifier().amount(), 1e-9);
        assertEquals("kolos_rpg:affix_" + suffix.id + "_1", mods.get(2).modifier().id().toString());
        // Rare gets no glint override.
        assertNull(stack.get(DataComponents.ENCHANTMENT_GLINT_OVERRIDE));
    }

    @Test
    void commonHasNoAffixesAndGlintStartsAtEpic() {
        ItemStack common = LootForge.decorate(new ItemStack(Items.IRON_SWORD), RandomSource.create(1L), 3,
                Rarity.COMMON, Affix.Target.WEAPON);
        assertTrue(RpgItems.isRpgItem(common));
        assertTrue(RpgItems.affixesOf(common).isEmpty());
        assertEquals("Железный меч", common.get(DataComponents.CUSTOM_NAME).getString());
        // Common gets the plain item name and only two lore lines, rarity and level, with no blank
        // line after them.
        assertEquals(2, common.get(DataComponents.LORE).lines().size());

        for (Rarity rarity : Rarity.values()) {
            ItemStack stack = LootForge.decorate(new ItemStack(Items.IRON_SWORD), RandomSource.create(1L), 10,
                    rarity, Affix.Target.WEAPON);
            boolean glint = rarity == Rarity.EPIC || rarity == Rarity.LEGENDARY || rarity == Rarity.MYTHIC;
            // Only epic, legendary and mythic set the glint override to true; lower rarities leave
            // it unset.
            assertEquals(glint ? Boolean.TRUE : null, stack.get(DataComponents.ENCHANTMENT_GLINT_OVERRIDE), rarity.name());
        }
    }

    @Test
    void repeatedAffixIsDroppedNotRerolledAndTargetIsRespected() {
        boolean sawDrop = false;
        // Over 200 seeds the test alternates weapon and helmet at epic and level 30. There are
        // never duplicate ids, every affix fits the target, and the count is 2 or 3, so a repeated
        // roll is dropped rather than rerolled; at least one seed must show the drop.
        for (long seed = 0; seed < 200; seed++) {
            Affix.Target target = seed % 2 == 0 ? Affix.Target.WEAPON : Affix.Target.ARMOR;
            ItemStack stack = new ItemStack(target == Affix.Target.WEAPON ? Items.IRON_SWORD : Items.IRON_HELMET);
            LootForge.decorate(stack, RandomSource.create(seed), 30, Rarity.EPIC, target);
            List<String> ids = RpgItems.affixesOf(stack);
            assertEquals(ids.size(), new HashSet<>(ids).size());
            assertTrue(ids.size() == 2 || ids.size() == 3, ids.toString());
            for (String id : ids) {
                assertTrue(Affixes.get(id).fits(target), id + " on " + target);
            }
            sawDrop |= ids.size() == 2;
        }
        assertTrue(sawDrop);
        ItemStack helmet = LootForge.decorate(new ItemStack(Items.IRON_HELMET), RandomSource.create(3L), 5,
                Rarity.COMMON, Affix.Target.ARMOR);
        assertEquals("Железный шлем", helmet.get(DataComponents.CUSTOM_NAME).getString());
    }

    @Test
    void rpgItemsDefaultsAndRewrites() {
        // An untagged stack reads as not RPG, COMMON, level 0 and no affixes.
        ItemStack plain = new ItemStack(Items.IRON_SWORD);
        assertFalse(RpgItems.isRpgItem(plain));
        assertEquals(Rarity.COMMON, RpgItems.rarityOf(plain));
        assertEquals(0, RpgItems.levelOf(plain));
        assertTrue(RpgItems.affixesOf(plain).isEmpty());

        RpgItems.tagSoulbound(plain);
        // A second tag replaces rarity, level and affixes, and empty ids are left out; the
        // soulbound mark set before both calls survives them.
        RpgItems.tag(plain, Rarity.MYTHIC, 40, List.of("a", "", "b"));
        RpgItems.tag(plain, Rarity.EPIC, 41, List.of("c", "", "d"));
        assertEquals(Rarity.EPIC, RpgItems.rarityOf(plain));
        assertEquals(41, RpgItems.levelOf(plain));
        assertEquals(List.of("c", "d"), RpgItems.affixesOf(plain));
        assertTrue(RpgItems.isSoulbound(plain));
    }
}
