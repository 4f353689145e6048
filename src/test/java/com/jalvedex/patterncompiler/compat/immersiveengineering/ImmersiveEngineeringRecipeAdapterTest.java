/*
 * Tests the Immersive Engineering adapter on hand-built IE recipes grown into trees with
 * "immersiveengineering" loaded. Plans are checked for machine names, inputs, outputs that keep
 * guaranteed byproducts and slag, fluid outputs, and notes about chance outputs, molds and
 * catalysts. The second test grows a new tree for each target from one shared map and picks a node
 * by index.
 */
package com.jalvedex.patterncompiler.compat.immersiveengineering;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import blusunrize.immersiveengineering.api.crafting.AlloyRecipe;
import blusunrize.immersiveengineering.api.crafting.ArcFurnaceRecipe;
import blusunrize.immersiveengineering.api.crafting.BlastFurnaceRecipe;
import blusunrize.immersiveengineering.api.crafting.BottlingMachineRecipe;
import blusunrize.immersiveengineering.api.crafting.CokeOvenRecipe;
import blusunrize.immersiveengineering.api.crafting.CrusherRecipe;
import blusunrize.immersiveengineering.api.crafting.IngredientWithSize;
import blusunrize.immersiveengineering.api.crafting.MetalPressRecipe;
import blusunrize.immersiveengineering.api.crafting.RefineryRecipe;
import blusunrize.immersiveengineering.api.crafting.SawmillRecipe;
import blusunrize.immersiveengineering.api.crafting.StackWithChance;
import blusunrize.immersiveengineering.api.crafting.TagOutput;
import blusunrize.immersiveengineering.api.crafting.TagOutputList;
import com.jalvedex.patterncompiler.compat.AdapterTrees;
import com.jalvedex.patterncompiler.recipe.RecipePlan;

import java.util.List;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.crafting.SizedFluidIngredient;
import org.junit.jupiter.api.Test;

class ImmersiveEngineeringRecipeAdapterTest {
    @Test
    void alloyKilnTreeReachesCrusherWithGuaranteedBonus() {
        // Alloy kiln: 3 iron ingots and 1 redstone give 2 gold. Its iron input makes the crusher
        // the second node.
        var alloy = new AlloyRecipe(new TagOutput(new ItemStack(Items.GOLD_INGOT, 2)),
                new IngredientWithSize(Ingredient.of(Items.IRON_INGOT), 3), new IngredientWithSize(Ingredient.of(Items.REDSTONE), 1));
        // Crusher: raw iron gives 2 iron ingots, with a guaranteed cobblestone (chance 1) and a
        // 0.1-chance diamond.
        var crusher = new CrusherRecipe(new TagOutput(new ItemStack(Items.IRON_INGOT, 2)),
                new IngredientWithSize(Ingredient.of(Items.RAW_IRON), 1),
                List.of(new StackWithChance(new TagOutput(new ItemStack(Items.COBBLESTONE)), 1),
                        new StackWithChance(new TagOutput(new ItemStack(Items.DIAMOND)), 0.1f)));
        var nodes = AdapterTrees.grow("immersiveengineering", Items.GOLD_INGOT,
                Map.of("immersiveengineering:alloy/gold", alloy, "immersiveengineering:crusher/iron", crusher));
        var kiln = nodes.get(0).plan();
        assertEquals("", kiln.unsupportedReason());
        assertEquals("IE Alloy Kiln", kiln.machine());
        assertEquals("[3 minecraft:iron_ingot, 1 minecraft:redstone]", kiln.inputs().toString());
        assertEquals("[2 minecraft:gold_ingot]", kiln.outputs().toString());
        var crush = nodes.get(1).plan();
        assertEquals("", crush.unsupportedReason());
        assertEquals("IE Crusher", crush.machine());
        assertEquals("[1 minecraft:raw_iron]", crush.inputs().toString());
        // The chance-1 cobblestone is kept as a real output, while the 0.1 diamond is left out and
        // noted.
        assertEquals("[2 minecraft:iron_ingot, 1 minecraft:cobblestone]", crush.outputs().toString());
        assertTrue(crush.processingNotes().contains("Chance bonus outputs are omitted"));
    }

    private static TagOutput out(Item item, int count) {
        return new TagOutput(new ItemStack(item, count));
    }

