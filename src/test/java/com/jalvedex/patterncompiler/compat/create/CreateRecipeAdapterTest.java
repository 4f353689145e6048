/*
 * Tests the Create recipe adapter by building Create recipes by hand, growing a tree from them
 * through AdapterTrees with "create" loaded, and checking the resulting plans. Each plan is
 * checked for its machine name, its item and fluid inputs merged by item with summed counts, its
 * outputs, and its notes. The toString forms show each entry as a count followed by an id.
 */
package com.jalvedex.patterncompiler.compat.create;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalvedex.patterncompiler.compat.AdapterTrees;
import com.simibubi.create.content.equipment.sandPaper.SandPaperPolishingRecipe;
import com.simibubi.create.content.fluids.transfer.FillingRecipe;
import com.simibubi.create.content.kinetics.crafter.MechanicalCraftingRecipe;
import com.simibubi.create.content.kinetics.deployer.DeployerApplicationRecipe;
import com.simibubi.create.content.kinetics.deployer.ManualApplicationRecipe;
import com.simibubi.create.content.kinetics.mixer.MixingRecipe;
import com.simibubi.create.content.processing.recipe.HeatCondition;
import com.simibubi.create.content.processing.recipe.ProcessingOutput;
import com.simibubi.create.content.processing.sequenced.SequencedAssemblyRecipe;

import java.util.List;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.crafting.SizedFluidIngredient;
import org.junit.jupiter.api.Test;

class CreateRecipeAdapterTest {
    /**
     * Builds a Create processing output; a chance of 1 is a guaranteed output, and lower values
     * are chance bonus outputs.
     */
    private static ProcessingOutput out(Item item, float chance) {
        return new ProcessingOutput(new ItemStack(item), chance);
    }

    @Test
    void heatedMixingKeepsFluidsAndBasinRemaindersAndNotesChanceOutputs() {
        // Mixing, heated: two iron ingots, a water bucket and 100 lava give gold plus a
        // 0.25-chance diamond, and also give 250 water.
        var mixing = new MixingRecipe(
                List.of(Ingredient.of(Items.IRON_INGOT), Ingredient.of(Items.IRON_INGOT), Ingredient.of(Items.WATER_BUCKET)),
                List.of(SizedFluidIngredient.of(100, Fluids.LAVA)),
                List.of(out(Items.GOLD_INGOT, 1), out(Items.DIAMOND, 0.25f)),
                List.of(new FluidStack(Fluids.WATER, 250)), HeatCondition.HEATED);
        var polishing = new SandPaperPolishingRecipe(Ingredient.of(Items.RAW_IRON), List.of(out(Items.IRON_INGOT, 1)));
        // Gold is the target, so node 0 is the mixer; the polishing recipe makes iron ingots from
        // raw iron and so becomes node 1, under the mixer's iron input.
        var nodes = AdapterTrees.grow("create", Items.GOLD_INGOT, Map.of("create:mixing/gold", mixing, "create:sandpaper_polishing/iron", polishing));
        var plan = nodes.getFirst().plan();
        assertEquals("", plan.unsupportedReason());
        assertEquals("Create Mechanical Mixer (heated)", plan.machine());
        // The two separate iron ingot ingredients merge into one entry of 2.
        assertEquals("[2 minecraft:iron_ingot, 1 minecraft:water_bucket]", plan.inputs().toString());
        assertEquals("[100 minecraft:lava]", plan.fluidInputs().toString());
        // The water bucket input leaves an empty bucket, listed beside the guaranteed gold; the
        // 0.25 diamond is left out and mentioned in a note instead.
        assertEquals("[1 minecraft:gold_ingot, 1 minecraft:bucket]", plan.outputs().toString());
        assertEquals("[250 minecraft:water]", plan.fluidOutputs().toString());
        assertTrue(plan.processingNotes().contains("Chance bonus outputs are omitted"));
        assertTrue(nodes.get(1).plan().processingNotes().contains("Supply and replace sandpaper"));
    }

    @Test
    void sequencedAssemblyMultipliesStepInputsByLoops() {
        var deploy = new DeployerApplicationRecipe(Ingredient.of(Items.STONE), Ingredient.of(Items.REDSTONE),
                List.of(out(Items.STONE, 1)), false);
        var fill = new FillingRecipe(Ingredient.of(Items.STONE), SizedFluidIngredient.of(50, Fluids.WATER), List.of(out(Items.STONE, 1)));
        // Sequenced assembly: an iron ingot runs 3 times through a deploy step and a fill step to
        // become a diamond.
        var assembly = new SequencedAssemblyRecipe(Ingredient.of(Items.IRON_INGOT), List.of(deploy, fill), 3,
                List.of(out(Items.DIAMOND, 1)));
        var plan = AdapterTrees.grow("create", Items.DIAMOND, Map.of("create:sequenced_assembly/diamond", assembly)).getFirst().plan();
        assertEquals("", plan.unsupportedReason());
        assertEquals("Create Sequenced Assembly", plan.machine());
        // Step inputs are multiplied by the 3 loops: 1 redstone per deploy gives 3, and 50 water
        // per fill gives 150. The base ingot counts once, and the stone each step passes along is
        // not listed.
        assertEquals("[1 minecraft:iron_ingot, 3 minecraft:redstone]", plan.inputs().toString());
        assertEquals("[150 minecraft:water]", plan.fluidInputs().toString());
        assertEquals("[1 minecraft:diamond]", plan.outputs().toString());
        assertTrue(plan.processingNotes().contains("3 loop(s)"));
    }

    @Test
    void mechanicalCraftingLaysTheGridOutOnCrafters() {
        // A 2 by 2 mechanical crafting grid: iron, redstone, redstone and one empty cell.
        var recipe = new MechanicalCraftingRecipe(2, 2, List.of(Ingredient.of(Items.IRON_INGOT), Ingredient.of(Items.REDSTONE),
                Ingredient.of(Items.REDSTONE), Ingredient.EMPTY), new ItemStack(Items.CHEST));
        var plan = AdapterTrees.grow("create", Items.CHEST, Map.of("create:mechanical_crafting/chest", recipe)).getFirst().plan();
        assertEquals("", plan.unsupportedReason());
        assertEquals("Create Mechanical Crafters", plan.machine());
        // The empty cell is left out, and the two redstone cells merge into a count of 2.
        assertEquals("[1 minecraft:iron_ingot, 2 minecraft:redstone]", plan.inputs().toString());
        assertEquals("[1 minecraft:chest]", plan.outputs().toString());
    }

    @Test
    void manualOnlyItemApplicationIsPreviewOnly() {
        // Manual-only item application: stone used with redstone gives stone bricks.
        var apply = new ManualApplicationRecipe(Ingredient.of(Items.STONE), Ingredient.of(Items.REDSTONE),
                List.of(out(Items.STONE_BRICKS, 1)), false);
        var node = AdapterTrees.grow("create", Items.STONE_BRICKS,
                Map.of("create:item_application/bricks_manual_only", apply)).getFirst();
        // A recipe the adapter cannot automate still yields a node, marked unsupported with a
        // preview plan rather than dropped from the tree.
        assertEquals("unsupported", node.statusReason());
        assertEquals("Recipe preview", node.plan().machine());
        assertTrue(node.plan().unsupportedReason().contains("manual-only"));
    }
}
