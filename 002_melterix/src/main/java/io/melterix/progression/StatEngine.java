/*
 * Turns a player's profile and class into flat additive vanilla attribute modifiers, and computes
 * a set of derived combat figures on demand. apply first calls clear, which removes every modifier
 * this code can add from each managed attribute. It then sums the attribute contributions with the
 * class bonuses and adds one transient modifier per attribute, so calling apply again replaces
 * values instead of stacking them. add and clear share the keyed identifiers built by id. The
 * derived getters only read the profile and class and change no player state.
 */
package io.melterix.progression;

import io.melterix.classes.Classes;
import io.melterix.classes.RpgClass;
import io.melterix.data.PlayerProfile;
import io.melterix.data.RpgAttribute;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Translates the player's attributes + class into vanilla attribute modifiers
 * (health, damage, armor, speed) and into derived combat stats read by systems.
 */
public final class StatEngine {
    private StatEngine() {
    }

    /**
     * Namespace shared by every modifier id. It must stay fixed, or clear could no longer find
     * modifiers added under the old one.
     */
    private static final String NS = "kolos_rpg";
    /**
     * Every attribute that clear scrubs. An attribute passed to add must also be listed here, or
     * its modifier would survive clearing.
     */
    private static final List<Holder<Attribute>> MANAGED = List.of(
            Attributes.ATTACK_DAMAGE,
            Attributes.ATTACK_SPEED,
            Attributes.MOVEMENT_SPEED,
            Attributes.MAX_HEALTH,
            Attributes.ARMOR,
            Attributes.ARMOR_TOUGHNESS,
            Attributes.LUCK,
            Attributes.KNOCKBACK_RESISTANCE);

    /**
     * Re-applies every RPG modifier from scratch to vanilla attributes. Derived
     * combat math (mana, crit, spell power, regen) is read by the RPG systems directly.
     */
    public static void apply(ServerPlayer player, PlayerProfile p) {
        // Removing last pass's modifiers first means each id is present at most once, and each
        // value reflects only the current profile.
        clear(player);

        // The local names differ from the attribute names: dex holds AGILITY and con holds
        // ENDURANCE.
        int str = p.attribute(RpgAttribute.STRENGTH);
        int dex = p.attribute(RpgAttribute.AGILITY);
        int con = p.attribute(RpgAttribute.ENDURANCE);
        int spi = p.attribute(RpgAttribute.SPIRIT);
        // When Classes.get finds no class, cls is null and every class bonus below is skipped.
        RpgClass cls = Classes.get(p.clazz);

        // Toughness and knockback resistance start at zero and only a class can raise them.
        double hp = 0, dmg = 0, arm = 0, tough = 0, move = 0, atkSpeed = 0, luck = 0, kb = 0;

        // Base kit every hero has: ENDURANCE scales durability (levels add a sliver).
        hp += con * 0.60 + (p.level - 1) * 0.4;
        dmg += str * 0.35;          // STRENGTH: +3.5 damage at 10
        arm += con * 0.15;          // ENDURANCE: +1.5 armor at 10
        move += dex * 0.00012;      // AGILITY: micro movement speed
        atkSpeed += dex * 0.004;    // AGILITY: attack speed
        luck += spi * 0.05;         // SPIRIT: luck

        if (cls != null) {
            hp += cls.bonusHealth;
            dmg += cls.bonusDamage;
            arm += cls.bonusArmor;
            tough += cls.bonusToughness;
            move += cls.bonusSpeed;
            kb += cls.bonusKnockbackResist;
        }

        // Example: ENDURANCE 10 at level 5 adds 10*0.60 + 4*0.4 = 7.6 max health before any class
        // bonus. ADD_VALUE adds each sum on top of the vanilla base.
        add(player, Attributes.MAX_HEALTH, "health", hp);
        add(player, Attributes.ATTACK_DAMAGE, "damage", dmg);
        add(player, Attributes.ARMOR, "armor", arm);
        add(player, Attributes.ARMOR_TOUGHNESS, "toughness", tough);
        add(player, Attributes.MOVEMENT_SPEED, "speed", move);
        add(player, Attributes.ATTACK_SPEED, "attack_speed", atkSpeed);
        add(player, Attributes.LUCK, "luck", luck);
        add(player, Attributes.KNOCKBACK_RESISTANCE, "kb_resist", kb);

        // When the new maximum is lower than before, current health is clamped down to it.
        if (player.getHealth() > player.getMaxHealth()) {
            player.setHealth(player.getMaxHealth());
        }
    }

