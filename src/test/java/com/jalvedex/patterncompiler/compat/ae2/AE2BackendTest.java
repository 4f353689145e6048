/*
 * End-to-end tests of the compiler's AE2 backend on the example host. The compiler joins the
 * controller's grid, and the client menu drives it with actions, each followed by ticks so the
 * server can act and sync a snapshot back. Encoded patterns are taken from the compiler's output
 * slots and decoded with AE2's helper to check their kind, inputs and outputs. start() fills the
 * grid with energy so encoding is paid from it, and the last test drains that energy to check the
 * failure path.
 */
package com.jalvedex.patterncompiler.compat.ae2;

import static com.jalvedex.patterncompiler.example.ExampleHost.COMPILER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.AECapabilities;
import appeng.api.config.Actionable;
import appeng.api.config.PowerMultiplier;
import appeng.api.crafting.IPatternDetails;
import appeng.api.crafting.PatternDetailsHelper;
import appeng.api.networking.energy.IEnergyService;
import appeng.api.stacks.AEFluidKey;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import appeng.blockentity.networking.ControllerBlockEntity;
import appeng.crafting.pattern.AECraftingPattern;
import appeng.crafting.pattern.AEProcessingPattern;
import appeng.crafting.pattern.AESmithingTablePattern;
import appeng.crafting.pattern.AEStonecuttingPattern;

