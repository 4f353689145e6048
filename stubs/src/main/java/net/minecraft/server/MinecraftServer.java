// Stand-in for Minecraft's MinecraftServer: its levels, tick count, registries and recipes.
package net.minecraft.server;

import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.crafting.RecipeManager;

import java.util.ArrayList;
import java.util.List;

public class MinecraftServer {
    private final RecipeManager recipeManager = new RecipeManager();
    private final List<ServerLevel> levels = new ArrayList<>();
    private int tickCount;

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    public RegistryAccess registryAccess() {
        return RegistryAccess.EMPTY;
    }

    public int getTickCount() {
        return tickCount;
    }

    public void addLevel(ServerLevel level) {
        levels.add(level);
    }

    /** One server tick: the tick count advances and each level ticks its block entities. */
    public void tickServer() {
        tickCount++;
        levels.forEach(ServerLevel::tick);
    }
}
