// Stand-in for Minecraft's net.minecraft.world.entity.EntityType: an entity kind with its id,
// size, default attribute values and a factory.
package net.minecraft.world.entity;

import java.util.Map;
import java.util.function.BiFunction;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {

    private final String path;
    private final BiFunction<EntityType<T>, Level, T> factory;
    private final float width;
    private final float height;
    private final Map<Holder<Attribute>, Double> attributeDefaults;

    public EntityType(String path, BiFunction<EntityType<T>, Level, T> factory, float width, float height,
            Map<Holder<Attribute>, Double> attributeDefaults) {
        this.path = path;
        this.factory = factory;
        this.width = width;
        this.height = height;
        this.attributeDefaults = attributeDefaults;
        BuiltInRegistries.ENTITY_TYPE.register(Identifier.withDefaultNamespace(path), this);
    }

    public static Identifier getKey(EntityType<?> type) {
        return BuiltInRegistries.ENTITY_TYPE.getKey(type);
    }

    /** A new entity of this type in the level, not yet added to it; null if it cannot be made. */
    public T create(Level level, EntitySpawnReason reason) {
        return factory == null ? null : factory.apply(this, level);
    }

    /** Creates the entity at a block position and adds it to the level. */
    public T spawn(ServerLevel level, net.minecraft.core.BlockPos pos, EntitySpawnReason reason) {
        T entity = create(level, reason);
        if (entity != null) {
            entity.snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0, 0);
            level.addFreshEntity(entity);
        }
        return entity;
    }

    public double defaultAttribute(Holder<Attribute> attribute) {
        return attributeDefaults.getOrDefault(attribute, attribute.value().getDefaultValue());
    }

    public float width() {
        return width;
    }

    public float height() {
        return height;
    }

    public String getDescriptionId() {
        return "entity.minecraft." + path;
    }

    public String toShortString() {
        return path;
    }

    @Override
    public String toString() {
        return "minecraft:" + path;
    }
}