    private static IngredientWithSize in(Item item, int count) {
        return new IngredientWithSize(Ingredient.of(item), count);
    }

    /**
     * Grows a new tree on each call, so one recipe map can serve several targets. Node 0 is the
     * target's own recipe, and later nodes are recipes for its ingredients.
     */
    private static RecipePlan plan(Map<String, Recipe<?>> recipes, Item target, int node) {
        return AdapterTrees.grow("immersiveengineering", target, recipes).get(node).plan();
    }

    @Test
    void machineRecipesKeepByproductsAndNoteWhatTheMachineNeeds() {
        // Holds one recipe per IE machine; each target below is chosen so that the recipe under
        // test is either the root or the first ingredient node.
        Map<String, Recipe<?>> recipes = Map.of(
                "immersiveengineering:blast_furnace/gold", new BlastFurnaceRecipe(out(Items.GOLD_INGOT, 1), in(Items.IRON_INGOT, 2), out(Items.SAND, 1)),
                "immersiveengineering:coke_oven/stone", new CokeOvenRecipe(out(Items.STONE, 1), in(Items.COBBLESTONE, 1), 500),
                "immersiveengineering:metal_press/stick", new MetalPressRecipe(out(Items.STICK, 4), in(Items.OAK_PLANKS, 1), Items.STONE_BRICKS),
                "immersiveengineering:sawmill/planks", new SawmillRecipe(out(Items.OAK_PLANKS, 6), in(Items.OAK_LOG, 1),
                        new TagOutputList(List.of(out(Items.BIRCH_PLANKS, 1))), new TagOutputList(List.of(out(Items.SAND, 1)))),
                "immersiveengineering:arc_furnace/netherite", new ArcFurnaceRecipe(List.of(out(Items.NETHERITE_INGOT, 1)), List.of(in(Items.DIAMOND, 2)),
                        List.of(new StackWithChance(out(Items.COBBLESTONE, 1), 1), new StackWithChance(out(Items.REDSTONE, 1), 0.5f)), out(Items.SAND, 1)),
                "immersiveengineering:bottling_machine/water_bucket", new BottlingMachineRecipe(List.of(out(Items.WATER_BUCKET, 1)),
                        List.of(in(Items.BUCKET, 1)), List.of(), List.of(SizedFluidIngredient.of(1000, Fluids.WATER))),
                "immersiveengineering:refinery/water", new RefineryRecipe(new FluidStack(Fluids.WATER, 1000),
                        List.of(SizedFluidIngredient.of(500, Fluids.LAVA)), Ingredient.of(Items.REDSTONE)));
        // The blast furnace's slag (sand) follows the main gold output.
        assertEquals("[1 minecraft:gold_ingot, 1 minecraft:sand]", plan(recipes, Items.GOLD_INGOT, 0).outputs().toString());
        // The coke oven's 500 shows up as a fluid output of 500 creosote.
        assertEquals("[500 immersiveengineering:creosote]", plan(recipes, Items.STONE, 0).fluidOutputs().toString());
        // The metal press mold is not an input; it appears only in a note, under its display name.
        assertTrue(plan(recipes, Items.STICK, 0).processingNotes().contains("Install the retained mold in the metal press: Stone Bricks."));
        // With sticks as the target, node 1 is the sawmill that makes the planks; the items from
        // both of its extra output lists follow the 6 oak planks.
        assertEquals("[6 minecraft:oak_planks, 1 minecraft:birch_planks, 1 minecraft:sand]", plan(recipes, Items.STICK, 1).outputs().toString());
        var arc = plan(recipes, Items.NETHERITE_INGOT, 0);
        // The arc furnace keeps its chance-1 cobblestone and its slag, and drops the 0.5 redstone.
        assertEquals("[1 minecraft:netherite_ingot, 1 minecraft:cobblestone, 1 minecraft:sand]", arc.outputs().toString());
        assertTrue(arc.processingNotes().contains("Chance bonus outputs are omitted"));
        // For a water bucket, node 0 is the bottling machine and node 1 is the refinery that makes
        // its 1000 water; the refinery's redstone ingredient is treated as a catalyst and noted.
        var refinery = plan(recipes, Items.WATER_BUCKET, 1);
        assertEquals("IE Refinery", refinery.machine());
        assertTrue(refinery.processingNotes().contains("Keep the recipe's catalyst installed in the refinery"));
    }
}
