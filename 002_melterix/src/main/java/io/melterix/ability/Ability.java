/*
 * Immutable definition of one ability. It holds display data, its class, unlock level, mana cost
 * and cooldown, and the Effect callback that does the actual work when the engine casts it. The
 * cooldown is given in seconds but kept in server ticks, at 20 ticks per second.
 */
package io.melterix.ability;

import net.minecraft.world.item.Item;

public final class Ability {
    public final String id;
    public final String title;
    public final String description;
    public final String scalingText;
    public final String classId;
    public final Item icon;
    public final int color;
    public final int unlockLevel;
    public final double manaCost;
    public final int cooldownTicks;
    public final Effect effect;

    public Ability(String id, String title, String description, String scalingText, String classId,
                   Item icon, int color, int unlockLevel, double manaCost, double cooldownSeconds, Effect effect) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.scalingText = scalingText;
        this.classId = classId;
        this.icon = icon;
        this.color = color;
        this.unlockLevel = unlockLevel;
        this.manaCost = manaCost;
        // Rounded to whole ticks: 1.5 s becomes 30 ticks, and 0.03 s (0.6 ticks) rounds to 1.
        this.cooldownTicks = (int) Math.round(cooldownSeconds * 20);
        this.effect = effect;
    }

    public double cooldownSeconds() {
        return cooldownTicks / 20.0;
    }

    @FunctionalInterface
    public interface Effect {
        /**
         * Return false when nothing was acted on; the engine then reports no target and charges
         * neither mana nor cooldown.
         */
        boolean cast(CastContext ctx);
    }
}
