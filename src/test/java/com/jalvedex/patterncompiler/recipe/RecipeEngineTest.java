/*
 * Exercises RecipeTree and RecipeDiscoveryService against a server level whose recipe manager
 * holds only the given recipes. Each tree is built for a target stack and then settled: server
 * ticks and tree ticks alternate until the tree is ready, and the test fails after 200 rounds.
 * Tests read nodes by id, with node 0 as the target and children listed as ids of other nodes.
 * They check plans, status reasons, recipe and ingredient choices, cycle reporting, saving
 * choices, and imported processing definitions.
 */
package com.jalvedex.patterncompiler.recipe;

import static org.junit.jupiter.api.Assertions.*;

import appeng.core.definitions.AEItems;
import appeng.recipes.handlers.InscriberProcessType;
import appeng.recipes.handlers.InscriberRecipe;
import com.jalvedex.patterncompiler.pattern.StackKey;
import java.util.List;
import java.util.Map;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.*;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.fluids.FluidStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RecipeEngineTest {
    /**
     * Accepts either plank, which gives the chest recipe an ingredient with alternatives.
     */
    private static final Ingredient PLANKS = Ingredient.of(Items.OAK_PLANKS, Items.BIRCH_PLANKS);
    private static final Ingredient IRON = Ingredient.of(Items.IRON_INGOT);
    /**
     * The recipe set used by most tests. The chest needs planks and iron, both plank kinds come
     * from oak logs, and iron is smelted from raw iron. Two stick recipes force a choice, and
     * diamond and redstone are made from each other to form a cycle.
     */
    private static final RecipeHolder<?>[] WORLD = {
            holder("chest", new ShapedRecipe(3, 3, List.of(PLANKS, PLANKS, PLANKS, PLANKS, IRON, PLANKS, PLANKS, PLANKS, PLANKS),
                    new ItemStack(Items.CHEST))),
            holder("oak_planks", new ShapelessRecipe(List.of(Ingredient.of(Items.OAK_LOG)), new ItemStack(Items.OAK_PLANKS, 4))),
            holder("birch_planks", new ShapelessRecipe(List.of(Ingredient.of(Items.OAK_LOG)), new ItemStack(Items.BIRCH_PLANKS, 4))),
            holder("iron_ingot", new SmeltingRecipe(Ingredient.of(Items.RAW_IRON), new ItemStack(Items.IRON_INGOT))),
            holder("stick_from_birch", new ShapedRecipe(1, 2, List.of(Ingredient.of(Items.BIRCH_PLANKS), Ingredient.of(Items.BIRCH_PLANKS)),
                    new ItemStack(Items.STICK, 4))),
            holder("stick_from_oak", new ShapedRecipe(1, 2, List.of(Ingredient.of(Items.OAK_PLANKS), Ingredient.of(Items.OAK_PLANKS)),
                    new ItemStack(Items.STICK, 4))),
            holder("diamond", new ShapelessRecipe(List.of(Ingredient.of(Items.REDSTONE)), new ItemStack(Items.DIAMOND))),
            holder("redstone", new ShapelessRecipe(List.of(Ingredient.of(Items.DIAMOND)), new ItemStack(Items.REDSTONE)))};

    @BeforeEach
    void noMods() {
        // Called with no mod ids before each test, so ae2, which one test marks as loaded, is not
        // expected to carry into the next test.
        ModList.get().setLoaded();
    }

    private static RecipeHolder<?> holder(String path, Recipe<?> recipe) {
        return new RecipeHolder<>(ResourceLocation.fromNamespaceAndPath("test", path), recipe);
    }

    private static ServerLevel level(RecipeHolder<?>... recipes) {
        // Each level gets its own server, so recipe sets from different tests do not mix.
        var level = new ServerLevel(new MinecraftServer());
        level.getServer().getRecipeManager().replaceRecipes(List.of(recipes));
        return level;
    }

    private static RecipeTree settle(ServerLevel level, RecipeTree tree) {
        // The 200-round bound makes a tree that never settles fail the assertion instead of
        // looping. Each round ticks the server first, then the tree.
        for (int tick = 0; tick < 200 && !tree.ready(); tick++) {
            level.getServer().tickServer();
            tree.tick();
        }
        assertTrue(tree.ready(), "tree did not finish");
        return tree;
    }

    private static RecipeTree tree(ServerLevel level, Item target) {
        return settle(level, new RecipeTree(level, new ItemStack(target)));
    }

    private static List<Item> items(List<ItemStack> stacks) {
        return stacks.stream().map(ItemStack::getItem).toList();
    }

    private static List<Item> childTargets(RecipeTree tree, int nodeId) {
        // Maps a node's child ids to the items those nodes target.
        return tree.get(nodeId).children().stream().map(id -> tree.get(id).target().getItem()).toList();
    }

    @Test
    void nestedTreeGoesFromCraftingOverSmeltingToRawMaterials() {
        var level = level(WORLD);
        var tree = tree(level, Items.CHEST);

        // Three nodes: the chest, oak planks and iron ingot. Oak logs and raw iron are not nodes.
        assertEquals(3, tree.nodes().size());
        var chest = tree.get(0).plan();
        assertEquals(RecipeKind.CRAFTING, chest.kind());
        assertEquals("Crafting Table", chest.machine());
        assertEquals(3, chest.width());
        // Only the first plank alternative, oak, is used as the chosen input.
        var planks = Items.OAK_PLANKS;
        assertEquals(List.of(planks, planks, planks, planks, Items.IRON_INGOT, planks, planks, planks, planks), items(chest.inputs()));
        // There is one child per distinct input item, in first-use order. Planks fill eight slots
        // but still give a single child.
        assertEquals(List.of(Items.OAK_PLANKS, Items.IRON_INGOT), childTargets(tree, 0));

        var shapeless = tree.get(1).plan();
        assertEquals(RecipeKind.CRAFTING, shapeless.kind());
        assertEquals(List.of(Items.OAK_LOG), items(shapeless.inputs()));
        // One oak log gives 4 planks, and the plan keeps that output count.
        assertEquals(4, shapeless.outputs().getFirst().getCount());
        var smelting = tree.get(2).plan();
        assertEquals(RecipeKind.PROCESSING, smelting.kind());
        assertEquals("Furnace", smelting.machine());
        assertEquals(List.of(Items.RAW_IRON), items(smelting.inputs()));
        tree.nodes().forEach(node -> assertEquals("", node.statusReason()));
        // Raw materials stay plan inputs, not child nodes; as a target one has no recipe.
        assertTrue(tree.get(1).children().isEmpty() && tree.get(2).children().isEmpty());
        // The same level is reused. No WORLD recipe makes raw iron, so the lone node has reason
        // no_recipe and a null plan.
        var raw = tree(level, Items.RAW_IRON);
        assertEquals(1, raw.nodes().size());
        assertEquals("no_recipe", raw.get(0).statusReason());
        assertNull(raw.get(0).plan());
    }

    @Test
    void choosingAnotherRecipeChangesTheChildren() {
        var level = level(WORLD);
        var tree = tree(level, Items.STICK);
        // Two stick recipes exist, so the root waits for a choice and grows no children.
        assertEquals("choice_required", tree.get(0).statusReason());
        assertEquals(2, tree.get(0).candidates().size());
        assertTrue(tree.get(0).children().isEmpty());

        // Candidate index 1 is stick_from_oak. Settling regrows the children from the chosen plan.
        assertTrue(tree.chooseRecipe(0, 1));
        settle(level, tree);
        assertEquals("test:stick_from_oak", tree.get(0).plan().id().toString());
        assertEquals(List.of(Items.OAK_PLANKS), childTargets(tree, 0));

        // A preference keyed by the target's StackKey and a recipe id replaces the earlier index
        // choice, so after settling the child is birch planks.
        tree.preferRecipe(new StackKey(new ItemStack(Items.STICK)), ResourceLocation.parse("test:stick_from_birch"));
        settle(level, tree);
        assertEquals(List.of(Items.BIRCH_PLANKS), childTargets(tree, 0));
        assertEquals("", tree.get(0).statusReason());
    }

    @Test
    void choosingAnIngredientAlternativeChangesTheInputAndTheChild() {
        var level = level(WORLD);
        var tree = tree(level, Items.CHEST);
        // The alternatives for input 0 are the ingredient's items in its own order.
        assertEquals(List.of(Items.OAK_PLANKS, Items.BIRCH_PLANKS), items(tree.get(0).plan().alternatives().get(0)));

        // Chooses alternative 1 (birch) for input 0 of node 0. Only that slot changes; the second
        // slot keeps oak.
        assertTrue(tree.chooseIngredient(0, 0, 1));
        settle(level, tree);
        var inputs = items(tree.get(0).plan().inputs());
        assertEquals(List.of(Items.BIRCH_PLANKS, Items.OAK_PLANKS), inputs.subList(0, 2));
        // Children follow the changed inputs: birch first because slot 0 now takes it, then oak,
        // then iron.
        assertEquals(List.of(Items.BIRCH_PLANKS, Items.OAK_PLANKS, Items.IRON_INGOT), childTargets(tree, 0));
        // Node 1 is now birch planks, whose recipe also takes an oak log.
        assertEquals(List.of(Items.OAK_LOG), items(tree.get(1).plan().inputs()));
    }

    @Test
    void recipeCycleIsReported() {
        // Redstone needs diamond and diamond needs redstone, so node 1's child targets redstone
        // again. Every node is marked cycle, and the tree still settles.
        var tree = tree(level(WORLD), Items.REDSTONE);
        assertEquals(List.of(Items.DIAMOND), childTargets(tree, 0));
        assertEquals(List.of(Items.REDSTONE), childTargets(tree, 1));
        tree.nodes().forEach(node -> assertEquals("cycle", node.statusReason()));
    }

    @Test
    void ae2InscriberRecipeIsAProcessingPlan() {
        // Marks ae2 as loaded for this test only; noMods clears it before the next test.
        ModList.get().setLoaded("ae2");
        var crystal = AEItems.CERTUS_QUARTZ_CRYSTAL.asItem();
        var level = level(holder("press", new InscriberRecipe(Ingredient.of(Items.DIAMOND), new ItemStack(crystal, 2),
                Ingredient.of(Items.REDSTONE), Ingredient.EMPTY, InscriberProcessType.PRESS)));
        var node = tree(level, crystal).get(0);

        assertEquals("", node.statusReason());
        assertEquals(RecipeKind.PROCESSING, node.plan().kind());
        assertEquals("AE2 Inscriber", node.plan().machine());
        // The third constructor argument (redstone) is listed before the first (diamond), and the
        // empty ingredient is left out.
        assertEquals(List.of(Items.REDSTONE, Items.DIAMOND), items(node.plan().inputs()));
        assertEquals(List.of(crystal), items(node.plan().outputs()));
        assertEquals(2, node.plan().outputs().getFirst().getCount());
    }

    @Test
    void stackKeyIgnoresCountButNotComponents() {
        var damaged = new ItemStack(Items.DIAMOND_PICKAXE);
        damaged.set(DataComponents.DAMAGE, 10);
        // Count 3 differs from the plain stack's 1, yet the keys and their hashes match. A damage
        // component, by contrast, makes the keys differ.
        var key = new StackKey(new ItemStack(Items.DIAMOND_PICKAXE, 3));

        assertEquals(new StackKey(new ItemStack(Items.DIAMOND_PICKAXE)), key);
        assertEquals(new StackKey(new ItemStack(Items.DIAMOND_PICKAXE)).hashCode(), key.hashCode());
        assertNotEquals(new StackKey(damaged), key);
    }

    @Test
    void chosenRecipeSurvivesSaveAndLoad() {
        var level = level(WORLD);
        var tree = tree(level, Items.STICK);
        // Chooses stick_from_oak. Only the choices are carried over, and a new tree for the same
        // target applies them once it settles.
        tree.chooseRecipe(0, 1);

        var loaded = new RecipeTree(level, new ItemStack(Items.STICK));
        loaded.loadChoices(tree.saveChoices(RegistryAccess.EMPTY).copy(), RegistryAccess.EMPTY);
        settle(level, loaded);
        assertEquals("test:stick_from_oak", loaded.get(0).plan().id().toString());
    }

    @Test
    void stonecuttingAndSmithingAreDescribedWithTheirKinds() {
        var cut = holder("bricks", new StonecutterRecipe(Ingredient.of(Items.STONE), new ItemStack(Items.STONE_BRICKS)));
        var smith = holder("netherite", new SmithingTransformRecipe(Ingredient.of(Items.NETHERITE_UPGRADE_SMITHING_TEMPLATE),
                Ingredient.of(Items.DIAMOND_PICKAXE), Ingredient.of(Items.NETHERITE_INGOT), new ItemStack(Items.NETHERITE_PICKAXE)));
        // describe works on a single holder without growing a tree.
        var discovery = RecipeDiscoveryService.forLevel(level(cut, smith));

        var cutting = discovery.describe(cut, Map.of());
        assertEquals(RecipeKind.STONECUTTING, cutting.kind());
        assertEquals("Stonecutter", cutting.machine());
        assertEquals(List.of(Items.STONE), items(cutting.inputs()));
        assertEquals(List.of(Items.STONE_BRICKS), items(cutting.outputs()));
        var smithing = discovery.describe(smith, Map.of());
        assertEquals(RecipeKind.SMITHING, smithing.kind());
        assertEquals("", smithing.unsupportedReason());
        // Smithing inputs are template, base and addition, in the recipe constructor's order.
        assertEquals(List.of(Items.NETHERITE_UPGRADE_SMITHING_TEMPLATE, Items.DIAMOND_PICKAXE, Items.NETHERITE_INGOT),
                items(smithing.inputs()));
        assertEquals(List.of(Items.NETHERITE_PICKAXE), items(smithing.outputs()));
    }

    @Test
    void processingDefinitionRoundTripsAndFeedsTheTree() {
        // Rejected because it has no item or fluid inputs. The saved definition below also has no
        // item outputs and is accepted, so the missing inputs are the cause.
        assertThrows(IllegalArgumentException.class, () -> new ProcessingDefinition("Melter", "test", List.of(), List.of(),
                List.of(), List.of(new FluidStack(Fluids.LAVA, 1000)), ""));
        // A count of 200, above a normal stack size, and 1000 mB must both survive save and load.
        var saved = new ProcessingDefinition("Melter", "test", List.of(new ItemStack(Items.IRON_INGOT, 200)), List.of(),
                List.of(), List.of(new FluidStack(Fluids.LAVA, 1000)), "hot");
        var loaded = ProcessingDefinition.load(RegistryAccess.EMPTY, saved.save(RegistryAccess.EMPTY));
        assertEquals(200, loaded.inputs().getFirst().getCount());
        assertEquals(1000, loaded.fluidOutputs().getFirst().getAmount());

        var level = level(WORLD);
        // A tree can target a fluid. No WORLD recipe makes lava, so the imported definition under
        // test:melt supplies the plan.
        var tree = new RecipeTree(level, new FluidStack(Fluids.LAVA, 1));
        tree.setImportedRecipes(Map.of(ResourceLocation.parse("test:melt"), loaded));
        settle(level, tree);
        var plan = tree.get(0).plan();
        assertEquals(RecipeKind.PROCESSING, plan.kind());
        assertEquals("Melter", plan.machine());
        assertEquals("hot", plan.processingNotes());
        // The definition's iron input becomes a child node, which the WORLD smelting recipe
        // resolves with a Furnace.
        assertEquals(List.of(Items.IRON_INGOT), childTargets(tree, 0));
        assertEquals("Furnace", tree.get(1).plan().machine());
    }
}