    /** Removes every RPG-managed modifier (used before reapplying). */
    public static void clear(ServerPlayer player) {
        // Each key is tried on each managed attribute, so clearing does not depend on which key
        // went to which attribute.
        for (Holder<Attribute> attr : MANAGED) {
            AttributeInstance inst = player.getAttribute(attr);
            if (inst == null) {
                continue;
            }
            // This list must contain every key that apply passes to add. A missing key would leave
            // its modifier in place across reapplications.
            for (String key : new String[]{"health", "damage", "armor", "toughness", "speed",
                    "attack_speed", "luck", "kb_resist"}) {
                inst.removeModifier(id(key));
            }
        }
    }

    private static void add(ServerPlayer player, Holder<Attribute> attr, String key, double value) {
        // Near-zero sums add no modifier at all, for example toughness for a player without a
        // class.
        if (Math.abs(value) < 1e-9) {
            return;
        }
        AttributeInstance inst = player.getAttribute(attr);
        // If the player lacks this attribute, the contribution is dropped silently.
        if (inst == null) {
            return;
        }
        inst.addTransientModifier(new AttributeModifier(id(key), value, AttributeModifier.Operation.ADD_VALUE));
    }

    private static Identifier id(String key) {
        // For example, "health" becomes kolos_rpg:stat_health.
        return Identifier.fromNamespaceAndPath(NS, "stat_" + key);
    }

    // ---------- derived combat stats (read by systems, not applied as modifiers) ----------

    public static double maxMana(PlayerProfile p) {
        // Example: INTELLECT 10 at level 5 gives 60 + 50 + 10 = 120 mana, plus the class's
        // bonusMana.
        double base = 60 + p.attribute(RpgAttribute.INTELLECT) * 5.0 + p.level * 2.0;
        RpgClass cls = Classes.get(p.clazz);
        return base + (cls == null ? 0 : cls.bonusMana);
    }

    public static double manaRegen(PlayerProfile p) {
        double base = 1.0 + p.attribute(RpgAttribute.SPIRIT) * 0.12;
        RpgClass cls = Classes.get(p.clazz);
        // The class scales regeneration by multiplying it, rather than adding to it.
        return base * (cls == null ? 1.0 : cls.manaRegenMultiplier);
    }

    public static double critChance(PlayerProfile p) {
        double base = 0.05 + p.attribute(RpgAttribute.AGILITY) * 0.004;
        RpgClass cls = Classes.get(p.clazz);
        // Example: AGILITY 20 gives 0.05 + 0.08 = 0.13 before the class bonus. The total is capped
        // at 0.75.
        return Math.min(0.75, base + (cls == null ? 0 : cls.bonusCrit));
    }

    public static double critMultiplier(PlayerProfile p) {
        // This value has no cap: STRENGTH 100 gives 2.0.
        return 1.5 + p.attribute(RpgAttribute.STRENGTH) * 0.005;
    }

    public static double spellPower(PlayerProfile p) {
        double base = 1.0 + p.attribute(RpgAttribute.INTELLECT) * 0.02;
        RpgClass cls = Classes.get(p.clazz);
        return base * (cls == null ? 1.0 : cls.spellPowerMultiplier);
    }

    public static double magicResist(PlayerProfile p) {
        // The 0.6 cap is reached at SPIRIT 100.
        return Math.min(0.6, p.attribute(RpgAttribute.SPIRIT) * 0.006);
    }

    public static double healthRegen(PlayerProfile p) {
        return p.attribute(RpgAttribute.SPIRIT) * 0.03;
    }
}
