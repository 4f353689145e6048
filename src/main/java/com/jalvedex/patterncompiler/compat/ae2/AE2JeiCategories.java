/*
 * Adds fallback JEI categories for AE2 charger, inscriber, in-world transformation, entropy
 * manipulator and condenser recipes, and later hides any fallback recipe that another category
 * already shows. registerCategories, registerRecipes and registerRecipeCatalysts fill JEI at
 * registration time, keyed by the five RecipeType constants. onRuntimeAvailable runs once the
 * runtime exists: it scans every other category for recipe ids, recipe instances and condenser
 * catalysts, then hides matching fallbacks. The category classes build slots in setRecipe and add
 * arrows, labels and scroll grids in createRecipeExtras. Some of those extras locate slots that
 * setRecipe created, by role or by slot name.
 */
package com.jalvedex.patterncompiler.compat.ae2;

import appeng.api.config.CondenserOutput;
import appeng.api.implementations.items.IStorageComponent;
import appeng.api.stacks.AEKeyType;
import appeng.core.definitions.AEBlocks;
import appeng.core.definitions.AEItems;
import appeng.recipes.AERecipeTypes;
import appeng.recipes.entropy.EntropyMode;
import appeng.recipes.entropy.EntropyRecipe;
import appeng.recipes.entropy.PropertyValueMatcher;
import appeng.recipes.handlers.ChargerRecipe;
import appeng.recipes.handlers.InscriberProcessType;
import appeng.recipes.handlers.InscriberRecipe;
import appeng.recipes.transform.TransformRecipe;

import com.jalvedex.patterncompiler.PatternCompiler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.widgets.IRecipeExtrasBuilder;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.IRecipeManager;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.AbstractRecipeCategory;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

/**
 * Only static members; the five RecipeType constants are the shared keys that tie registration,
 * catalysts, category layout and hiding together.
 */
public final class AE2JeiCategories {
    /**
     * holderType prefixes the name, so "charger" becomes the uid patterncompiler:ae2_charger; the
     * same applies to the next three types.
     */
    public static final RecipeType<RecipeHolder<ChargerRecipe>> CHARGER = holderType("charger");
    public static final RecipeType<RecipeHolder<InscriberRecipe>> INSCRIBER = holderType("inscriber");
    public static final RecipeType<RecipeHolder<TransformRecipe>> TRANSFORM = holderType("transform");
    public static final RecipeType<RecipeHolder<EntropyRecipe>> ENTROPY = holderType("entropy");
    /**
     * The condenser type wraps a plain record instead of a RecipeHolder because its recipes are
     * built in this class rather than read from the recipe manager, so they have no holder id.
     */
    public static final RecipeType<CondenserRecipe> CONDENSER = RecipeType.create("patterncompiler", "ae2_condenser", CondenserRecipe.class);

    /**
     * Never instantiated.
     */
    private AE2JeiCategories() {
    }

