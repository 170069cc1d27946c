package com.raltarel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The mod's platform-independent side. The game rules it reads are registered by the platform
 * side under this namespace: raltarel:starter_house and raltarel:village_hints.
 */
public final class RaltaRel {

    public static final String MOD_ID = "raltarel";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    private RaltaRel() {
    }

    /** Common setup, before the platform side registers its parts. */
    public static void init() {
        LOGGER.info("Setting up {}", MOD_ID);
    }
}
