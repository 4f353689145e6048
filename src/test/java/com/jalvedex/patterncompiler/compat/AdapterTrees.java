/*
 * Test helper for the mod adapter tests. It marks one mod as loaded and builds a new server and
 * level whose recipe manager holds only the given recipes, keyed by id. It then ticks a RecipeTree
 * for the target until it reports ready and returns its nodes, which callers index into, with node
 * 0 first.
 */
package com.jalvedex.patterncompiler.compat;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalvedex.patterncompiler.recipe.RecipeNode;
import com.jalvedex.patterncompiler.recipe.RecipeTree;

import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.ItemLike;
import net.neoforged.fml.ModList;

/** Grows the recipe tree of a target on a fresh level holding the given recipes by id, with one mod loaded. */
public final class AdapterTrees {
    private AdapterTrees() {}

    /**
     * Each call builds a new server and level, so trees grown in different calls share no recipes;
     * nothing here clears the mod flag set through ModList afterwards.
     */
    public static List<RecipeNode> grow(String mod, ItemLike target, Map<String, Recipe<?>> recipes) {
        ModList.get().setLoaded(mod);
        MinecraftServer server = new MinecraftServer();
        ServerLevel level = new ServerLevel(server);
        // Every key must parse as a resource location such as "create:mixing/gold"; replacing the
        // recipe list leaves the level with only these recipes.
        server.getRecipeManager().replaceRecipes(recipes.entrySet().stream()
                .<RecipeHolder<?>>map(entry -> new RecipeHolder<>(ResourceLocation.parse(entry.getKey()), entry.getValue()))
                .toList());
        RecipeTree tree = new RecipeTree(level, new ItemStack(target));
        // Ticks the server and then the tree, at most 100 times, and stops early once the tree is
        // ready; if it never becomes ready, the assert below fails the test instead of returning a
        // partial tree.
        for (int tick = 0; tick < 100 && !tree.ready(); tick++) {
            server.tickServer();
            tree.tick();
        }
        assertTrue(tree.ready());
        return tree.nodes();
    }
}