    // Hides fallback recipes that another (native) JEI category already shows.
    public static void onRuntimeAvailable(IJeiRuntime runtime) {
        var recipeManager = runtime.getRecipeManager();
        // nativeIds gets both category registry names and holder ids; nativeRecipes is
        // identity-based, so only the very same Recipe object counts, whatever equals says.
        var nativeIds = new HashSet<ResourceLocation>();
        var nativeRecipes = Collections.<Recipe<?>>newSetFromMap(new IdentityHashMap<>());
        var nativeCondenserCategories = new ArrayList<IRecipeCategory<?>>();
        // Excluding the fallback categories keeps each fallback recipe from matching its own entry
        // and hiding itself.
        var fallbackCategories = Set.of(CHARGER, INSCRIBER, TRANSFORM, ENTROPY, CONDENSER);
        // includeHidden makes categories and recipes that are currently hidden still count as
        // native coverage.
        var nativeCategories = recipeManager.createRecipeCategoryLookup()
                .includeHidden()
                .get()
                .filter(category -> !fallbackCategories.contains(category.getRecipeType()))
                .toList();
        for (var category : nativeCategories) {
            // A category from another mod that throws or fails to link is logged and skipped, so
            // the remaining categories are still inspected.
            try {
                collectNativeRecipes(recipeManager, category, nativeIds, nativeRecipes);
                // Condenser recipes carry no id to compare, so categories with the condenser block
                // as a catalyst are kept for the output-based check below.
                var hasCondenserCatalyst = recipeManager.createRecipeCatalystLookup(category.getRecipeType())
                        .includeHidden()
                        .getItemStack()
                        .anyMatch(stack -> stack.is(AEBlocks.CONDENSER.asItem()));
                if (hasCondenserCatalyst) {
                    nativeCondenserCategories.add(category);
                }
            } catch (RuntimeException | LinkageError exception) {
                PatternCompiler.LOGGER.warn(
                        "Cannot inspect native JEI category {} for AE2 fallback coverage",
                        category.getRecipeType().getUid(),
                        exception
                );
            }
        }

        // The four holder-based types are matched by id or by recipe instance; the condenser is
        // handled separately afterwards.
        hideCovered(recipeManager, CHARGER, nativeIds, nativeRecipes);
        hideCovered(recipeManager, INSCRIBER, nativeIds, nativeRecipes);
        hideCovered(recipeManager, TRANSFORM, nativeIds, nativeRecipes);
        hideCovered(recipeManager, ENTROPY, nativeIds, nativeRecipes);

        // The lookup is collected into a list before any hiding starts. Each condenser recipe
        // becomes an OUTPUT focus on its result stack.
        for (var condenserRecipe : recipeManager.createRecipeLookup(CONDENSER).includeHidden().get().toList()) {
            var focus = runtime.getJeiHelpers()
                    .getFocusFactory()
                    .createFocus(RecipeIngredientRole.OUTPUT, VanillaTypes.ITEM_STACK, condenserRecipe.output());
            // The first native condenser category that has any recipe producing the same output
            // hides this recipe, and the break stops further checks for it.
            for (var category : nativeCondenserCategories) {
                if (recipeManager.createRecipeLookup(category.getRecipeType())
                        .includeHidden()
                        .limitFocus(List.of(focus))
                        .get()
                        .findAny()
                        .isPresent()) {
                    recipeManager.hideRecipes(CONDENSER, List.of(condenserRecipe));
                    break;
                }
            }
        }
    }

    /**
     * The type parameter T lets category.getRegistryName accept the stream's elements without a
     * cast. Each recipe contributes its non-null registry name; a RecipeHolder also contributes
     * its id; a bare Recipe goes into the identity set. Ids that repeat collapse in the set.
     */
    private static <T> void collectNativeRecipes(
            IRecipeManager recipeManager,
            IRecipeCategory<T> category,
            Set<ResourceLocation> ids,
            Set<Recipe<?>> recipes) {
        recipeManager.createRecipeLookup(category.getRecipeType()).includeHidden().get().forEach(recipe -> {
            var registryName = category.getRegistryName(recipe);
            if (registryName != null) {
                ids.add(registryName);
            }
            if (recipe instanceof RecipeHolder<?> holder) {
                ids.add(holder.id());
            } else if (recipe instanceof Recipe<?> nativeRecipe) {
                recipes.add(nativeRecipe);
            }
        });
    }

    /**
     * A fallback holder counts as covered when its id was seen natively, or when its wrapped
     * recipe is the identical object some native category shows directly.
     */
    private static <R extends Recipe<?>> void hideCovered(
            IRecipeManager recipeManager,
            RecipeType<RecipeHolder<R>> fallbackType,
            Set<ResourceLocation> nativeIds,
            Set<Recipe<?>> nativeRecipes) {
        var covered = recipeManager.createRecipeLookup(fallbackType)
                .includeHidden()
                .get()
                .filter(holder -> nativeIds.contains(holder.id())
                        || nativeRecipes.contains(holder.value()))
                .toList();
        // hideRecipes is called only when something matched.
        if (!covered.isEmpty()) {
            recipeManager.hideRecipes(fallbackType, covered);
        }
    }

    /**
     * Builds a holder-based type in this mod's namespace, for example "inscriber" gives
     * patterncompiler:ae2_inscriber.
     */
    private static <R extends Recipe<?>> RecipeType<RecipeHolder<R>> holderType(String name) {
        return RecipeType.createRecipeHolderType(id("ae2_" + name));
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("patterncompiler", path);
    }