import com.jalvedex.patterncompiler.example.ExampleHost;
import com.jalvedex.patterncompiler.menu.PatternCompilerMenu;
import com.jalvedex.patterncompiler.network.CompilerAction;
import com.jalvedex.patterncompiler.network.RecipeRow;
import com.jalvedex.patterncompiler.recipe.ProcessingDefinition;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.SmithingTransformRecipe;
import net.minecraft.world.item.crafting.StonecutterRecipe;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AE2BackendTest {
    /**
     * All four fields are set fresh by start() before each test; menu is the client-side menu
     * whose snapshot the assertions read.
     */
    private ExampleHost host;
    private PatternCompilerMenu menu;
    private ControllerBlockEntity controller;
    private IEnergyService energy;

    /** The example's world with its AE2 grid filled with energy; the compiler's default backend is AE2. */
    @BeforeEach
    void start() {
        host = new ExampleHost();
        controller = host.ae2Controller();
        // The grid's energy service, which the tests fill, drain and read to see what encoding
        // costs the grid rather than the compiler.
        energy = controller.getGridNode(null).getGrid().getEnergyService();
        // Fills the grid to the controller's capacity, so the first test can expect exactly
        // CAPACITY minus the cost of the encoded patterns.
        energy.injectPower(ControllerBlockEntity.CAPACITY, Actionable.MODULATE);
        host.openMenu();
        menu = host.clientMenu();
        // Gives the opened menu a few ticks to sync its first snapshot before a test acts on it.
        host.tick(5);
    }

    /**
     * Tree-wide actions such as SELECT_MISSING, ENCODE and REFRESH pass node -1, while row actions
     * pass the row index; the 10 ticks let the server handle the action and send back an updated
     * snapshot.
     */
    private void action(CompilerAction action, int node, String text) {
        menu.sendAction(action, node, 0, text);
        host.tick(10);
    }

    /**
     * Returns one status string per row, in row order, such as "missing" or "known".
     */
    private List<String> statuses() {
        return menu.snapshot().rows().stream().map(RecipeRow::status).toList();
    }

    /** Encodes the missing rows of the current target and takes the encoded patterns out of the output slots. */
    private List<ItemStack> encodeMissing() {
        action(CompilerAction.SELECT_MISSING, -1, "");
        action(CompilerAction.ENCODE, -1, "");
        // Extra ticks so the encode job can finish before its message is required to read
        // "complete".
        host.tick(40);
        assertEquals("complete", menu.snapshot().message());
        List<ItemStack> patterns = new ArrayList<>();
        // Scans slots 1 through 18 and skips slot 0; each extraction takes up to 64 and really
        // removes the stack, so the patterns leave the compiler. Empty slots are dropped, so list
        // order follows slot order.
        for (int slot = 1; slot < 19; slot++) {
            ItemStack stack = host.compiler().inventory().extractItem(slot, 64, false);
            if (!stack.isEmpty()) patterns.add(stack);
        }
        return patterns;
    }

    private IPatternDetails decode(ItemStack pattern) {
        return PatternDetailsHelper.decodePattern(pattern, host.level);
    }

    private static GenericStack stack(Item item, int count) {
        return GenericStack.fromItemStack(new ItemStack(item, count));
    }

    /**
     * Sets the chest as the target and then chooses a recipe on node 2; the tests expect three
     * rows from the resulting tree.
     */
    private void chestTree() {
        menu.sendTarget(new ItemStack(Items.CHEST));
        host.tick(10);
        action(CompilerAction.CHOOSE_RECIPE, 2, "");
    }

    @Test
    void joinsTheGridPaysWithItsEnergyAndScansItsPatterns() {
        // Looks up the compiler block's grid node through AE2's in-world capability at the
        // compiler's position, so the test can check it shares the controller's grid.
        var compilerNode = host.level.getCapability(AECapabilities.IN_WORLD_GRID_NODE_HOST, COMPILER, null).getGridNode(null);
        assertSame(controller.getGridNode(null).getGrid(), compilerNode.getGrid());
        assertTrue(compilerNode.isActive() && menu.snapshot().connected());
        chestTree();
        assertEquals(List.of("missing", "missing", "missing"), statuses());
        List<ItemStack> patterns = encodeMissing();
        assertEquals(50_000, host.compiler().energy().getEnergyStored());
        // Three rows were missing, so three patterns were paid for: CAPACITY minus 150 AE.
        assertEquals(ControllerBlockEntity.CAPACITY - 3 * 50, energy.getStoredPower(), 1e-9, "100 FE = 50 AE per pattern");

        // Slot order puts the chest crafting pattern third and the raw iron smelting pattern
        // second.
        var chest = (AECraftingPattern) decode(patterns.get(2));
        GenericStack oak = stack(Items.OAK_PLANKS, 1);
        // Sparse inputs keep the 3x3 grid positions: oak planks fill every cell except index 4,
        // the centre, which holds the iron ingot.
        assertEquals(List.of(oak, oak, oak, oak, stack(Items.IRON_INGOT, 1), oak, oak, oak, oak), chest.getSparseInputs());
        assertEquals(List.of(stack(Items.CHEST, 1)), chest.getOutputs());
        var iron = (AEProcessingPattern) decode(patterns.get(1));
        assertEquals(List.of(stack(Items.RAW_IRON, 1)), iron.getSparseInputs());
        assertEquals(List.of(stack(Items.IRON_INGOT, 1)), iron.getOutputs());

        // Putting the encoded chest pattern into the controller makes the grid know it; the
        // refresh is needed before the row statuses pick it up.
        controller.getPatterns().add(patterns.get(2));
        action(CompilerAction.REFRESH, -1, "");
        assertEquals(List.of("known", "missing", "missing"), statuses());
        assertTrue(chest.canSubstitute());
        // Chooses ingredient option 1 on row 0, which the later assertion shows is birch planks in
        // place of oak.
        action(CompilerAction.CHOOSE_INGREDIENT, 0, "1");
        action(CompilerAction.REFRESH, -1, "");
        assertTrue(menu.snapshot().rows().getFirst().inputs().getFirst().is(Items.BIRCH_PLANKS));
        assertEquals("known", statuses().getFirst(), "the oak pattern allows substitution, so it serves the birch plan");
    }

    @Test
    void encodesStonecuttingSmithingAndFluidProcessingPatterns() {
        // Copies the level's current recipes and appends two, because replaceRecipes installs the
        // whole list; without the copy, the example's recipes would be lost.
        var recipes = new ArrayList<>(host.server.getRecipeManager().getRecipes());
        recipes.add(new RecipeHolder<>(ResourceLocation.fromNamespaceAndPath("example", "bricks"),
                new StonecutterRecipe(Ingredient.of(Items.STONE), new ItemStack(Items.STONE_BRICKS, 2))));
        recipes.add(new RecipeHolder<>(ResourceLocation.fromNamespaceAndPath("example", "netherite_pickaxe"),
                new SmithingTransformRecipe(Ingredient.of(Items.NETHERITE_UPGRADE_SMITHING_TEMPLATE), Ingredient.of(Items.DIAMOND_PICKAXE),
                        Ingredient.of(Items.NETHERITE_INGOT), new ItemStack(Items.NETHERITE_PICKAXE))));
        host.server.getRecipeManager().replaceRecipes(recipes);

        menu.sendTarget(new ItemStack(Items.STONE_BRICKS));
        host.tick(10);
        // Each target here gives its own tree, and the first encoded pattern is the one for the
        // target itself.
        var bricks = (AEStonecuttingPattern) decode(encodeMissing().getFirst());
        assertEquals(AEItemKey.of(new ItemStack(Items.STONE)), bricks.getInput());
        assertEquals(List.of(stack(Items.STONE_BRICKS, 2)), bricks.getOutputs());

        menu.sendTarget(new ItemStack(Items.NETHERITE_PICKAXE));
        host.tick(10);
        var pickaxe = (AESmithingTablePattern) decode(encodeMissing().getFirst());
        // Checks template, base and addition, in that order, against the smithing recipe's three
        // ingredients.
        assertEquals(List.of(Items.NETHERITE_UPGRADE_SMITHING_TEMPLATE, Items.DIAMOND_PICKAXE, Items.NETHERITE_INGOT),
                List.of(pickaxe.getTemplate().toStack().getItem(), pickaxe.getBase().toStack().getItem(), pickaxe.getAddition().toStack().getItem()));
        assertEquals(List.of(stack(Items.NETHERITE_PICKAXE, 1)), pickaxe.getOutputs());

        // Defines a processing step named Washer that takes sand and 250 water and gives glass; it
        // is then encoded like any missing row.
        menu.sendProcessingDefinition(new ProcessingDefinition("Washer", "test", List.of(new ItemStack(Items.SAND)),
                List.of(new ItemStack(Items.GLASS)), List.of(new FluidStack(Fluids.WATER, 250)), List.of(), ""));
        host.tick(10);
        var washer = (AEProcessingPattern) decode(encodeMissing().getFirst());
        // The fluid input decodes as an AE2 fluid key, and the amount of 250 sits in the
        // GenericStack rather than in the key's fluid stack.
        assertEquals(List.of(stack(Items.SAND, 1), new GenericStack(AEFluidKey.of(new FluidStack(Fluids.WATER, 1)), 250)),
                washer.getSparseInputs());
        assertEquals(List.of(stack(Items.GLASS, 1)), washer.getOutputs());
    }

    @Test
    void aGridShortOfEnergyStopsEncodingAndLeavesTheCompilersBufferAlone() {
        // Leaves the grid only 10 AE, less than the 50 AE one pattern costs in the first test, so
        // encoding cannot be paid.
        energy.extractAEPower(energy.getStoredPower() - 10, Actionable.MODULATE, PowerMultiplier.ONE);
        chestTree();
        action(CompilerAction.SELECT_MISSING, -1, "");
        action(CompilerAction.ENCODE, -1, "");
        // Fewer ticks than encodeMissing waits; the failure message is already expected by then.
        host.tick(8);
        assertTrue(menu.snapshot().connected());
        assertEquals("not_enough_energy", menu.snapshot().message());
        // Neither the compiler's own buffer nor the grid's remaining 10 AE is spent, and no
        // pattern reaches the first output slot.
        assertEquals(50_000, host.compiler().energy().getEnergyStored());
        assertEquals(10, energy.getStoredPower(), 1e-9);
        assertTrue(host.compiler().inventory().getStackInSlot(1).isEmpty());
    }
}
