/*
 * Drives the compiler screen the way a player does with JEI. Each frame is drawn into a
 * GuiGraphics that records its strings, strings are found by their text, and clicks land on their
 * position, with host ticks after each input so the menus sync. Ghost drops on the target slot set
 * an item or fluid target, and the browser opened by "Recipes" pages categories, jumps to
 * ingredient rows and imports id-less recipes as processing patterns. The last test checks that
 * the AE2 inscriber and charger categories list the example level's recipes.
 */
package com.jalvedex.patterncompiler.compat.jei;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalvedex.patterncompiler.client.gui.PatternCompilerScreen;
import com.jalvedex.patterncompiler.compat.ae2.AE2JeiCategories;
import com.jalvedex.patterncompiler.example.ExampleHost;

import java.util.List;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.AbstractRecipeCategory;
import net.minecraft.network.chat.Component;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** JEI as the example runs it: the plugin registered and handed the runtime, and the terminal as its screen factory makes it. */
class JeiTest {
    /**
     * JUnit creates a new instance for each test method, so every test gets its own host.
     */
    private final ExampleHost host = new ExampleHost();
    private PatternCompilerScreen screen;

    @BeforeEach
    void open() {
        host.openMenu();
        host.tick(1);
        // Read after one tick so the screen for the opened menu is in place.
        screen = (PatternCompilerScreen) host.minecraft.screen;
    }

    /**
     * Draws a full frame into a new graphics object and returns the strings it recorded, with
     * their positions.
     */
    private List<GuiGraphics.Drawn> render() {
        GuiGraphics graphics = new GuiGraphics(host.minecraft, new MultiBufferSource.BufferSource());
        screen.render(graphics, 0, 0, 0);
        return graphics.drawn();
    }

    /** Clicks the last string drawn with this text (the one on top), as the player clicks what they see. */
    private void click(String text) {
        // orElseThrow fails the test with NoSuchElementException when no string with that text was
        // drawn.
        var drawn = render().stream().filter(string -> string.text().equals(text))
                .reduce((below, above) -> above).orElseThrow();
        // Presses and releases button 0 one pixel inside the string's top-left corner.
        screen.mouseClicked(drawn.x() + 1, drawn.y() + 1, 0);
        screen.mouseReleased(drawn.x() + 1, drawn.y() + 1, 0);
        host.tick(2);
    }

    private boolean shows(String text) {
        return render().stream().anyMatch(string -> string.text().equals(text));
    }

    private void drop(Object ingredient) {
        // Drops 9 pixels into the target slot; the assert fails if JEI's ghost handler refuses the
        // drop. The 20 ticks let the new target reach the server and come back in the snapshot.
        assertTrue(host.jei.dropGhostIngredient(screen, ingredient, screen.targetX() + 9, screen.targetY() + 9));
        host.tick(20);
    }

    @Test
    void draggedItemAndFluidSetTheTarget() {
        drop(new ItemStack(Items.CHEST));
        assertEquals(Items.CHEST, host.clientMenu().snapshot().target().getItem());
        // A dropped fluid fills the fluid target instead of the item target.
        drop(new FluidStack(Fluids.WATER, 1000));
        assertTrue(host.clientMenu().snapshot().targetFluid().is(Fluids.WATER));
    }

    @Test
    void browserPagesAndItsSelectionIsApplied() {
        drop(new ItemStack(Items.IRON_INGOT));
        click("Recipes");
        assertTrue(shows("example:iron_ingot_from_smelting") && shows("1/2  Smelting"));
        screen.keyPressed(264, 0, 0); // Down: the next category
        assertTrue(shows("example:iron_ingot_from_blasting") && shows("2/2  Blasting"));
        for (int frame = 0; frame < 5; frame++) { // frames and ticks until the preview Select recipe waits for arrives
            render();
            host.tick(1);
        }
        click("Select recipe");
        host.tick(20);
        // Row 0 takes the blasting recipe, the one shown when Select recipe was clicked.
        assertEquals("example:iron_ingot_from_blasting", host.clientMenu().snapshot().rows().get(0).recipeId());
    }

    @Test
    void ingredientClickMovesToItsRow() {
        drop(new ItemStack(Items.CHEST));
        click("Recipes");
        assertTrue(shows("example:chest"));
        // Ingredient labels are drawn in brackets; clicking one moves the browser to the recipes
        // of that ingredient's row.
        click("[Oak Planks]");
        assertTrue(shows("example:oak_planks"));
    }

    @Test
    void recipeWithoutIdGoesToItsIngredientAndIsImportedForProcessing() {
        // Another mod's display category whose recipes have no id: gold ingots make a diamond, which no server recipe makes.
        var type = RecipeType.create("othermod", "transmutation", String.class);
        // The category is built with a null icon and a 116 by 54 area; each of its recipes is
        // drawn as 4 gold ingots in and one diamond out.
        host.jei.addRecipeCategories(new AbstractRecipeCategory<>(type, Component.literal("Transmutation"), null, 116, 54) {
            @Override public void setRecipe(IRecipeLayoutBuilder builder, String recipe, IFocusGroup focuses) {
                builder.addInputSlot(1, 1).addItemStack(new ItemStack(Items.GOLD_INGOT, 4));
                builder.addOutputSlot(95, 19).addItemStack(new ItemStack(Items.DIAMOND));
            }
        });
        host.jei.addRecipes(type, List.of("gold to diamond"));
        drop(new ItemStack(Items.DIAMOND));
        click("Recipes");
        click("[Gold Ingot]");
        // No JEI recipe makes gold ingots here, so the browser shows the ingredient's name
        // together with the empty-result message.
        assertTrue(shows("Gold Ingot") && shows("No matching JEI recipes"));
        screen.keyPressed(256, 0, 0); // Escape closes the browser at the next tick
        host.tick(1);
        click("Recipes");
        // Processing... followed by Add processing pattern turns the id-less JEI recipe into a
        // processing step, and its row gets an id under "patterncompiler:imported/".
        click("Processing...");
        click("Add processing pattern");
        host.tick(20);
        assertTrue(host.clientMenu().snapshot().rows().get(0).recipeId().startsWith("patterncompiler:imported/"));
    }

    @Test
    void ae2CategoriesHoldTheLevelsRecipes() {
        var recipes = host.jei.getRecipeManager();
        // Each lookup must return exactly one recipe, identified by id, for the AE2 category.
        assertEquals(List.of("example:certus_press"), recipes.createRecipeLookup(AE2JeiCategories.INSCRIBER).get()
                .map(holder -> holder.id().toString()).toList());
        assertEquals(List.of("example:charged_certus"), recipes.createRecipeLookup(AE2JeiCategories.CHARGER).get()
                .map(holder -> holder.id().toString()).toList());
    }
}
