/*
 * Drives the pattern compiler in the example world against a Refined Storage network. Each test
 * puts blank Refined Storage patterns in slot 0, opens the client menu and switches the backend,
 * then sends menu actions and advances ticks before it reads the snapshot. The tests check that
 * the compiler joins the controller's network as a node and pays each pattern's energy from the
 * network or from a saved prepaid buffer. They also check that it writes patterns into slots 1 to
 * 18 that Refined Storage can decode, and that it refuses recipes with item states Refined Storage
 * cannot substitute.
 */
package com.jalvedex.patterncompiler.compat.rs;

import static com.jalvedex.patterncompiler.example.ExampleHost.COMPILER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalvedex.patterncompiler.Config;
import com.jalvedex.patterncompiler.block.PatternCompilerBlockEntity;
import com.jalvedex.patterncompiler.example.ExampleHost;
import com.jalvedex.patterncompiler.menu.PatternCompilerMenu;
import com.jalvedex.patterncompiler.network.CompilerAction;
import com.jalvedex.patterncompiler.network.CompilerSnapshot;
import com.jalvedex.patterncompiler.network.RecipeRow;
import com.jalvedex.patterncompiler.pattern.PatternBackendRegistry;
import com.jalvedex.patterncompiler.recipe.ProcessingDefinition;
import com.jalvedex.patterncompiler.recipe.RecipeKind;
import com.jalvedex.patterncompiler.recipe.RecipePlan;
import com.refinedmods.refinedstorage.api.autocrafting.Ingredient;
import com.refinedmods.refinedstorage.api.autocrafting.Pattern;
import com.refinedmods.refinedstorage.api.autocrafting.PatternType;
import com.refinedmods.refinedstorage.api.network.Network;
import com.refinedmods.refinedstorage.api.network.autocrafting.AutocraftingNetworkComponent;
import com.refinedmods.refinedstorage.api.network.energy.EnergyNetworkComponent;
import com.refinedmods.refinedstorage.api.network.node.GraphNetworkComponent;
import com.refinedmods.refinedstorage.api.resource.ResourceAmount;
import com.refinedmods.refinedstorage.common.api.RefinedStorageApi;
import com.refinedmods.refinedstorage.common.controller.ControllerBlockEntity;
import com.refinedmods.refinedstorage.common.support.resource.ItemResource;
import com.refinedmods.refinedstorage.neoforge.api.RefinedStorageNeoForgeApi;
import com.refinedmods.refinedstorage.neoforge.support.resource.VariantUtil;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RefinedStorageBackendTest {
    /**
     * Energy charged per encoded pattern, read from the config default so the energy assertions
     * follow whatever default is set.
     */
    private static final int COST = Config.ENERGY_PER_PATTERN.getDefault();
    private ExampleHost host;
    private PatternCompilerMenu menu;
    private Network network;
    /**
     * Running total of ticks advanced through tick(). Tests take differences of it to subtract the
     * network node's per-tick energy use.
     */
    private int ticks;

    /** The example's world, with Refined Storage blank patterns, switched to Refined Storage as the screen does. */
    @BeforeEach
    void start() {
        host = new ExampleHost();
        // The compiler is expected to join the network of the controller that the example places
        // at RS_CONTROLLER.
        network = ((ControllerBlockEntity) host.level.getBlockEntity(ExampleHost.RS_CONTROLLER)).network();
        // Eight blank Refined Storage patterns in input slot 0. Encoded patterns land in slots 1
        // to 18, which is where encodedPatterns reads them.
        host.compiler().inventory().setStackInSlot(0,
                new ItemStack(com.refinedmods.refinedstorage.common.content.Items.INSTANCE.getPattern(), 8));
        openMenu();
        action(CompilerAction.BACKEND, -1, "");
    }

    private void openMenu() {
        host.openMenu();
        menu = host.clientMenu();
        // One tick lets the newly opened menu sync before its snapshot is read.
        tick(1);
    }

    private void tick(int count) {
        host.tick(count);
        // Every tick must go through here so that the ticks counter stays equal to the ticks the
        // host has run.
        ticks += count;
    }

    private void action(CompilerAction action, int node, String text) {
        // Each action is followed by ten ticks, which in these tests is enough for the server to
        // apply it and for the client snapshot to show the result.
        menu.sendAction(action, node, 0, text);
        tick(10);
    }

    private CompilerSnapshot snapshot() {
        return menu.snapshot();
    }

    private List<String> statuses() {
        // One status per recipe row, in row order, such as missing, known or preview_only.
        return snapshot().rows().stream().map(RecipeRow::status).toList();
    }

    private int containers() {
        // Counts node containers in the network graph. It is 1 with the controller alone and 2
        // once the compiler has joined.
        return network.getComponent(GraphNetworkComponent.class).getContainers().size();
    }

    private long networkEnergy() {
        return network.getComponent(EnergyNetworkComponent.class).getStored();
    }

    private List<Pattern> encodedPatterns() {
        List<Pattern> patterns = new ArrayList<>();
        // Slots 1 to 18 inclusive. Empty slots are skipped, so a list index counts only filled
        // slots, in slot order.
        for (int slot = 1; slot < 19; slot++) {
            ItemStack stack = host.compiler().inventory().getStackInSlot(slot);
            // orElseThrow fails the test if a filled slot holds something Refined Storage cannot
            // decode as a pattern.
            if (!stack.isEmpty()) patterns.add(RefinedStorageApi.INSTANCE.getPattern(stack, host.level).orElseThrow());
        }
        return patterns;
    }

    private static List<List<Item>> inputs(Pattern pattern) {
        // Gives one list per pattern ingredient, holding each accepted resource's item. The cast
        // to ItemResource means this helper only works on item-only patterns.
        return pattern.layout().ingredients().stream()
                .map(ingredient -> ingredient.inputs().stream().map(input -> ((ItemResource) input).item()).toList()).toList();
    }

    private static ResourceAmount amount(ItemStack stack) {
        // Pairs the stack's item resource with its count so it compares equal to a pattern output.
        return new ResourceAmount(ItemResource.ofItemStack(stack), stack.getCount());
    }

    private int prepaid(PatternCompilerBlockEntity compiler) {
        // Reads NetworkConnections.refinedstorage.PrepaidEnergy from the saved tag, the same path
        // the load test writes to. A missing entry reads as 0, because Minecraft's tag getters
        // return empty values for absent keys.
        return compiler.saveWithoutMetadata(host.level.registryAccess()).getCompound("NetworkConnections")
                .getCompound("refinedstorage").getInt("PrepaidEnergy");
    }

    @Test
    void joinsTheNetworkEncodesWithItsEnergyAndScansItsPatterns() {
        assertEquals("refinedstorage", snapshot().backend());
        assertTrue(snapshot().connected());
        // The compiler must expose Refined Storage's network-node container capability on its east
        // side.
        assertNotNull(host.level.getCapability(RefinedStorageNeoForgeApi.INSTANCE.getNetworkNodeContainerProviderCapability(), COMPILER, Direction.EAST));
        // Two containers: the controller plus the joined compiler.
        assertEquals(2, containers());
        menu.sendTarget(new ItemStack(Items.CHEST));
        tick(10);
        action(CompilerAction.CHOOSE_RECIPE, 2, "");
        // All three rows are missing here, so three patterns are encoded and charged below.
        action(CompilerAction.SELECT_MISSING, -1, "");
        assertEquals(List.of("missing", "missing", "missing"), statuses());
        long energy = networkEnergy();
        int start = ticks;
        action(CompilerAction.ENCODE, -1, "");
        tick(40);
        assertEquals("complete", snapshot().message());
        // The compiler's own buffer stays at 50,000, so none of the cost was taken from it.
        assertEquals(50_000, host.compiler().energy().getEnergyStored());
        // ticks - start is 50 here (10 after ENCODE plus 40 waiting), so the network loses 3 ×
        // COST + 50.
        assertEquals(energy - 3 * COST - (ticks - start), networkEnergy(), "each pattern's cost and the node's usage per tick");

        List<Pattern> patterns = encodedPatterns();
        // Patterns come back in slot order: the chest pattern is third, and the second is a
        // processing pattern that takes raw iron.
        Pattern chest = patterns.get(2);
        List<Item> planks = List.of(Items.OAK_PLANKS, Items.BIRCH_PLANKS);
        // The crafting recipe becomes an INTERNAL pattern, while the smelting step below is
        // EXTERNAL.
        assertEquals(PatternType.INTERNAL, chest.layout().type());
        // Each plank slot accepts both plank kinds allowed by the recipe's ingredient, not only
        // the chosen oak. The centre slot accepts iron alone.
        assertEquals(List.of(planks, planks, planks, planks, List.of(Items.IRON_INGOT), planks, planks, planks, planks), inputs(chest));
        assertEquals(List.of(amount(new ItemStack(Items.CHEST))), chest.layout().outputs());
        assertEquals(PatternType.EXTERNAL, patterns.get(1).layout().type());
        assertEquals(List.of(List.of(Items.RAW_IRON)), inputs(patterns.get(1)));

        // The output slots are emptied and the chest pattern is added straight to the network's
        // autocrafting. After REFRESH, the chest row is known only through the network.
        for (int slot = 1; slot < 19; slot++) host.compiler().inventory().setStackInSlot(slot, ItemStack.EMPTY);
        network.getComponent(AutocraftingNetworkComponent.class).add(chest);
        action(CompilerAction.REFRESH, -1, "");
        assertEquals(List.of("known", "missing", "missing"), statuses());
        // Removing the block takes the compiler's node out of the graph, leaving only the
        // controller.
        host.level.removeBlock(COMPILER, false);
        assertEquals(1, containers());
    }

    @Test
    void encodesAFluidProcessingPatternFromThePrepaidBufferThatSurvivesSaveAndLoad() {
        // Saves the live compiler, puts a prepaid buffer of 60 under its Refined Storage
        // connection, and loads that tag into a new block entity that replaces the old one.
        CompoundTag saved = host.compiler().saveWithoutMetadata(host.level.registryAccess());
        CompoundTag connection = new CompoundTag();
        connection.putInt("PrepaidEnergy", 60);
        saved.getCompound("NetworkConnections").put("refinedstorage", connection);
        var loaded = new PatternCompilerBlockEntity(COMPILER, host.level.getBlockState(COMPILER));
        loaded.loadWithComponents(saved, host.level.registryAccess());
        host.level.setBlockEntity(loaded);
        // The menu is reopened so that it works on the replacement block entity.
        openMenu();
        tick(5);
        assertTrue(snapshot().connected());
        // The prepaid 60 survives the load before any encoding happens.
        assertEquals(60, prepaid(loaded));
        assertEquals(2, containers(), "the replaced compiler left the network, the loaded one joined");

        // A custom processing step with sand and 250 mB of water as inputs and glass as the
        // output. The third list holds fluid inputs, as the water ingredient below confirms.
        menu.sendProcessingDefinition(new ProcessingDefinition("Washer", "test", List.of(new ItemStack(Items.SAND)),
                List.of(new ItemStack(Items.GLASS)), List.of(new FluidStack(Fluids.WATER, 250)), List.of(), ""));
        tick(10);
        action(CompilerAction.SELECT_MISSING, -1, "");
        long energy = networkEnergy();
        int start = ticks;
        action(CompilerAction.ENCODE, -1, "");
        tick(20);
        assertEquals("complete", snapshot().message());
        // The 60 prepaid pays part of the single pattern. If COST were 100, the network would pay
        // 40 plus 30 ticks of node use (10 + 20), and the buffer ends at 0.
        assertEquals(energy - (COST - 60) - (ticks - start), networkEnergy());
        assertEquals(0, prepaid(loaded));
        Pattern washer = encodedPatterns().getFirst();
        assertEquals(PatternType.EXTERNAL, washer.layout().type());
        // Amounts sit on each Ingredient: 1 for the sand and 250 for the water. That is why the
        // fluid resource is built from a 1 mB stack.
        assertEquals(List.of(new Ingredient(1, List.of(ItemResource.ofItemStack(new ItemStack(Items.SAND)))),
                new Ingredient(250, List.of(VariantUtil.ofFluidStack(new FluidStack(Fluids.WATER, 1))))), washer.layout().ingredients());
        assertEquals(List.of(amount(new ItemStack(Items.GLASS))), washer.layout().outputs());
    }

    @Test
    void refusesARecipeRefinedStorageCannotEncodeWithItsReason() {
        ItemStack polished = new ItemStack(Items.DIAMOND);
        // The custom name makes this diamond differ from a plain one by its components.
        polished.set(DataComponents.CUSTOM_NAME, "Polished");
        // Replaces the server's recipes with the existing ones plus a recipe that needs the named
        // diamond.
        var recipes = new ArrayList<>(host.server.getRecipeManager().getRecipes());
        recipes.add(new RecipeHolder<>(ResourceLocation.fromNamespaceAndPath("example", "redstone"),
                new ShapelessRecipe(List.of(net.minecraft.world.item.crafting.Ingredient.of(polished)), new ItemStack(Items.REDSTONE))));
        host.server.getRecipeManager().replaceRecipes(recipes);
        menu.sendTarget(new ItemStack(Items.REDSTONE));
        tick(10);
        // With substitutions on, Refined Storage cannot encode this recipe, so the row is
        // preview-only and its detail carries the reason.
        assertEquals("preview_only", statuses().getFirst());
        assertEquals("Pattern encoding: Refined Storage cannot substitute these item states. Turn Subst off to encode the chosen ingredients exactly.",
                snapshot().rows().getFirst().detail());
        action(CompilerAction.TOGGLE, 0, "");
        // Toggling the preview-only row leaves the selected count at 0.
        assertEquals(0, snapshot().selected());
        action(CompilerAction.SUBSTITUTIONS, -1, "");
        // With substitutions off, the exact ingredients can be encoded, so the row becomes
        // missing.
        assertEquals("missing", statuses().getFirst());

        // A shapeless recipe's items placed in another order are each checked against the ingredient that takes them.
        var planks = net.minecraft.world.item.crafting.Ingredient.of(Items.OAK_PLANKS, Items.BIRCH_PLANKS);
        var shapeless = new RecipeHolder<>(ResourceLocation.fromNamespaceAndPath("example", "shuffled"), new ShapelessRecipe(List.of(planks,
                net.minecraft.world.item.crafting.Ingredient.of(Items.STICK), net.minecraft.world.item.crafting.Ingredient.of(Items.IRON_INGOT)), new ItemStack(Items.TNT)));
        // The plan lists stick, iron and oak planks, which differs from the recipe's order of
        // planks, stick and iron, and the alternatives follow the plan's order. An empty reason
        // shows the backend matched each input to an ingredient that accepts it, not by position.
        var plan = new RecipePlan(shapeless.id(), RecipeKind.CRAFTING, "Crafting Table", ItemStack.EMPTY, 3, 1,
                List.of(new ItemStack(Items.STICK), new ItemStack(Items.IRON_INGOT), new ItemStack(Items.OAK_PLANKS)),
                List.of(new ItemStack(Items.TNT)), List.of(List.of(new ItemStack(Items.STICK)), List.of(new ItemStack(Items.IRON_INGOT)),
                List.of(new ItemStack(Items.OAK_PLANKS), new ItemStack(Items.BIRCH_PLANKS))), "", shapeless, true);
        assertEquals("", PatternBackendRegistry.get("refinedstorage").orElseThrow().unsupportedReason(plan));
    }
}