    /**
     * One GUI helper is shared for building every category's icon drawable.
     */
    public static void registerCategories(IRecipeCategoryRegistration registration) {
        var guiHelper = registration.getJeiHelpers().getGuiHelper();
        registration.addRecipeCategories(
                new ChargerCategory(guiHelper),
                new InscriberCategory(guiHelper),
                new TransformCategory(guiHelper),
                new EntropyCategory(guiHelper),
                new CondenserCategory(guiHelper));
    }

    /**
     * Recipes are read from the client level's recipe manager. With no level loaded the method
     * returns early and adds nothing, not even the condenser entries.
     */
    public static void registerRecipes(IRecipeRegistration registration) {
        var level = Minecraft.getInstance().level;
        if (level == null) {
            return;
        }

        var recipeManager = level.getRecipeManager();
        registration.addRecipes(CHARGER, recipeManager.getAllRecipesFor(AERecipeTypes.CHARGER));
        registration.addRecipes(INSCRIBER, recipeManager.getAllRecipesFor(AERecipeTypes.INSCRIBER));
        registration.addRecipes(TRANSFORM, recipeManager.getAllRecipesFor(AERecipeTypes.TRANSFORM));
        registration.addRecipes(ENTROPY, recipeManager.getAllRecipesFor(AERecipeTypes.ENTROPY));

        // Keeps every item stack JEI knows whose item implements IStorageComponent and reports
        // itself as a storage component for that particular stack.
        var installedComponents = registration.getIngredientManager().getAllItemStacks().stream()
                .filter(stack -> stack.getItem() instanceof IStorageComponent component
                        && component.isStorageComponent(stack))
                .toList();
        // Exactly two condenser recipes are registered, one per output mode, each listing the
        // components large enough for that mode.
        registration.addRecipes(CONDENSER, List.of(
                condenser(CondenserOutput.MATTER_BALLS, AEItems.MATTER_BALL.stack(), installedComponents),
                condenser(CondenserOutput.SINGULARITY, AEItems.SINGULARITY.stack(), installedComponents)));
    }

