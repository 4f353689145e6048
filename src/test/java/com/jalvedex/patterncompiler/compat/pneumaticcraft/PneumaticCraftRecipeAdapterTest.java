/*
 * Checks that a PneumaticCraft Pressure Chamber recipe, grown through AdapterTrees into a tree for
 * a diamond target, becomes a plan with no unsupported reason, a machine name that includes the
 * pressure, and inputs and outputs kept in recipe order with their counts.
 */
package com.jalvedex.patterncompiler.compat.pneumaticcraft;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.jalvedex.patterncompiler.compat.AdapterTrees;
import me.desht.pneumaticcraft.common.recipes.machine.PressureChamberRecipeImpl;

import java.util.List;
import java.util.Map;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.common.crafting.SizedIngredient;
import org.junit.jupiter.api.Test;

class PneumaticCraftRecipeAdapterTest {
    @Test
    void pressureChamberRecipeNamesItsPressure() {
        var chamber = new PressureChamberRecipeImpl(
                List.of(SizedIngredient.of(Items.IRON_INGOT, 2), SizedIngredient.of(Items.REDSTONE, 1)), 2.5f,
                List.of(new ItemStack(Items.DIAMOND), new ItemStack(Items.BUCKET, 2)));
        var plan = AdapterTrees.grow("pneumaticcraft", Items.DIAMOND, Map.of("pneumaticcraft:pressure_chamber/diamond", chamber))
                .getFirst().plan();
        assertEquals("", plan.unsupportedReason());
        // The 2.5f pressure passed to the recipe is expected in the machine name as "2.5 bar".
        assertEquals("PneumaticCraft Pressure Chamber (2.5 bar)", plan.machine());
        assertEquals("[2 minecraft:iron_ingot, 1 minecraft:redstone]", plan.inputs().toString());
        // The bucket after the diamond is a second output, and the plan keeps it with its count of
        // 2.
        assertEquals("[1 minecraft:diamond, 2 minecraft:bucket]", plan.outputs().toString());
    }
}
