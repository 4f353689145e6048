// Stand-in for Minecraft's FeatureFlagSet: the enabled features of a level (all items are enabled here).
package net.minecraft.world.flag;

public record FeatureFlagSet() {
}