    /**
     * Links each machine's stack to its category; the transformation category gets no catalyst
     * here.
     */
    public static void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        registration.addRecipeCatalyst(AEBlocks.CHARGER.stack(), CHARGER);
        registration.addRecipeCatalyst(AEBlocks.INSCRIBER.stack(), INSCRIBER);
        registration.addRecipeCatalyst(AEItems.ENTROPY_MANIPULATOR.stack(), ENTROPY);
        registration.addRecipeCatalyst(AEBlocks.CONDENSER.stack(), CONDENSER);
    }

    /**
     * A component is viable when its byte count times eight reaches the mode's required power. For
     * example, 1024 bytes gives 8192, which passes for any requirement up to 8192. Viable stacks
     * are copied, so the recipe holds its own instances.
     */
    private static CondenserRecipe condenser(
            CondenserOutput mode,
            ItemStack output,
            List<ItemStack> components) {
        var viable = components.stream()
                .filter(stack -> {
                    var component = (IStorageComponent) stack.getItem();
                    return component.getBytes(stack) * 8 >= mode.requiredPower;
                })
                .map(ItemStack::copy)
                .toList();
        return new CondenserRecipe(mode, output, viable);
    }

    /**
     * storageComponents may be empty when no installed component is large enough;
     * CondenserCategory then shows a notice in place of a usable slot.
     */
    public record CondenserRecipe(
            CondenserOutput mode,
            ItemStack output,
            List<ItemStack> storageComponents) {
    }

    /**
     * Base for the four holder-based categories. It turns the icon stack into a drawable and
     * reports the holder id as the registry name, the same kind of id collectNativeRecipes records
     * and hideCovered compares.
     */
    private abstract static class HolderCategory<R extends Recipe<?>>
            extends AbstractRecipeCategory<RecipeHolder<R>> {
        HolderCategory(
                RecipeType<RecipeHolder<R>> type,
                Component title,
                ItemStack icon,
                IGuiHelper guiHelper,
                int width,
                int height) {
            super(type, title, guiHelper.createDrawableItemStack(icon), width, height);
        }

        @Override
        public ResourceLocation getRegistryName(RecipeHolder<R> recipe) {
            return recipe.id();
        }
    }

    /**
     * 168 by 70 layout: input on the left, result on the right, and an optional crank slot below.
     */
    private static final class ChargerCategory
            extends HolderCategory<ChargerRecipe> {
        ChargerCategory(IGuiHelper guiHelper) {
            super(CHARGER, AEBlocks.CHARGER.stack().getHoverName(), AEBlocks.CHARGER.stack(), guiHelper, 168, 70);
        }

        @Override
        public void setRecipe(
                IRecipeLayoutBuilder builder,
                RecipeHolder<ChargerRecipe> recipe,
                IFocusGroup focuses) {
            // input and output skip empty ingredients or results, so a recipe missing one leaves
            // that position blank.
            input(builder, recipe.value().getIngredient(), "input", 35, 7);
            output(builder, recipe.value().getResultItem(), "output", 115, 7);
            // The crank is a catalyst-role slot, so it is shown as a helper and not as a consumed
            // ingredient.
            builder.addSlot(RecipeIngredientRole.CATALYST, 4, 39)
                    .setStandardSlotBackground()
                    .addItemStack(AEBlocks.CRANK.stack())
                    .addRichTooltipCallback((slotView, tooltip) -> tooltip.add(
                            Component.literal("Optional manual power source")));
        }

        @Override
        public void createRecipeExtras(
                IRecipeExtrasBuilder builder,
                RecipeHolder<ChargerRecipe> recipe,
                IFocusGroup focuses) {
            // The arrow sits between the input at x 35 and the output at x 115.
            builder.addRecipeArrow().setPosition(73, 7);
            // Only used to build the label text; the energy figure beside it is a fixed string.
            int crankTurns = 10;
            text(
                    builder,
                    "Power: 1600 AE\nOr " + crankTurns + " crank turns",
                    27,
                    37,
                    139,
                    30);
        }
    }

    private static final class InscriberCategory
            extends HolderCategory<InscriberRecipe> {
        InscriberCategory(IGuiHelper guiHelper) {
            super(INSCRIBER, AEBlocks.INSCRIBER.stack().getHoverName(), AEBlocks.INSCRIBER.stack(), guiHelper, 168, 82);
        }

        @Override
        public void setRecipe(
                IRecipeLayoutBuilder builder,
                RecipeHolder<InscriberRecipe> recipe,
                IFocusGroup focuses) {
            var value = recipe.value();
            // In inscribe mode the top and bottom presses become catalysts (not consumed); in any
            // other mode they are ordinary inputs.
            var isInscribe = value.getProcessType() == InscriberProcessType.INSCRIBE;
            // An absent top or bottom press comes back as an empty Ingredient, which press skips
            // without adding a slot.
            press(builder, value.getTopOptional(), "top", 9, 3, isInscribe);
            input(builder, value.getMiddleInput(), "middle", 40, 23);
            press(builder, value.getBottomOptional(), "bottom", 9, 43, isInscribe);
            output(builder, value.getResultItem(), "output", 124, 23);
        }

        @Override
        public void createRecipeExtras(
                IRecipeExtrasBuilder builder,
                RecipeHolder<InscriberRecipe> recipe,
                IFocusGroup focuses) {
            builder.addRecipeArrow().setPosition(80, 23);
            // The footer text follows the same inscribe check as the press roles.
            var process = recipe.value().getProcessType() == InscriberProcessType.INSCRIBE
                    ? "Presses are reusable"
                    : "All inputs are consumed";
            text(builder, process, 2, 65, 164, 16);
        }

        /**
         * The slot role and the tooltip both follow reusable, so the role JEI uses for lookups
         * matches what the tooltip says.
         */
        private static void press(
                IRecipeLayoutBuilder builder,
                Ingredient ingredient,
                String name,
                int x,
                int y,
                boolean reusable) {
            if (ingredient.isEmpty()) {
                return;
            }
            builder.addSlot(
                            reusable ? RecipeIngredientRole.CATALYST : RecipeIngredientRole.INPUT,
                            x,
                            y)
                    .setSlotName(name)
                    .setStandardSlotBackground()
                    .addIngredients(ingredient)
                    .addRichTooltipCallback((slotView, tooltip) -> tooltip.add(
                            Component.literal(reusable ? "Reusable press (not consumed)" : "Consumed by pressing")));
        }
    }

    private static final class TransformCategory
            extends HolderCategory<TransformRecipe> {
        TransformCategory(IGuiHelper guiHelper) {
            super(
                    TRANSFORM,
                    Component.literal("AE2 item transformation"),
                    AEItems.CERTUS_QUARTZ_CRYSTAL_CHARGED.stack(),
                    guiHelper,
                    182,
                    100);
        }

        @Override
        public void setRecipe(
                IRecipeLayoutBuilder builder,
                RecipeHolder<TransformRecipe> recipe,
                IFocusGroup focuses) {
            var value = recipe.value();
            // Input slots get no position here; createRecipeExtras collects them by role and lays
            // them out in a 3 by 3 scroll grid. The index numbers slot names in ingredient order:
            // input_0, input_1, and so on.
            var inputIndex = 0;
            for (var ingredient : value.getIngredients()) {
                builder.addInputSlot()
                        .setSlotName("input_" + inputIndex++)
                        .setStandardSlotBackground()
                        .addIngredients(ingredient);
            }
            output(builder, value.getResultItem(), "output", 157, 31);

            // The environment slot uses the catalyst role, so the grid built later from INPUT
            // slots leaves it out.
            var conditionSlot = builder.addSlot(RecipeIngredientRole.CATALYST, 99, 31)
                    .setSlotName("environment")
                    .setStandardSlotBackground();
            // For a fluid condition every non-empty fluid is shown in its source form. The
            // renderer capacity of 1 with an amount of 1 draws each fluid full.
            if (value.circumstance.isFluid()) {
                for (var fluid : value.circumstance.getFluidsForRendering()) {
                    if (fluid != Fluids.EMPTY) {
                        conditionSlot.addFluidStack(renderFluid(fluid), 1L);
                    }
                }
                conditionSlot.setFluidRenderer(1L, false, 16, 16)
                        .addRichTooltipCallback((slotView, tooltip) -> {
                            // The default fluid tooltip lines are cleared and replaced, since the
                            // slot's amount has no real meaning here. The tag text is read back
                            // from the condition's JSON form.
                            tooltip.clear();
                            tooltip.add(Component.literal("Submerge the ingredients in a matching world fluid"));
                            tooltip.add(
                                    Component.literal("Fluid tag: " + value.circumstance.toJson().get("tag").getAsString()));
                            tooltip.add(Component.literal("Environmental condition; no fixed fluid quantity is consumed"));
                        });
            } else if (value.circumstance.isExplosion()) {
                // For an explosion condition the slot cycles through tiny TNT and vanilla TNT as
                // example sources; a condition that is neither fluid nor explosion leaves the slot
                // empty.
                conditionSlot.addItemStacks(List.of(AEBlocks.TINY_TNT.stack(), new ItemStack(Blocks.TNT)))
                        .addRichTooltipCallback((slotView, tooltip) -> tooltip.add(
                                Component.literal("Explosion required; TNT is an example source")));
            }
        }

        @Override
        public void createRecipeExtras(
                IRecipeExtrasBuilder builder,
                RecipeHolder<TransformRecipe> recipe,
                IFocusGroup focuses) {
            // Only INPUT-role slots are gathered, which excludes the output and the environment
            // slot added in setRecipe.
            var inputs = builder.getRecipeSlots().getSlots(RecipeIngredientRole.INPUT);
            builder.addScrollGridWidget(inputs, 3, 3).setPosition(2, 16);
            builder.addRecipeArrow().setPosition(69, 31);
            builder.addRecipeArrow().setPosition(124, 31);
            // Any condition that is not an explosion gets the fluid wording.
            var requirement = recipe.value().circumstance.isExplosion()
                    ? "Trigger an explosion"
                    : "Submerge in the shown fluid";
            text(builder, "Ingredients", 2, 2, 65, 12);
            text(builder, requirement, 73, 5, 106, 23);
            text(builder, "In-world transformation", 2, 82, 178, 16);
        }
    }

    private static final class EntropyCategory
            extends HolderCategory<EntropyRecipe> {
        EntropyCategory(IGuiHelper guiHelper) {
            super(ENTROPY, AEItems.ENTROPY_MANIPULATOR.stack().getHoverName(), AEItems.ENTROPY_MANIPULATOR.stack(), guiHelper, 182, 134);
        }

        @Override
        public void setRecipe(
                IRecipeLayoutBuilder builder,
                RecipeHolder<EntropyRecipe> recipe,
                IFocusGroup focuses) {
            var value = recipe.value();
            // A block input and a fluid input may both be present; each gets its own slot at x 7
            // and x 29.
            value.getInput().block().ifPresent(input -> worldBlock(
                    builder,
                    RecipeIngredientRole.INPUT,
                    input.block(),
                    "input_block",
                    7,
                    21,
                    "Required block state: " + matchers(input.properties())));
            value.getInput().fluid().ifPresent(input -> worldFluid(
                    builder,
                    RecipeIngredientRole.INPUT,
                    input.fluid(),
                    "input_fluid",
                    29,
                    21,
                    "Required fluid state: " + matchers(input.properties())));

            // Output block and output fluid have separate slots at x 102 and x 124, but the fluid
            // is shown only when no block output exists, matching the precedence note in the
            // detail text.
            value.getOutput().block().ifPresent(result -> worldBlock(
                    builder,
                    RecipeIngredientRole.OUTPUT,
                    result.block(),
                    "output_block",
                    102,
                    21,
                    outputState(
                            result.keepProperties(),
                            result.properties())));
            if (value.getOutput().block().isEmpty()) {
                value.getOutput().fluid().ifPresent(result -> worldFluid(
                        builder,
                        RecipeIngredientRole.OUTPUT,
                        result.fluid(),
                        "output_fluid",
                        124,
                        21,
                        outputState(
                                result.keepProperties(),
                                result.properties())));
            }

            // Empty drop stacks are skipped and the counter advances only on kept drops, so drops
            // [A, empty, B] become drop_0 and drop_1. These slots are unpositioned until the
            // scroll grid places them.
            var dropIndex = 0;
            for (var drop : value.getDrops()) {
                if (!drop.isEmpty()) {
                    builder.addOutputSlot()
                            .setSlotName("drop_" + dropIndex++)
                            .setStandardSlotBackground()
                            .addItemStack(drop.copy());
                }
            }
        }

        @Override
        public void createRecipeExtras(
                IRecipeExtrasBuilder builder,
                RecipeHolder<EntropyRecipe> recipe,
                IFocusGroup focuses) {
            var value = recipe.value();
            // Any mode other than HEAT is treated as cooling.
            var action = value.getMode() == EntropyMode.HEAT
                    ? "Heat / right-click"
                    : "Cool / shift + right-click";
            text(builder, action + " / 1600 AE", 2, 1, 178, 16);
            builder.addRecipeArrow().setPosition(63, 21);
            // True when the output block's default state is air, when there is no block output and
            // the fluid output is EMPTY, or when neither output exists.
            var removesWorldObject = value.getOutput().block()
                    .map(output -> output.block().defaultBlockState().isAir())
                    .orElseGet(() -> value.getOutput().fluid()
                            .map(output -> output.fluid() == Fluids.EMPTY)
                            .orElse(true));
            if (removesWorldObject) {
                text(builder, "Air / removed", 98, 24, 81, 15);
            }
            text(builder, "World input", 2, 40, 78, 12);
            text(builder, "World result", 97, 40, 83, 12);

            // Detail lines are built in a fixed order: input block, input fluid, then the output
            // description, joined by newlines into one text block.
            var details = new ArrayList<String>();
            details.add(value.getInput().block()
                    .map(input -> "Block: "
                            + BuiltInRegistries.BLOCK.getKey(input.block())
                            + " "
                            + matchers(input.properties()))
                    .orElse("Input block: unrestricted"));
            details.add(value.getInput().fluid()
                    .map(input -> "Fluid: "
                            + BuiltInRegistries.FLUID.getKey(input.fluid())
                            + " "
                            + matchers(input.properties()))
                    .orElse("Input fluid: unrestricted"));
            // When both outputs are declared, only the block is described and an extra line notes
            // that it wins over the fluid.
            if (value.getOutput().block().isPresent()) {
                var output = value.getOutput().block().get();
                details.add("Replace with block: "
                        + BuiltInRegistries.BLOCK.getKey(output.block())
                        + " "
                        + outputState(
                                output.keepProperties(),
                                output.properties()));
                if (value.getOutput().fluid().isPresent()) {
                    details.add("Block output takes precedence over the declared fluid output");
                }
            } else if (value.getOutput().fluid().isPresent()) {
                var output = value.getOutput().fluid().get();
                details.add("Replace with fluid: "
                        + BuiltInRegistries.FLUID.getKey(output.fluid())
                        + " "
                        + outputState(
                                output.keepProperties(),
                                output.properties()));
            } else {
                details.add("World block / fluid is removed (replaced with air)");
            }
            text(builder, String.join("\n", details), 2, 53, 178, 25);
            text(
                    builder,
                    value.getDrops().isEmpty()
                            ? "No additional item drops"
                            : "Additional item drops",
                    2,
                    81,
                    178,
                    12);

            // Drop slots are found by the drop_ name prefix given in setRecipe; slots without a
            // name compare as the empty string and never match.
            var drops = builder.getRecipeSlots().getSlots().stream()
                    .filter(slot -> slot.getSlotName().orElse("").startsWith("drop_"))
                    .toList();
            // The 8 by 2 scroll grid at y 96 is added only when at least one drop slot exists.
            if (!drops.isEmpty()) {
                builder.addScrollGridWidget(drops, 8, 2).setPosition(2, 96);
            }
        }
    }

    /**
     * Extends AbstractRecipeCategory directly because its record is not a RecipeHolder and so has
     * no id to reuse.
     */
    private static final class CondenserCategory
            extends AbstractRecipeCategory<CondenserRecipe> {
        CondenserCategory(IGuiHelper guiHelper) {
            super(CONDENSER, AEBlocks.CONDENSER.stack().getHoverName(), guiHelper.createDrawableItemStack(AEBlocks.CONDENSER.stack()), 182, 96);
        }

        @Override
        public ResourceLocation getRegistryName(CondenserRecipe recipe) {
            // The registry name comes from the mode, for example MATTER_BALLS gives
            // patterncompiler:ae2_condenser/matter_balls. Locale.ROOT keeps the lowercasing
            // independent of the user's locale.
            return id("ae2_condenser/" + recipe.mode().name().toLowerCase(Locale.ROOT));
        }

        @Override
        public void setRecipe(
                IRecipeLayoutBuilder builder,
                CondenserRecipe recipe,
                IFocusGroup focuses) {
            // All viable components sit in one catalyst slot that cycles through them; with an
            // empty list the slot stays blank.
            builder.addSlot(RecipeIngredientRole.CATALYST, 15, 18)
                    .setSlotName("storage_component")
                    .setStandardSlotBackground()
                    .addItemStacks(recipe.storageComponents())
                    .addRichTooltipCallback((slotView, tooltip) -> tooltip.add(
                            Component.literal(
                                    "Reusable storage component; enough capacity for "
                                            + recipe.mode().requiredPower
                                            + " matter")));
            output(builder, recipe.output(), "output", 144, 18);
        }

        @Override
        public void createRecipeExtras(
                IRecipeExtrasBuilder builder,
                CondenserRecipe recipe,
                IFocusGroup focuses) {
            builder.addRecipeArrow().setPosition(89, 18);
            text(builder, "Storage component", 2, 1, 105, 13);
            text(
                    builder,
                    "Required matter: " + recipe.mode().requiredPower
                            + "\nConsumes items / fluids\n" + "1 item or "
                            + AEKeyType.fluids().getAmountPerOperation()
                            + " mB = 1 matter",
                    2,
                    43,
                    178,
                    49);
            // The notice covers the area of the empty storage-component slot.
            if (recipe.storageComponents().isEmpty()) {
                text(
                        builder,
                        "No suitable component installed in this pack",
                        2,
                        16,
                        80,
                        26);
            }
        }
    }

    /**
     * Adds a positioned input slot only for a non-empty ingredient; otherwise no slot is added, so
     * a slot-name lookup finds nothing.
     */
    private static void input(
            IRecipeLayoutBuilder builder,
            Ingredient ingredient,
            String name,
            int x,
            int y) {
        if (!ingredient.isEmpty()) {
            builder.addInputSlot(x, y)
                    .setSlotName(name)
                    .setStandardSlotBackground()
                    .addIngredients(ingredient);
        }
    }

    /**
     * The stack is copied, so JEI never holds the recipe's own result instance.
     */
    private static void output(
            IRecipeLayoutBuilder builder,
            ItemStack stack,
            String name,
            int x,
            int y) {
        if (!stack.isEmpty()) {
            builder.addOutputSlot(x, y)
                    .setSlotName(name)
                    .setStandardSlotBackground()
                    .addItemStack(stack.copy());
        }
    }

    /**
     * A block without an item form yields an empty ItemStack (air, for example), and then no slot
     * is added, so that state shows only in the text.
     */
    private static void worldBlock(
            IRecipeLayoutBuilder builder,
            RecipeIngredientRole role,
            Block block,
            String name,
            int x,
            int y,
            String constraints) {
        var stack = new ItemStack(block);
        if (stack.isEmpty()) {
            return;
        }
        builder.addSlot(role, x, y)
                .setSlotName(name)
                .setStandardSlotBackground()
                .addItemStack(stack)
                .addRichTooltipCallback((slotView, tooltip) -> {
                    tooltip.add(Component.literal(
                            "World block: " + BuiltInRegistries.BLOCK.getKey(block)));
                    tooltip.add(Component.literal(constraints));
                });
    }

    /**
     * The EMPTY fluid gets no slot. The tooltip is cleared so the world-fluid lines replace JEI's
     * default name and amount lines.
     */
    private static void worldFluid(
            IRecipeLayoutBuilder builder,
            RecipeIngredientRole role,
            Fluid fluid,
            String name,
            int x,
            int y,
            String constraints) {
        if (fluid == Fluids.EMPTY) {
            return;
        }
        builder.addSlot(role, x, y)
                .setSlotName(name)
                .setStandardSlotBackground()
                .addFluidStack(renderFluid(fluid), 1L)
                .setFluidRenderer(1L, false, 16, 16)
                .addRichTooltipCallback((slotView, tooltip) -> {
                    tooltip.clear();
                    tooltip.add(Component.literal(
                            "World fluid: " + BuiltInRegistries.FLUID.getKey(fluid)));
                    tooltip.add(Component.literal(constraints));
                });
    }

    /**
     * A flowing fluid maps to its source fluid, for example flowing water to water, so the slot
     * renders the source form; other fluids pass through unchanged.
     */
    private static Fluid renderFluid(Fluid fluid) {
        return fluid instanceof FlowingFluid flowingFluid
                ? flowingFluid.getSource()
                : fluid;
    }

    /**
     * Entries are sorted by key for a stable order. For example {facing: north or south, age: 0 to
     * 3} gives "age=0..3, facing=north | south". An empty map gives "any properties". The switch
     * has no default, so the compiler checks that the three cases cover every matcher.
     */
    private static String matchers(Map<String, PropertyValueMatcher> properties) {
        if (properties.isEmpty()) {
            return "any properties";
        }
        return properties.entrySet().stream()
                .sorted(Map.Entry.comparingByKey())
                .map(entry -> entry.getKey() + "=" + switch (entry.getValue()) {
                    case PropertyValueMatcher.SingleValue single -> single.value();
                    case PropertyValueMatcher.MultiValue multi -> String.join(" | ", multi.values());
                    case PropertyValueMatcher.Range range -> range.min() + ".." + range.max();
                })
                .collect(Collectors.joining(", "));
    }

    /**
     * Starts from the keep-or-default phrase and appends sorted overrides, for example
     * keepProperties true with {lit=true} gives "preserve matching input properties; set
     * lit=true".
     */
    private static String outputState(
            boolean keepProperties,
            Map<String, String> properties) {
        var base = keepProperties
                ? "preserve matching input properties"
                : "default properties";
        if (properties.isEmpty()) {
            return base;
        }
        var applied = properties.entrySet().stream()
                .sorted(Map.Entry.comparingByKey())
                .map(entry -> entry.getKey() + "=" + entry.getValue())
                .collect(Collectors.joining(", "));
        return base + "; set " + applied;
    }

    /**
     * Every label uses opaque dark grey (alpha FF, RGB 404040) at the given position and box size.
     */
    private static void text(
            IRecipeExtrasBuilder builder,
            String value,
            int x,
            int y,
            int width,
            int height) {
        builder.addText(Component.literal(value), width, height)
                .setPosition(x, y)
                .setColor(0xFF404040);
    }
}
