// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.Attributes, with the game's
// default values.
package net.minecraft.world.entity.ai.attributes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;

public final class Attributes {

    private Attributes() {
    }

    /** Every attribute below; each living entity carries an instance of each. */
    public static final List<Holder<Attribute>> ALL = new ArrayList<>();

    public static final Holder<Attribute> ARMOR = register("armor", 0);
    public static final Holder<Attribute> ARMOR_TOUGHNESS = register("armor_toughness", 0);
    public static final Holder<Attribute> ATTACK_DAMAGE = register("attack_damage", 2);
    public static final Holder<Attribute> ATTACK_KNOCKBACK = register("attack_knockback", 0);
    public static final Holder<Attribute> ATTACK_SPEED = register("attack_speed", 4);
    public static final Holder<Attribute> BLOCK_INTERACTION_RANGE = register("block_interaction_range", 4.5);
    public static final Holder<Attribute> FOLLOW_RANGE = register("follow_range", 32);
    public static final Holder<Attribute> KNOCKBACK_RESISTANCE = register("knockback_resistance", 0);
    public static final Holder<Attribute> LUCK = register("luck", 0);
    public static final Holder<Attribute> MAX_HEALTH = register("max_health", 20);
    public static final Holder<Attribute> MOVEMENT_SPEED = register("movement_speed", 0.7);

    private static Holder<Attribute> register(String name, double defaultValue) {
        // A direct holder with no registry entry; the game registers each attribute and holds a
        // registry reference.
        Holder<Attribute> holder = Holder.direct(new Attribute("attribute.name." + name, defaultValue));
        ALL.add(holder);
        return holder;
    }
}
