/*
 * Drives the compiler block entity through its client menu, and checks results on the server
 * entity, the synced client entity and the menu snapshot. Each test gets a fresh host with an open
 * menu. Actions go out as packets and take effect only after ticks carry them to the server and
 * the snapshot back. `chestTreeWithBlanks` sets up the shared case: a chest target, the iron
 * recipe choice made and every missing row selected. `Config` values are static and shared between
 * tests, so a test that changes one restores it.
 */
package com.jalvedex.patterncompiler.block;

import static com.jalvedex.patterncompiler.example.ExampleHost.COMPILER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.core.definitions.AEItems;

import com.jalvedex.patterncompiler.Config;
import com.jalvedex.patterncompiler.PatternCompiler;
import com.jalvedex.patterncompiler.example.ExampleHost;
import com.jalvedex.patterncompiler.menu.PatternCompilerMenu;
import com.jalvedex.patterncompiler.network.CompilerAction;
import com.jalvedex.patterncompiler.network.CompilerSnapshot;
import com.jalvedex.patterncompiler.network.RecipeRow;

import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.items.IItemHandler;
import net.minecraft.world.level.material.Fluids;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MachineTest {
    private ExampleHost host;
    private PatternCompilerMenu menu;

    @BeforeEach
    void start() {
        // A new world for each test; mod registration stays shared through `ExampleHost.loadMod`.
        host = new ExampleHost();
        host.openMenu();
        // Read before the tick; the screen and menu already exist because `openMenu` flushes.
        menu = host.clientMenu();
        host.tick(1);
    }

    private CompilerSnapshot snapshot() {
        return menu.snapshot();
    }

    private void action(CompilerAction action, int node, int argument, String text) {
        menu.sendAction(action, node, argument, text);
        // Ten ticks are enough for the action to reach the server and for the updated snapshot to
        // come back.
        host.tick(10);
    }

    private IItemHandler automation() {
        return host.level.getCapability(Capabilities.ItemHandler.BLOCK, COMPILER, Direction.UP);
    }

    /**
     * Slot 0 holds the blanks. Choosing option 0 on row 2 (the iron ingot) picks the blasting
     * recipe. SELECT_MISSING then selects all three rows, so three patterns are to be encoded.
     */
    private void chestTreeWithBlanks(int blanks) {
        host.compiler().inventory().setStackInSlot(0, AEItems.BLANK_PATTERN.stack().copyWithCount(blanks));
        menu.sendTarget(new ItemStack(Items.CHEST));
        host.tick(10);
        action(CompilerAction.CHOOSE_RECIPE, 2, 0, "");
        action(CompilerAction.SELECT_MISSING, -1, 0, "");
    }

    private int patterns() {
        int count = 0;
        // Output slots 1 to 18; the count sums stack sizes, so stacked patterns count one by one.
        for (int slot = 1; slot < 19; slot++) count += host.compiler().inventory().getStackInSlot(slot).getCount();
        return count;
    }

    @Test
    void placingTheBlockMakesItsEntityAndUsingItOpensTheMenu() {
        var state = host.level.getBlockState(COMPILER);
        assertTrue(state.is(PatternCompiler.COMPILER.get()));
        assertEquals(Direction.SOUTH, state.getValue(PatternCompilerBlock.FACING));
        assertSame(host.compiler(), ((PatternCompilerMenu) host.player.containerMenu).entity());
        // The client menu has no entity; only the server menu holds it.
        assertNull(menu.entity());
        assertEquals(50_000, menu.storedEnergy());
        assertEquals(Config.ENERGY_PER_PATTERN.get(), menu.energyPerPattern());

        // Shift-clicking blanks from the player's inventory into the empty blank slot keeps them.
        host.compiler().inventory().setStackInSlot(0, ItemStack.EMPTY);
        // Player inventory index 9 shows up as menu slot 19, the slot the quick-move click below
        // targets.
        host.player.getInventory().setItem(9, AEItems.BLANK_PATTERN.stack().copyWithCount(8));
        host.tick(1);
        host.minecraft.gameMode.handleInventoryMouseClick(menu.containerId, 19, 0, ClickType.QUICK_MOVE, host.clientPlayer);
        // The client changes its own slot at once, before the server confirms; the tick that
        // follows makes the server agree.
        assertEquals(8, menu.slots.get(0).getItem().getCount());
        host.tick(1);
        assertEquals(8, host.compiler().inventory().getStackInSlot(0).getCount());
        assertTrue(menu.slots.get(19).getItem().isEmpty());
    }

    @Test
    void itemAndFluidTargetsAreSetAndCleared() {
        menu.sendTarget(new ItemStack(Items.CHEST));
        host.tick(10);
        assertTrue(snapshot().target().is(Items.CHEST));
        assertTrue(host.compiler().getTarget().is(Items.CHEST));
        var synced = (PatternCompilerBlockEntity) host.clientLevel.getBlockEntity(COMPILER);
        assertTrue(synced.getTarget().is(Items.CHEST));
        assertEquals(host.compiler().getMachineState(), synced.getMachineState());
        // A fluid target replaces the item target. Water has no recipe here, so the root row
        // reports no_recipe.
        menu.sendTarget(new FluidStack(Fluids.WATER, 1000));
        host.tick(10);
        assertTrue(snapshot().target().isEmpty());
        assertTrue(snapshot().targetFluid().is(Fluids.WATER));
        assertEquals("no_recipe", snapshot().rows().getFirst().status());
        action(CompilerAction.CLEAR_TARGET, -1, 0, "");
        assertTrue(snapshot().target().isEmpty() && snapshot().targetFluid().isEmpty());
        assertEquals("IDLE", snapshot().state());
        assertTrue(snapshot().rows().isEmpty());
        menu.sendTarget(new ItemStack(Items.CHEST));
        // Both packets arrive in the same tick; the later one, lava, is what remains.
        menu.sendTarget(new FluidStack(Fluids.LAVA, 1000));
        host.tick(10);
        assertTrue(snapshot().targetFluid().is(Fluids.LAVA));
    }

    @Test
    void treeRowsReachTheClientAndChoicesArriveAsActions() {
        menu.sendTarget(new ItemStack(Items.CHEST));
        host.tick(10);
        List<RecipeRow> rows = snapshot().rows();
        assertEquals(host.compiler().snapshot().rows().size(), rows.size());
        // Chest and planks are simply missing, while iron needs a choice because it has two
        // recipes; the root row's children are rows 1 and 2.
        assertEquals(List.of("missing", "missing", "choice_required"), rows.stream().map(RecipeRow::status).toList());
        assertEquals(List.of(1, 2), rows.getFirst().children());
        action(CompilerAction.CHOOSE_RECIPE, 2, 0, "");
        assertEquals("example:iron_ingot_from_blasting", snapshot().rows().get(2).recipeId());
        assertEquals("Blast Furnace", snapshot().rows().get(2).machine());
        // The text names an alternative index: "1" picks the second plank item, birch, for input
        // slot 0 of row 0.
        action(CompilerAction.CHOOSE_INGREDIENT, 0, 0, "1");
        assertTrue(snapshot().rows().getFirst().inputs().getFirst().is(Items.BIRCH_PLANKS));
    }

    @Test
    void selectedRowsAreEncodedFromBlanksAndEnergy() {
        // Three rows are selected but only two blanks are present, so ENCODE refuses with
        // not_enough_patterns and encodes nothing.
        chestTreeWithBlanks(2);
        assertEquals(3, snapshot().selected());
        action(CompilerAction.ENCODE, -1, 0, "");
        assertEquals("not_enough_patterns", snapshot().message());
        assertEquals(0, patterns());
        automation().insertItem(0, AEItems.BLANK_PATTERN.stack(), false);
        action(CompilerAction.ENCODE, -1, 0, "");
        host.tick(40);
        assertEquals("complete", snapshot().message());
        assertEquals(3, patterns());
        assertEquals(3, snapshot().completed());
        // Each pattern costs `ENERGY_PER_PATTERN`, so three patterns take three times that from
        // the 50,000 start.
        assertEquals(50_000 - 3 * Config.ENERGY_PER_PATTERN.get(), host.compiler().energy().getEnergyStored());
        assertTrue(host.compiler().inventory().getStackInSlot(0).isEmpty());
    }

    @Test
    void encodingStopsWithoutEnergyOrOutputRoom() {
        chestTreeWithBlanks(3);
        // 60,000 per pattern is more than the 50,000 stored, so encoding stops at the first
        // pattern; `finally` restores the shared config even if an assertion fails.
        Config.ENERGY_PER_PATTERN.set(60_000);
        try {
            action(CompilerAction.ENCODE, -1, 0, "");
            host.tick(8);
            assertEquals("not_enough_energy", snapshot().message());
            assertEquals(0, patterns());
        } finally {
            Config.ENERGY_PER_PATTERN.set(Config.ENERGY_PER_PATTERN.getDefault());
        }
        // Cancel and reselect, then fill all 18 output slots with full stone stacks so there is no
        // room for output.
        action(CompilerAction.CANCEL, -1, 0, "");
        for (int slot = 1; slot < 19; slot++) host.compiler().inventory().setStackInSlot(slot, new ItemStack(Items.STONE, 64));
        action(CompilerAction.SELECT_MISSING, -1, 0, "");
        action(CompilerAction.ENCODE, -1, 0, "");
        host.tick(8);
        assertEquals("output_full", snapshot().message());
        // All three blanks remain, so none were used up when there was no output room.
        assertEquals(3, host.compiler().inventory().getStackInSlot(0).getCount());
    }

    @Test
    void redstoneModesGateEncoding() {
        // Six blanks are enough for two rounds of three patterns.
        chestTreeWithBlanks(6);
        // Each REDSTONE action steps the mode: HIGH, LOW, PULSE, then back to IGNORE.
        action(CompilerAction.REDSTONE, -1, 0, "");
        assertEquals(RedstoneMode.HIGH, menu.redstoneMode());
        action(CompilerAction.ENCODE, -1, 0, "");
        assertEquals("redstone_paused", snapshot().message());
        // A redstone block below gives the signal that HIGH waits for.
        host.level.setBlock(COMPILER.below(), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        host.tick(40);
        assertEquals(3, patterns());
        action(CompilerAction.REDSTONE, -1, 0, "");
        assertEquals(RedstoneMode.LOW, menu.redstoneMode());
        assertTrue(RedstoneMode.LOW.allowsWork(false) && !RedstoneMode.LOW.allowsWork(true));
        action(CompilerAction.REDSTONE, -1, 0, "");
        assertEquals(RedstoneMode.PULSE, menu.redstoneMode());
        // Outputs are cleared and the signal removed, so only a new signal can start the PULSE
        // round.
        for (int slot = 1; slot < 19; slot++) host.compiler().inventory().setStackInSlot(slot, ItemStack.EMPTY);
        host.level.removeBlock(COMPILER.below(), false);
        host.tick(2);
        assertEquals(0, patterns());
        action(CompilerAction.SELECT_MISSING, -1, 0, "");
        // The signal returning after it was off is followed by three new patterns.
        host.level.setBlock(COMPILER.below(), Blocks.REDSTONE_BLOCK.defaultBlockState(), 3);
        host.tick(40);
        assertEquals(3, patterns());
        action(CompilerAction.REDSTONE, -1, 0, "");
        assertEquals(RedstoneMode.IGNORE, menu.redstoneMode());
    }

    @Test
    void automationPutsBlanksInTakesPatternsOutAndFeedsTheComparator() {
        // Slot 0 takes only blank patterns: the chest comes back whole.
        assertEquals(1, automation().insertItem(0, new ItemStack(Items.CHEST), false).getCount());
        chestTreeWithBlanks(3);
        assertTrue(automation().insertItem(0, AEItems.BLANK_PATTERN.stack(), false).isEmpty());
        // Slot 0 gives nothing to extraction, so blanks cannot be pulled back out.
        assertTrue(automation().extractItem(0, 1, false).isEmpty());
        var state = host.level.getBlockState(COMPILER);
        assertEquals(0, state.getAnalogOutputSignal(host.level, COMPILER));
        action(CompilerAction.ENCODE, -1, 0, "");
        host.tick(40);
        // The comparator reads 0 with empty outputs and a positive value once patterns are
        // present.
        assertTrue(state.getAnalogOutputSignal(host.level, COMPILER) > 0);
        ItemStack pattern = automation().extractItem(1, 1, false);
        assertTrue(!pattern.isEmpty() && !pattern.is(AEItems.BLANK_PATTERN.asItem()));
        // Three blanks plus one inserted make four, and three patterns used three, leaving one.
        assertEquals(1, host.compiler().inventory().getStackInSlot(0).getCount());
    }

    @Test
    void breakingTheBlockDropsItsContents() {
        host.level.removeBlock(COMPILER, false);
        assertNull(host.level.getBlockEntity(COMPILER));
        var dropped = host.level.entities().stream().map(entity -> ((ItemEntity) entity).getItem()).toList();
        assertEquals(1, dropped.size());
        // The 8 starting blanks drop as a single item entity.
        assertTrue(dropped.getFirst().is(AEItems.BLANK_PATTERN.asItem()) && dropped.getFirst().getCount() == 8);
    }

    @Test
    void saveAndLoadKeepTheMachine() {
        chestTreeWithBlanks(4);
        action(CompilerAction.CHOOSE_INGREDIENT, 0, 0, "1");
        action(CompilerAction.TOGGLE, 0, 0, "");
        action(CompilerAction.REDSTONE, -1, 0, "");
        // The state is saved and loaded into a new entity, which then replaces the live one, so
        // the reopened menu reads only what was loaded.
        var tag = host.compiler().saveWithoutMetadata(host.level.registryAccess());
        var loaded = new PatternCompilerBlockEntity(COMPILER, host.level.getBlockState(COMPILER));
        loaded.loadWithComponents(tag, host.level.registryAccess());
        host.level.setBlockEntity(loaded);
        host.openMenu();
        menu = host.clientMenu();
        host.tick(20);
        assertTrue(loaded.getTarget().is(Items.CHEST));
        assertEquals(RedstoneMode.HIGH, loaded.redstoneMode());
        assertEquals(50_000, loaded.energy().getEnergyStored());
        assertEquals(4, loaded.inventory().getStackInSlot(0).getCount());
        List<RecipeRow> rows = snapshot().rows();
        assertEquals("example:iron_ingot_from_blasting", rows.get(2).recipeId());
        assertTrue(rows.getFirst().inputs().getFirst().is(Items.BIRCH_PLANKS));
        // After reload only the first row is still selected.
        assertEquals(List.of(true, false, false), rows.stream().map(RecipeRow::selected).toList());
    }
}
