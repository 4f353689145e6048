// Stand-in for Minecraft's RegistryAccess: the game's registries as a lookup provider.
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess EMPTY = new RegistryAccess() {};
}
