// Stand-in for Create's AllRecipeTypes: Create's recipe types, and which recipes automation must leave alone.
package com.simibubi.create;

import com.simibubi.create.content.equipment.sandPaper.SandPaperPolishingRecipe;
import com.simibubi.create.content.fluids.transfer.EmptyingRecipe;
import com.simibubi.create.content.fluids.transfer.FillingRecipe;
import com.simibubi.create.content.kinetics.crafter.MechanicalCraftingRecipe;
import com.simibubi.create.content.kinetics.crusher.CrushingRecipe;
import com.simibubi.create.content.kinetics.deployer.DeployerApplicationRecipe;
import com.simibubi.create.content.kinetics.deployer.ManualApplicationRecipe;
import com.simibubi.create.content.kinetics.fan.processing.HauntingRecipe;
import com.simibubi.create.content.kinetics.fan.processing.SplashingRecipe;
import com.simibubi.create.content.kinetics.millstone.MillingRecipe;
import com.simibubi.create.content.kinetics.mixer.CompactingRecipe;
import com.simibubi.create.content.kinetics.mixer.MixingRecipe;
import com.simibubi.create.content.kinetics.press.PressingRecipe;
import com.simibubi.create.content.kinetics.saw.CuttingRecipe;
import com.simibubi.create.content.processing.sequenced.SequencedAssemblyRecipe;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;

public final class AllRecipeTypes {
    public static final RecipeType<CrushingRecipe> CRUSHING = type("crushing");
    public static final RecipeType<MillingRecipe> MILLING = type("milling");
    public static final RecipeType<PressingRecipe> PRESSING = type("pressing");
    public static final RecipeType<MixingRecipe> MIXING = type("mixing");
    public static final RecipeType<CompactingRecipe> COMPACTING = type("compacting");
    public static final RecipeType<CuttingRecipe> CUTTING = type("cutting");
    public static final RecipeType<SplashingRecipe> SPLASHING = type("splashing");
    public static final RecipeType<HauntingRecipe> HAUNTING = type("haunting");
    public static final RecipeType<SandPaperPolishingRecipe> SANDPAPER_POLISHING = type("sandpaper_polishing");
    public static final RecipeType<DeployerApplicationRecipe> DEPLOYING = type("deploying");
    public static final RecipeType<ManualApplicationRecipe> ITEM_APPLICATION = type("item_application");
    public static final RecipeType<FillingRecipe> FILLING = type("filling");
    public static final RecipeType<EmptyingRecipe> EMPTYING = type("emptying");
    public static final RecipeType<SequencedAssemblyRecipe> SEQUENCED_ASSEMBLY = type("sequenced_assembly");
    public static final RecipeType<MechanicalCraftingRecipe> MECHANICAL_CRAFTING = type("mechanical_crafting");

    private AllRecipeTypes() {}

    /** Recipes whose id marks them manual-only are kept out of automation. */
    public static boolean shouldIgnoreInAutomation(RecipeHolder<?> recipe) {
        // Only the id suffix is checked in this stub; Create's method also skips recipes whose
        // serializer is in its automation-ignore tag.
        return recipe.id().getPath().endsWith("_manual_only");
    }

    private static <T extends net.minecraft.world.item.crafting.Recipe<?>> RecipeType<T> type(String name) {
        // These types are only created with RecipeType.simple and never registered, unlike Create,
        // which registers its recipe types under the create namespace.
        return RecipeType.simple(ResourceLocation.fromNamespaceAndPath("create", name));
    }
}
