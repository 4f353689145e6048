/*
 * Checks the ExtendedAE adapter on a two-node tree. A crystal assembler recipe makes a diamond
 * from 4 redstone and 1 glass, with an empty fluid. A circuit cutter recipe makes 9 redstone from
 * 2 gold; because it feeds the assembler's redstone input, it becomes node 1 under the diamond.
 */
package com.jalvedex.patterncompiler.compat.extendedae;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.glodblock.github.extendedae.recipe.CircuitCutterRecipe;
import com.glodblock.github.extendedae.recipe.CrystalAssemblerRecipe;
import com.glodblock.github.extendedae.recipe.IngredientStack;
import com.jalvedex.patterncompiler.compat.AdapterTrees;

import java.util.List;
import java.util.Map;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.neoforge.fluids.FluidStack;
import org.junit.jupiter.api.Test;

class ExtendedAERecipeAdapterTest {
    @Test
    void crystalAssemblerTreeReachesCircuitCutter() {
        var assembler = new CrystalAssemblerRecipe(List.of(new IngredientStack(Ingredient.of(Items.REDSTONE), 4),
                new IngredientStack(Ingredient.of(Items.GLASS), 1)), FluidStack.EMPTY, new ItemStack(Items.DIAMOND));
        // IngredientStack carries the count, so the slicer plan lists 2 gold even though
        // Ingredient.of names a single item.
        var cutter = new CircuitCutterRecipe(new IngredientStack(Ingredient.of(Items.GOLD_INGOT), 2), new ItemStack(Items.REDSTONE, 9));
        var nodes = AdapterTrees.grow("extendedae", Items.DIAMOND,
                Map.of("extendedae:crystal_assembler/diamond", assembler, "extendedae:circuit_cutter/redstone", cutter));
        var assemble = nodes.get(0).plan();
        assertEquals("", assemble.unsupportedReason());
        assertEquals("ExtendedAE Crystal Assembler", assemble.machine());
        // Inputs keep the recipe's order and counts: 4 redstone, then 1 glass.
        assertEquals("[4 minecraft:redstone, 1 minecraft:glass]", assemble.inputs().toString());
        var cut = nodes.get(1).plan();
        assertEquals("", cut.unsupportedReason());
        assertEquals("ExtendedAE Circuit Slicer", cut.machine());
        assertEquals("[2 minecraft:gold_ingot]", cut.inputs().toString());
        assertEquals("[9 minecraft:redstone]", cut.outputs().toString());
    }
}
