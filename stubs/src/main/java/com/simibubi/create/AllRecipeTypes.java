// Stand-in for Create's AllRecipeTypes: Create's recipe types, and which recipes automation must leave alone.
package com.simibubi.create;

import com.simibubi.create.content.fluids.transfer.FillingRecipe;
import com.simibubi.create.content.kinetics.crafter.MechanicalCraftingRecipe;
import com.simibubi.create.content.kinetics.deployer.DeployerApplicationRecipe;
import com.simibubi.create.content.kinetics.deployer.ManualApplicationRecipe;
import com.simibubi.create.content.kinetics.mixer.MixingRecipe;
import com.simibubi.create.content.processing.sequenced.SequencedAssemblyRecipe;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;

public final class AllRecipeTypes {
    public static final RecipeType<MixingRecipe> MIXING = type("mixing");
    public static final RecipeType<DeployerApplicationRecipe> DEPLOYING = type("deploying");
    public static final RecipeType<ManualApplicationRecipe> ITEM_APPLICATION = type("item_application");
    public static final RecipeType<FillingRecipe> FILLING = type("filling");
    public static final RecipeType<SequencedAssemblyRecipe> SEQUENCED_ASSEMBLY = type("sequenced_assembly");
    public static final RecipeType<MechanicalCraftingRecipe> MECHANICAL_CRAFTING = type("mechanical_crafting");

    private AllRecipeTypes() {}

    /** Recipes whose id marks them manual-only are kept out of automation. */
    public static boolean shouldIgnoreInAutomation(RecipeHolder<?> recipe) {
        return recipe.id().getPath().endsWith("_manual_only");
    }

    private static <T extends net.minecraft.world.item.crafting.Recipe<?>> RecipeType<T> type(String name) {
        return RecipeType.simple(ResourceLocation.fromNamespaceAndPath("create", name));
    }
}
