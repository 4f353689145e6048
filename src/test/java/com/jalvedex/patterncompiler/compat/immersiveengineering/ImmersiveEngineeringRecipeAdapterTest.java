package com.jalvedex.patterncompiler.compat.immersiveengineering;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import blusunrize.immersiveengineering.api.crafting.AlloyRecipe;
import blusunrize.immersiveengineering.api.crafting.CrusherRecipe;
import blusunrize.immersiveengineering.api.crafting.IngredientWithSize;
import blusunrize.immersiveengineering.api.crafting.StackWithChance;
import blusunrize.immersiveengineering.api.crafting.TagOutput;
import com.jalvedex.patterncompiler.compat.AdapterTrees;

import java.util.List;
import java.util.Map;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import org.junit.jupiter.api.Test;

class ImmersiveEngineeringRecipeAdapterTest {
    @Test
    void alloyKilnTreeReachesCrusherWithGuaranteedBonus() {
        var alloy = new AlloyRecipe(new TagOutput(new ItemStack(Items.GOLD_INGOT, 2)),
                new IngredientWithSize(Ingredient.of(Items.IRON_INGOT), 3), new IngredientWithSize(Ingredient.of(Items.REDSTONE), 1));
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
        assertEquals("[2 minecraft:iron_ingot, 1 minecraft:cobblestone]", crush.outputs().toString());
        assertTrue(crush.processingNotes().contains("Chance bonus outputs are omitted"));
    }
}
