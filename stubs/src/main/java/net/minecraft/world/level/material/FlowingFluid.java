// Stand-in for Minecraft's FlowingFluid: a fluid that flows, with the still source form it flows from.
package net.minecraft.world.level.material;

public abstract class FlowingFluid extends Fluid {
    public abstract Fluid getSource();
}
