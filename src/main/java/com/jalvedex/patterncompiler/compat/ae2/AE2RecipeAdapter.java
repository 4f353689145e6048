/*
 * Turns AE2 inscriber, charger, in-world transformation and entropy manipulator recipes into
 * RecipePlan previews for the pattern compiler. describe first picks a machine label, icon,
 * outputs and consumable ingredients by recipe type. It then resolves each ingredient to one
 * concrete item using the caller's per-index choices, and records the first reason the plan cannot
 * be encoded. Transformation and entropy recipes always carry a non-empty note from their
 * condition helpers, so their plans always come back with an unsupported reason. The static
 * helpers only build output lists and human-readable condition text; the class holds no state.
 */
package com.jalvedex.patterncompiler.compat.ae2;

import appeng.core.definitions.AEBlocks;
import appeng.core.definitions.AEItems;
import appeng.recipes.entropy.EntropyRecipe;
import appeng.recipes.handlers.ChargerRecipe;
import appeng.recipes.handlers.InscriberProcessType;
import appeng.recipes.handlers.InscriberRecipe;
import appeng.recipes.transform.TransformCircumstance;
import appeng.recipes.transform.TransformRecipe;

import com.jalvedex.patterncompiler.recipe.RecipeDiscoveryService;
import com.jalvedex.patterncompiler.recipe.RecipeKind;
import com.jalvedex.patterncompiler.recipe.RecipePlan;
import com.jalvedex.patterncompiler.recipe.adapters.RecipeAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;

public final class AE2RecipeAdapter implements RecipeAdapter {

    @Override
    public boolean supports(RecipeHolder<?> holder) {
        // Only these four recipe classes are accepted; describe throws for anything else, so
        // callers should check this first.
        return holder.value() instanceof InscriberRecipe
                || holder.value() instanceof ChargerRecipe
                || holder.value() instanceof TransformRecipe
                || holder.value() instanceof EntropyRecipe;
    }

    @Override
    public List<ItemStack> discoverOutputs(RecipeHolder<?> holder, ServerLevel level) {
        // Entropy outputs come from the placed output block's item form plus the drop list, so
        // they use the same helper as describe instead of the default discovery.
        if (holder.value() instanceof EntropyRecipe recipe) {
            return entropyOutputs(recipe);
        }
        return RecipeAdapter.super.discoverOutputs(holder, level);
    }

