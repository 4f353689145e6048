// Stand-in for Immersive Engineering's StackWithChance: a bonus output and the chance it drops.
package blusunrize.immersiveengineering.api.crafting;

public record StackWithChance(TagOutput stack, float chance) {
}
