/*
 * Describes one playable class as an immutable value: display data, two attributes, numeric
 * bonuses and multipliers, and an ordered list of ability ids. Instances come only from the nested
 * Builder. It takes the identity fields up front, and its lore, attributes, body, offence, magic
 * and abilities methods fill the rest in any order. A later call to the same method overwrites the
 * earlier one, and build passes the builder to the private constructor. Fields never set keep the
 * builder defaults.
 */
package io.melterix.classes;

import io.melterix.data.RpgAttribute;

import java.util.List;

import net.minecraft.world.item.Item;

public final class RpgClass {

    public final String id;
    public final String title;
    public final String tagline;
    public final String description;
    /** Item used as the class icon. */
    public final Item icon;
    public final int color;
    public final RpgAttribute primary;
    public final RpgAttribute secondary;

    /**
     * Additive bonuses stay 0 when no builder method sets them, whereas the two multipliers below
     * default to 1.0, so an unconfigured class leaves mana regen and spell power unscaled.
     */
    public final double bonusHealth;
    public final double bonusDamage;
    public final double bonusArmor;
    public final double bonusToughness;
    public final double bonusSpeed;
    public final double bonusMana;
    public final double bonusCrit;
    public final double bonusKnockbackResist;
    public final double manaRegenMultiplier;
    public final double spellPowerMultiplier;

    /** Ability ids of the class. */
    public final List<String> abilities;

    /**
     * Copies every builder field into final fields, so later changes to a reused builder do not
     * reach an instance already built.
     */
    private RpgClass(Builder builder) {
        this.id = builder.id;
        this.title = builder.title;
        this.tagline = builder.tagline;
        this.description = builder.description;
        this.icon = builder.icon;
        this.color = builder.color;
        this.primary = builder.primary;
        this.secondary = builder.secondary;
        this.bonusHealth = builder.bonusHealth;
        this.bonusDamage = builder.bonusDamage;
        this.bonusArmor = builder.bonusArmor;
        this.bonusToughness = builder.bonusToughness;
        this.bonusSpeed = builder.bonusSpeed;
        this.bonusMana = builder.bonusMana;
        this.bonusCrit = builder.bonusCrit;
        this.bonusKnockbackResist = builder.bonusKnockbackResist;
        this.manaRegenMultiplier = builder.manaRegenMultiplier;
        this.spellPowerMultiplier = builder.spellPowerMultiplier;
        // List.copyOf gives an unmodifiable list in builder order and throws on null elements.
        this.abilities = List.copyOf(builder.abilities);
    }

    /**
     * The id, title, icon and color have no setters, so every class must supply them here.
     */
    public static Builder builder(String id, String title, Item icon, int color) {
        return new Builder(id, title, icon, color);
    }

    public static final class Builder {
        private final String id;
        private final String title;
        private final Item icon;
        private final int color;
        /**
         * Defaults for skipped builder methods: empty lore, STRENGTH and ENDURANCE attributes,
         * zero bonuses, 1.0 multipliers and no abilities.
         */
        private String tagline = "";
        private String description = "";
        private RpgAttribute primary = RpgAttribute.STRENGTH;
        private RpgAttribute secondary = RpgAttribute.ENDURANCE;
        private double bonusHealth;
        private double bonusDamage;
        private double bonusArmor;
        private double bonusToughness;
        private double bonusSpeed;
        private double bonusMana;
        private double bonusCrit;
        private double bonusKnockbackResist;
        private double manaRegenMultiplier = 1.0;
        private double spellPowerMultiplier = 1.0;
        private List<String> abilities = List.of();

        private Builder(String id, String title, Item icon, int color) {
            this.id = id;
            this.title = title;
            this.icon = icon;
            this.color = color;
        }

        public Builder lore(String tagline, String description) {
            this.tagline = tagline;
            this.description = description;
            return this;
        }

        public Builder attributes(RpgAttribute primary, RpgAttribute secondary) {
            this.primary = primary;
            this.secondary = secondary;
            return this;
        }

        /**
         * Sets four fields together, so calling body twice keeps only the second set of values.
         */
        public Builder body(double health, double armor, double toughness, double knockbackResist) {
            this.bonusHealth = health;
            this.bonusArmor = armor;
            this.bonusToughness = toughness;
            this.bonusKnockbackResist = knockbackResist;
            return this;
        }

        /**
         * The argument order is damage, crit, speed, which differs from the field order. For
         * example, the rogue's offence(0.5, 0.100, 0.012) gives crit 0.100 and speed 0.012.
         */
        public Builder offence(double damage, double crit, double speed) {
            this.bonusDamage = damage;
            this.bonusCrit = crit;
            this.bonusSpeed = speed;
            return this;
        }

        /**
         * The mana argument sets the flat bonus, while the other two replace the 1.0 multiplier
         * defaults.
         */
        public Builder magic(double mana, double manaRegenMultiplier, double spellPowerMultiplier) {
            this.bonusMana = mana;
            this.manaRegenMultiplier = manaRegenMultiplier;
            this.spellPowerMultiplier = spellPowerMultiplier;
            return this;
        }

        /**
         * List.of copies the varargs into an unmodifiable list and throws a NullPointerException
         * for a null id.
         */
        public Builder abilities(String... ids) {
            this.abilities = List.of(ids);
            return this;
        }

        /**
         * Can be called repeatedly, and each call creates a separate RpgClass from the builder's
         * current values.
         */
        public RpgClass build() {
            return new RpgClass(this);
        }
    }
}
