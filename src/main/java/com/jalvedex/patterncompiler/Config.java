/*
 * Defines the mod's common config: energy per encoded pattern, how often network patterns refresh
 * while a menu is open, and a sound toggle. SPEC is built last so it holds every value defined
 * before it.
 */
package com.jalvedex.patterncompiler;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class Config {
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();
    public static final ModConfigSpec.IntValue ENERGY_PER_PATTERN = BUILDER
        .comment("Energy per encoded pattern in FE (also RS energy; converted using AE2's configured FE ratio).")
        .defineInRange("energyPerPattern", 100, 1, 100_000);
    /**
     * At 20 ticks per second, the range runs from one second to one minute.
     */
    public static final ModConfigSpec.IntValue NETWORK_REFRESH_TICKS = BUILDER
        .comment("Ticks between refreshing patterns in the compiler's network while a menu is open.")
        .defineInRange("networkRefreshTicks", 100, 20, 1_200);
    public static final ModConfigSpec.BooleanValue SOUNDS = BUILDER
        .comment("Quiet scan, encode, and completion tones.").define("sounds", true);
    public static final ModConfigSpec SPEC = BUILDER.build();

    private Config() {}
}
