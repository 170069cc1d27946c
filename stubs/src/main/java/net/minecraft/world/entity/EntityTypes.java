// Stand-in for Minecraft's net.minecraft.world.entity.EntityTypes: the entity kinds the mods and
// the stand-in host use, with their vanilla health and attack damage.
package net.minecraft.world.entity;

import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.wolf.Wolf;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.skeleton.Skeleton;

/**
 * The game keeps these constants on EntityType itself, registered by id, with many more kinds.
 */
public final class EntityTypes {

    private EntityTypes() {
    }

    private static Map<Holder<Attribute>, Double> stats(double health, double attack) {
        return Map.of(Attributes.MAX_HEALTH, health, Attributes.ATTACK_DAMAGE, attack);
    }

    public static final EntityType<ServerPlayer> PLAYER = new EntityType<>("player", null, 0.6F, 1.8F, stats(20, 1));
    /**
     * No factory here, so create gives null for items as for players, while the game can create an
     * item entity from its type.
     */
    public static final EntityType<ItemEntity> ITEM = new EntityType<>("item", null, 0.25F, 0.25F, Map.of());
    public static final EntityType<LightningBolt> LIGHTNING_BOLT =
            new EntityType<>("lightning_bolt", LightningBolt::new, 0, 0, Map.of());
    public static final EntityType<Mob> VILLAGER = new EntityType<>("villager", Mob::new, 0.6F, 1.95F, stats(20, 0));
    public static final EntityType<Mob> WANDERING_TRADER =
            new EntityType<>("wandering_trader", Mob::new, 0.6F, 1.95F, stats(20, 0));
    public static final EntityType<Mob> IRON_GOLEM = new EntityType<>("iron_golem", Mob::new, 1.4F, 2.7F, stats(100, 15));
    public static final EntityType<Mob> COW = new EntityType<>("cow", Mob::new, 0.9F, 1.4F, stats(10, 0));
    /**
     * The game's armor stand is a plain living entity, not a Mob.
     */
    public static final EntityType<Mob> ARMOR_STAND = new EntityType<>("armor_stand", Mob::new, 0.5F, 1.975F, stats(20, 0));
    public static final EntityType<Wolf> WOLF = new EntityType<>("wolf", Wolf::new, 0.6F, 0.85F, stats(8, 4));
    public static final EntityType<Skeleton> SKELETON = new EntityType<>("skeleton", Skeleton::new, 0.6F, 1.99F, stats(20, 2));
    public static final EntityType<Monster> ZOMBIE = new EntityType<>("zombie", Monster::new, 0.6F, 1.95F, stats(20, 3));
    public static final EntityType<Monster> SPIDER = new EntityType<>("spider", Monster::new, 1.4F, 0.9F, stats(16, 2));
    public static final EntityType<Monster> CREEPER = new EntityType<>("creeper", Monster::new, 0.6F, 1.7F, stats(20, 0));
    public static final EntityType<Monster> WITCH = new EntityType<>("witch", Monster::new, 0.6F, 1.95F, stats(26, 0));
    public static final EntityType<Monster> VINDICATOR = new EntityType<>("vindicator", Monster::new, 0.6F, 1.95F, stats(24, 5));
    public static final EntityType<Monster> STRAY = new EntityType<>("stray", Monster::new, 0.6F, 1.99F, stats(20, 2));
    public static final EntityType<Monster> RAVAGER = new EntityType<>("ravager", Monster::new, 1.95F, 2.2F, stats(100, 12));
    public static final EntityType<Monster> ENDERMAN = new EntityType<>("enderman", Monster::new, 0.6F, 2.9F, stats(40, 7));
}