    @Override
    public RecipePlan describe(
            RecipeHolder<?> holder,
            ServerLevel level,
            Map<Integer, Integer> ingredientChoices
    ) {
        final List<Ingredient> ingredients = new ArrayList<>();
        final List<ItemStack> outputs;
        String machine;
        final ItemStack icon;
        // Stays empty for inscriber and charger recipes; only the world-based types set it, and a
        // non-empty note later becomes the unsupported reason.
        String note = "";

        if (holder.value() instanceof InscriberRecipe recipe) {
            machine = "AE2 Inscriber";
            icon = AEBlocks.INSCRIBER.stack();
            outputs = List.of(recipe.getResultItem());
            // In press mode all three slots are consumed, added in top, middle, bottom order, and
            // that order fixes the indexes used in ingredientChoices. Otherwise only the middle
            // input is consumed, and the label tells the player the presses must already be in the
            // machine.
            if (recipe.getProcessType() == InscriberProcessType.PRESS) {
                addNonEmpty(ingredients, recipe.getTopOptional());
                addNonEmpty(ingredients, recipe.getMiddleInput());
                addNonEmpty(ingredients, recipe.getBottomOptional());
            } else {
                addNonEmpty(ingredients, recipe.getMiddleInput());
                machine = machine + " (matching presses installed)";
            }
        } else if (holder.value() instanceof ChargerRecipe recipe) {
            machine = "AE2 Charger";
            icon = AEBlocks.CHARGER.stack();
            outputs = List.of(recipe.getResultItem());
            addNonEmpty(ingredients, recipe.getIngredient());
        } else if (holder.value() instanceof TransformRecipe recipe) {
            machine = "AE2 In-World Transformation";
            icon = AEItems.CERTUS_QUARTZ_CRYSTAL.stack();
            outputs = List.of(recipe.getResultItem());
            recipe.getIngredients().forEach(ingredient -> addNonEmpty(ingredients, ingredient));
            note = transformConditions(recipe);
        } else if (holder.value() instanceof EntropyRecipe recipe) {
            machine = "AE2 Entropy Manipulator (" + recipe.getMode().getSerializedName() + ")";
            icon = AEItems.ENTROPY_MANIPULATOR.stack();
            outputs = entropyOutputs(recipe);
            // The input block is turned into its item form; a block with no item form yields an
            // empty stack and adds no ingredient.
            recipe.getInput().block().ifPresent(input -> {
                final ItemStack stack = new ItemStack(input.block());
                if (!stack.isEmpty()) {
                    addNonEmpty(ingredients, Ingredient.of(stack));
                }
            });
            note = entropyConditions(recipe);
        } else {
            throw new IllegalArgumentException("Not a supported AE2 recipe type: " + holder.id());
        }

        final List<ItemStack> choices = new ArrayList<>();
        final List<List<ItemStack>> ingredientAlternatives = new ArrayList<>();
        // The first reason found wins: the note outranks the missing-output check, which outranks
        // the missing-variant and no-input checks, because each later check only fills an empty
        // reason.
        String unsupportedReason = note;
        if (unsupportedReason.isEmpty() && outputs.stream().allMatch(ItemStack::isEmpty)) {
            unsupportedReason = "The recipe does not have a fixed item output.";
        }
        for (int index = 0; index < ingredients.size(); ++index) {
            final Ingredient ingredient = ingredients.get(index);
            final List<ItemStack> variants = RecipeDiscoveryService.forLevel(level)
                    .ingredientAlternatives(ingredient, 1);
            ingredientAlternatives.add(variants);
            // An ingredient with no variants still gets an EMPTY entry, so choices stay
            // index-aligned with ingredientAlternatives and with ingredient indexes.
            if (variants.isEmpty()) {
                if (unsupportedReason.isEmpty()) {
                    unsupportedReason = "An ingredient has no matching item in this world.";
                }
                choices.add(ItemStack.EMPTY);
            } else {
                // An absent index defaults to the first variant, and floorMod wraps any stored
                // selection into range: with 3 variants, -1 picks index 2 and 4 picks index 1. The
                // pick is copied so the plan does not share the listed stack.
                final int selection = ingredientChoices.getOrDefault(index, 0);
                choices.add(variants.get(Math.floorMod(selection, variants.size())).copy());
            }
        }
        if (choices.isEmpty() && unsupportedReason.isEmpty()) {
            unsupportedReason = "The recipe has no consumable item inputs.";
        }

        // A plan is returned even when unsupportedReason is set, so the preview can still show
        // inputs and outputs alongside the reason.
        return new RecipePlan(holder.id(), RecipeKind.PROCESSING, machine, icon, choices.size(), 1,
                choices, outputs, ingredientAlternatives, unsupportedReason, holder);
    }

    /**
     * Collects the output block as an item, skipping blocks whose item form is empty, then appends
     * copies of every non-empty drop stack.
     */
    private static List<ItemStack> entropyOutputs(EntropyRecipe recipe) {
        final List<ItemStack> outputs = new ArrayList<>();
        recipe.getOutput().block().ifPresent(output -> {
            final ItemStack stack = new ItemStack(output.block());
            if (!stack.isEmpty()) {
                outputs.add(stack);
            }
        });
        recipe.getDrops().stream().filter(stack -> !stack.isEmpty()).map(ItemStack::copy).forEach(outputs::add);
        return outputs;
    }

