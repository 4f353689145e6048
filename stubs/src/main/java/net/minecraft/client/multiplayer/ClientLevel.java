// Stand-in for Minecraft's ClientLevel: the client's copy of the world, with the recipes the server sent.
package net.minecraft.client.multiplayer;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final RegistryAccess registries;
    private final RecipeManager recipeManager;

    public ClientLevel(RegistryAccess registries, RecipeManager recipeManager) {
        super(true);
        this.registries = registries;
        this.recipeManager = recipeManager;
    }

    @Override
    public RegistryAccess registryAccess() {
        return registries;
    }

    @Override
    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    public void tick() {
        gameTime++;
    }
}
