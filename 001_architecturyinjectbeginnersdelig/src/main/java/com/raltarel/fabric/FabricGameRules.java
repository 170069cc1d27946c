package com.raltarel.fabric;

import com.raltarel.RaltaRel;

import net.fabricmc.fabric.api.gamerule.v1.GameRuleBuilder;
import net.minecraft.resources.Identifier;

/** The mod's game rules, registered through Fabric API; the classes they govern read them by id. */
public final class FabricGameRules {

    private FabricGameRules() {
    }

    /** raltarel:starter_house and raltarel:village_hints, both on by default. */
    public static void register() {
        GameRuleBuilder.forBoolean(true).buildAndRegister(Identifier.fromNamespaceAndPath(RaltaRel.MOD_ID, "starter_house"));
        GameRuleBuilder.forBoolean(true).buildAndRegister(Identifier.fromNamespaceAndPath(RaltaRel.MOD_ID, "village_hints"));
    }
}