    private static String transformConditions(TransformRecipe recipe) {
        final TransformCircumstance circumstance = recipe.getCircumstance();
        final String conditions;
        // Explosion is checked before fluid, so a circumstance reporting both is described as an
        // explosion.
        if (circumstance.isExplosion()) {
            conditions = "an explosion";
        } else if (circumstance.isFluid()) {
            // Each fluid's registry key is listed once and joined with " or ". An empty list falls
            // back to generic wording.
            final String fluids = circumstance.getFluidsForRendering().stream()
                    .map(fluid -> BuiltInRegistries.FLUID.getKey(fluid).toString())
                    .distinct()
                    .collect(Collectors.joining(" or "));
            conditions = fluids.isEmpty() ? "a matching world fluid" : "immersion in " + fluids;
        } else {
            conditions = "the recipe's world conditions";
        }

        String note = "Preview only: requires " + conditions + ". World transformations are not encoded.";
        // The extra sentence is added only for a quantum entangled singularity result with a count
        // above one.
        if (AEItems.QUANTUM_ENTANGLED_SINGULARITY.is(recipe.getResultItem())
                && recipe.getResultItem().getCount() > 1) {
            note += " Each resulting pair receives a newly generated frequency.";
        }
        return note;
    }

    private static String entropyConditions(EntropyRecipe recipe) {
        final List<String> conditions = new ArrayList<>();
        recipe.getInput().block().ifPresent(input -> conditions.add(
                "placed " + BuiltInRegistries.BLOCK.getKey(input.block()) + properties(input.properties())));
        recipe.getInput().fluid().ifPresent(input -> conditions.add(
                "world fluid " + BuiltInRegistries.FLUID.getKey(input.fluid()) + properties(input.properties())));
        // When a recipe names both a block and a fluid input, the two phrases are joined with "
        // and ".
        final String required = conditions.isEmpty() ? "a matching world position" : String.join(" and ", conditions);

        String note = "Preview only: use the Entropy Manipulator in "
                + recipe.getMode().getSerializedName() + " mode on " + required
                + ". World block and fluid changes are not encoded.";
        // A fluid output is mentioned only when there is no block output, so a recipe naming both
        // describes just the block.
        if (recipe.getOutput().block().isEmpty() && recipe.getOutput().fluid().isPresent()) {
            final var fluidOutput = recipe.getOutput().fluid().get();
            note += " Produces world fluid "
                    + BuiltInRegistries.FLUID.getKey(fluidOutput.fluid())
                    + properties(fluidOutput.properties())
                    + (fluidOutput.keepProperties() ? " (keeping existing properties)" : "")
                    + ".";
        }
        if (recipe.getOutput().block().isPresent()) {
            final var blockOutput = recipe.getOutput().block().get();
            // A plain block output is already listed as an item in outputs. It is spelled out here
            // only when it has properties, keeps existing ones, or has no item form and would
            // otherwise not appear.
            if (!blockOutput.properties().isEmpty() || blockOutput.keepProperties() || new ItemStack(blockOutput.block()).isEmpty()) {
                note += " Produces placed "
                        + BuiltInRegistries.BLOCK.getKey(blockOutput.block())
                        + properties(blockOutput.properties())
                        + (blockOutput.keepProperties() ? " (keeping existing properties)" : "")
                        + ".";
            }
        }
        return note;
    }

    private static String properties(Map<String, ?> properties) {
        // The map's own string form is appended after a single space, and an empty map adds
        // nothing.
        return properties.isEmpty() ? "" : " " + properties;
    }

    /**
     * Empty ingredients are dropped, so choice indexes count only real inputs. For example, a
     * press recipe with an empty top slot has its middle input at index 0.
     */
    private static void addNonEmpty(List<Ingredient> ingredients, Ingredient ingredient) {
        if (!ingredient.isEmpty()) {
            ingredients.add(ingredient);
        }
    }
}
