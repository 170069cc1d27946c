// Stand-in for Minecraft's net.minecraft.world.entity.LivingEntity: health, attributes, effects,
// equipment, and the hurt path (Fabric's ALLOW_DAMAGE asked first, health lowered, death at zero
// with Fabric's AFTER_DEATH fired) that the game runs for a living entity.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {

    private final Map<Holder<Attribute>, AttributeInstance> attributes = new LinkedHashMap<>();
    private final Map<Holder<MobEffect>, MobEffectInstance> effects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private boolean dead;
    private ServerPlayer lastHurtByPlayer;
    private int lastHurtByPlayerMemoryTime;

    public LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
        for (Holder<Attribute> attribute : Attributes.ALL) {
            attributes.put(attribute, new AttributeInstance(attribute, type.defaultAttribute(attribute)));
        }
        health = getMaxHealth();
    }

    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.get(attribute);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        AttributeInstance instance = getAttribute(attribute);
        return instance == null ? 0 : instance.getValue();
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    /** Health never reads above the current maximum. */
    public float getHealth() {
        return Math.min(health, getMaxHealth());
    }

    public void setHealth(float health) {
        this.health = Math.max(0, Math.min(health, getMaxHealth()));
    }

    public void heal(float amount) {
        if (isAlive() && amount > 0) {
            setHealth(getHealth() + amount);
        }
    }

    @Override
    public boolean isAlive() {
        return super.isAlive() && !dead && getHealth() > 0;
    }

    /** Undead mobs, whom healing harms and harming heals. */
    public boolean isInvertedHealAndHarm() {
        return Set.of("zombie", "skeleton", "stray", "wither_skeleton", "husk", "drowned", "zombie_villager", "phantom")
                .contains(getType().toShortString());
    }

    public boolean addEffect(MobEffectInstance effect) {
        effects.put(effect.getEffect(), effect);
        return true;
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return effects.containsKey(effect);
    }

    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return effects.get(effect);
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public void setLastHurtByPlayer(ServerPlayer player, int memoryTime) {
        lastHurtByPlayer = player;
        lastHurtByPlayerMemoryTime = memoryTime;
    }

    /**
     * The game's hurt path: invulnerable or dead entities take nothing; Fabric's ALLOW_DAMAGE may
     * cancel; otherwise {@link #actuallyHurt} lowers health, and health at zero is a death.
     */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (isInvulnerable() || !isAlive() || amount <= 0) {
            return false;
        }
        if (!ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(this, source, amount)) {
            return false;
        }
        if (source.getEntity() instanceof ServerPlayer player) {
            setLastHurtByPlayer(player, 100);
        }
        actuallyHurt(level, source, amount);
        if (getHealth() <= 0) {
            die(source);
        }
        return true;
    }

    /** Where the damage is taken off health (the RPG damage rules hook in here, by mixin). */
    protected void actuallyHurt(ServerLevel level, DamageSource source, float amount) {
        setHealth(getHealth() - amount);
    }

    /** Death: Fabric's AFTER_DEATH fires, then the entity leaves its level (a player stays). */
    public void die(DamageSource source) {
        if (dead) {
            return;
        }
        dead = true;
        health = 0;
        ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(this, source);
        if (!(this instanceof ServerPlayer)) {
            discard();
        }
    }

    /** Brings a dead entity back to full health (the host's respawn). */
    protected void revive() {
        dead = false;
        health = getMaxHealth();
        effects.clear();
    }

    @Override
    public void tick() {
        super.tick();
        if (lastHurtByPlayerMemoryTime > 0) {
            lastHurtByPlayerMemoryTime--;
        }
        effects.values().removeIf(effect -> !effect.tick());
    }
}
