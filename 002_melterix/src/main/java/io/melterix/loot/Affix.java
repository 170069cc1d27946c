package io.melterix.loot;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.Attribute;

/**
 * A loot affix: rolls add a bonus modifier onto a generated item and describe
 * it in the lore. {@code base + perLevel*itemLevel} scales with the rolled item
 * level and the rarity multiplier.
 */
public final class Affix {
    public enum Position { PREFIX, SUFFIX }
    public enum Target { WEAPON, ARMOR, ANY }

    public final String id;
    public final String text;
    public final Position position;
    public final Target target;
    public final Holder<Attribute> attribute;
    public final double base;
    public final double perLevel;
    public final EquipmentSlotGroup slot;
    public final String loreFormat;
    public final String special;

    public Affix(String id, String text, Position position, Target target, Holder<Attribute> attribute,
                 double base, double perLevel, EquipmentSlotGroup slot, String loreFormat, String special) {
        this.id = id;
        this.text = text;
        this.position = position;
        this.target = target;
        this.attribute = attribute;
        this.base = base;
        this.perLevel = perLevel;
        this.slot = slot;
        this.loreFormat = loreFormat;
        this.special = special;
    }

    /**
     * With burning at item level 20 and the RARE multiplier: (0.5 + 0.06 * 20) * 1.35 = 2.295.
     */
    public double valueFor(int itemLevel, double rarityMultiplier) {
        return (base + perLevel * itemLevel) * rarityMultiplier;
    }

    /**
     * An ANY affix fits both weapons and armor. A WEAPON or ARMOR affix fits only items of that
     * same target.
     */
    public boolean fits(Target itemTarget) {
        return target == Target.ANY || target == itemTarget;
    }
}
