// Stand-in for Minecraft's net.minecraft.sounds.SoundEvents: the sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public final class SoundEvents {

    private SoundEvents() {
    }

    public static final SoundEvent AMETHYST_BLOCK_BREAK = register("amethyst_block_break");
    public static final SoundEvent AMETHYST_BLOCK_CHIME = register("amethyst_block_chime");
    public static final SoundEvent ANVIL_DESTROY = register("anvil_destroy");
    public static final SoundEvent ANVIL_LAND = register("anvil_land");
    public static final SoundEvent ARROW_HIT_PLAYER = register("arrow_hit_player");
    public static final SoundEvent ARROW_SHOOT = register("arrow_shoot");
    public static final SoundEvent BEACON_ACTIVATE = register("beacon_activate");
    public static final SoundEvent BEACON_POWER_SELECT = register("beacon_power_select");
    public static final SoundEvent BLAZE_SHOOT = register("blaze_shoot");
    public static final SoundEvent BONE_BLOCK_PLACE = register("bone_block_place");
    public static final SoundEvent BOOK_PAGE_TURN = register("book_page_turn");
    public static final SoundEvent DISPENSER_FAIL = register("dispenser_fail");
    public static final SoundEvent ENCHANTMENT_TABLE_USE = register("enchantment_table_use");
    public static final SoundEvent ENDERMAN_TELEPORT = register("enderman_teleport");
    public static final SoundEvent ENDER_DRAGON_GROWL = register("ender_dragon_growl");
    public static final SoundEvent EVOKER_PREPARE_ATTACK = register("evoker_prepare_attack");
    public static final SoundEvent EVOKER_PREPARE_SUMMON = register("evoker_prepare_summon");
    public static final SoundEvent EXPERIENCE_ORB_PICKUP = register("experience_orb_pickup");
    public static final SoundEvent GENERIC_EXPLODE = register("generic_explode");
    public static final SoundEvent GHAST_SHOOT = register("ghast_shoot");
    public static final SoundEvent GLASS_BREAK = register("glass_break");
    public static final SoundEvent ILLUSIONER_PREPARE_MIRROR = register("illusioner_prepare_mirror");
    public static final SoundEvent LIGHTNING_BOLT_IMPACT = register("lightning_bolt_impact");
    public static final SoundEvent LIGHTNING_BOLT_THUNDER = register("lightning_bolt_thunder");
    public static final SoundEvent PHANTOM_FLAP = register("phantom_flap");
    public static final SoundEvent PLAYER_ATTACK_CRIT = register("player_attack_crit");
    public static final SoundEvent PLAYER_ATTACK_KNOCKBACK = register("player_attack_knockback");
    public static final SoundEvent PLAYER_ATTACK_STRONG = register("player_attack_strong");
    public static final SoundEvent PLAYER_ATTACK_SWEEP = register("player_attack_sweep");
    public static final SoundEvent PLAYER_LEVELUP = register("player_levelup");
    public static final SoundEvent RAVAGER_ROAR = register("ravager_roar");
    public static final SoundEvent SKELETON_AMBIENT = register("skeleton_ambient");
    public static final SoundEvent SPYGLASS_USE = register("spyglass_use");
    public static final SoundEvent TOTEM_USE = register("totem_use");
    public static final SoundEvent UI_STONECUTTER_SELECT_RECIPE = register("ui_stonecutter_select_recipe");
    public static final SoundEvent UI_TOAST_CHALLENGE_COMPLETE = register("ui_toast_challenge_complete");
    public static final SoundEvent UI_TOAST_IN = register("ui_toast_in");
    public static final SoundEvent VILLAGER_AMBIENT = register("villager_ambient");
    public static final SoundEvent VILLAGER_NO = register("villager_no");
    public static final SoundEvent VILLAGER_YES = register("villager_yes");
    public static final SoundEvent WARDEN_ROAR = register("warden_roar");
    public static final SoundEvent WARDEN_SONIC_BOOM = register("warden_sonic_boom");
    public static final SoundEvent WITCH_THROW = register("witch_throw");
    public static final SoundEvent WITHER_SHOOT = register("wither_shoot");

    /**
     * Only builds the event from the given name in the minecraft namespace, so ANVIL_LAND is
     * minecraft:anvil_land; nothing goes into a registry. Minecraft registers each sound in its
     * sound-event registry under dotted ids such as block.anvil.land.
     */
    private static SoundEvent register(String name) {
        return SoundEvent.createVariableRangeEvent(Identifier.withDefaultNamespace(name));
    }
}
