/*
 * Defines a connection contract of setup, teardown, an activity check and energy consumption, plus
 * optional hooks.
 */
package com.jalvedex.patterncompiler.network;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;

public interface CompilerNetworkConnection {
    void initialize();

    void destroy();

    boolean isActive();

    boolean consumeEnergy(int energy);

    /**
     * Each default here does nothing, so implementations override only what they use.
     */
    default void tick() {
    }

    default void load(final CompoundTag data) {
    }

    default void save(final CompoundTag data) {
    }

    default void setOwner(final Player player) {
    }
}
