// Stand-in for Minecraft's Level: a world with its registries and recipes.
package net.minecraft.world.level;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.item.crafting.RecipeManager;

public abstract class Level {
    private final boolean clientSide;

    protected Level(boolean clientSide) {
        this.clientSide = clientSide;
    }

    public boolean isClientSide() {
        return clientSide;
    }

    public abstract RegistryAccess registryAccess();

    public abstract RecipeManager getRecipeManager();
}
