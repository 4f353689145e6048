// Stand-in for Minecraft's Fluid: a fluid type.
package net.minecraft.world.level.material;

import net.minecraft.core.registries.BuiltInRegistries;

public class Fluid {
    @Override
    public String toString() {
        return BuiltInRegistries.FLUID.getKey(this).toString();
    }
}
