/*
 * Tests the terminal screen built by the registered factory, using mouse clicks at fixed screen
 * positions and typed characters. Each input is followed by ticks so the resulting packets reach
 * the server and the snapshot returns. `click` renders a frame first so the screen's hover state
 * matches the mouse. Assertions read either the menu snapshot or the strings the screen drew. A
 * static `RecipeBrowser` provider can be installed by a test, and it is removed after every test.
 */
package com.jalvedex.patterncompiler.client;

import static com.jalvedex.patterncompiler.example.ExampleHost.COMPILER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalvedex.patterncompiler.PatternCompiler;
import com.jalvedex.patterncompiler.block.MachineState;
import com.jalvedex.patterncompiler.block.PatternCompilerBlockEntity;
import com.jalvedex.patterncompiler.client.gui.PatternCompilerScreen;
import com.jalvedex.patterncompiler.client.gui.ProcessingReview;
import com.jalvedex.patterncompiler.client.gui.RecipeBrowser;
import com.jalvedex.patterncompiler.example.ExampleHost;
import com.jalvedex.patterncompiler.menu.PatternCompilerMenu;
import com.jalvedex.patterncompiler.network.RecipeRow;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Collections;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.fluids.FluidStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The terminal as the registered screen factory makes it, driven by clicks and typing; its packets reach the server. */
class TerminalScreenTest {
    private ExampleHost host;
    private PatternCompilerScreen screen;
    private PatternCompilerMenu menu;

    @BeforeEach
    void open() {
        host = new ExampleHost();
        host.openMenu();
        host.tick(1);
        // The screen is the one the registered factory made when the menu opened.
        screen = (PatternCompilerScreen) host.minecraft.screen;
        menu = host.clientMenu();
    }

    @AfterEach
    void uninstallBrowser() {
        // The provider is static, so it is reset here to keep a stub from leaking into later
        // tests.
        RecipeBrowser.install(null);
    }

    private List<GuiGraphics.Drawn> frame(int mouseX, int mouseY) {
        GuiGraphics graphics = new GuiGraphics(host.minecraft, new MultiBufferSource.BufferSource());
        screen.render(graphics, mouseX, mouseY, 0);
        return graphics.drawn();
    }

    private List<String> drawn(int mouseX, int mouseY) {
        return frame(mouseX, mouseY).stream().map(GuiGraphics.Drawn::text).toList();
    }

    /** A frame under the mouse, the click, and the game ticks that carry its packets. */
    private void click(int x, int y, int button) {
        drawn(x, y);
        screen.mouseClicked(x, y, button);
        // Ten ticks cover the round trip of any packet the click sent.
        host.tick(10);
    }

    private void type(String text) {
        text.chars().forEach(c -> screen.charTyped((char) c, 0));
        host.tick(1);
    }

    private RecipeRow row(String name) {
        // Looks rows up by item name; throws if none matches, which also fails the test.
        return menu.snapshot().rows().stream().filter(row -> row.target().getHoverName().getString().equals(name))
                .findFirst().orElseThrow();
    }

    /** Picks the chest up from the inventory and clicks it onto the target slot. */
    private void targetChest() {
        // A left click on the chest's inventory position puts it on the cursor; the next click
        // drops it on the target slot.
        click(185, 338, 0);
        click(185, 35, 0);
    }

    @Test
    void targetPickerSetsTheItemFoundBySearch() {
        // With nothing held, the click on the target slot is followed by typing an item id and
        // then a click on the result, which sets the target to the chest.
        click(185, 35, 0);
        type("minecraft:chest");
        click(200, 104, 0);
        assertTrue(menu.snapshot().target().is(Items.CHEST));
    }

    @Test
    void filterBoxNarrowsTheRows() {
        targetChest();
        // Three "..." strings are drawn for the chest tree, and typing "iron" into the filter
        // leaves one, next to the Iron Ingot row.
        assertEquals(3, Collections.frequency(drawn(0, 0), "..."));
        click(190, 55, 0);
        type("iron");
        assertEquals(1, Collections.frequency(drawn(0, 0), "..."));
        assertTrue(drawn(0, 0).contains("Iron Ingot"));
    }

    @Test
    void togglingARowAndPressingEncodeEncodesItsPattern() {
        targetChest();
        // After this click the Chest row is selected; the second click and 40 ticks leave it with
        // status known and a crafting pattern drawn.
        click(280, 77, 0);
        assertTrue(row("Chest").selected());
        click(380, 234, 0);
        host.tick(40);
        assertEquals("known", row("Chest").status());
        assertTrue(drawn(0, 0).contains("[Crafting Pattern]"));
    }

    @Test
    void detailsModalChoosesAnotherRecipeOnceItsPreviewArrives() {
        targetChest();
        // A right click opens a modal. The next click changes the iron row's recipe to its second
        // choice once the preview has arrived over the following ticks.
        click(280, 113, 1);
        click(250, 207, 0);
        host.tick(10);
        RecipeRow iron = row("Iron Ingot");
        assertEquals(iron.choices().get(1), iron.recipeId());
    }

    @Test
    void ingredientAlternativesPageChoosesAnAlternative() {
        targetChest();
        RecipeRow chest = row("Chest");
        // The first input slot with two alternatives, a plank slot; the page below lays
        // alternatives out 20 pixels apart per slot.
        int slot = chest.alternativeCounts().indexOf(2);
        click(280, 77, 1);
        click(195 + slot * 20, 115, 0);
        // This frame asks for the alternatives, the ticks bring them in, and the second frame
        // draws them.
        frame(0, 0);
        host.tick(5);
        // `reversed` finds the last "[Birch Planks]" drawn, which is the one on the page, and the
        // click lands 4 pixels inside it.
        var birch = frame(0, 0).reversed().stream().filter(drawn -> drawn.text().equals("[Birch Planks]")).findFirst().orElseThrow();
        click(birch.x() + 4, birch.y() + 4, 0);
        assertTrue(row("Chest").inputs().get(slot).is(Items.BIRCH_PLANKS));
    }

    @Test
    void processingReviewImportsARecipeThatDeleteImportedRemoves() {
        // Stubs the recipe view. `open` always returns a `ReviewBrowser`, and `hasRecipes` answers
        // false for every target.
        RecipeBrowser.install(new RecipeBrowser.Provider() {
            public RecipeBrowser open(ItemStack target, String recipeId) { return new ReviewBrowser(target); }
            public boolean hasRecipes(ItemStack target) { return false; }
        });
        targetChest();
        click(370, 37, 0);
        click(450, 335, 0);
        // Importing gives the chest row a recipe under the patterncompiler:imported/ prefix; the
        // later right-click and button remove it again.
        assertTrue(row("Chest").recipeId().startsWith("patterncompiler:imported/"));
        click(280, 77, 1);
        click(400, 296, 0);
        assertFalse(row("Chest").recipeId().startsWith("patterncompiler:imported/"));
    }

    @Test
    void blockRendererDrawsTheShippedModelInEachMachineState() {
        host.minecraft.reloadResourcePacks();
        var renderer = BlockEntityRenderers.create(PatternCompiler.COMPILER_ENTITY.get());
        var entity = (PatternCompilerBlockEntity) host.clientLevel.getBlockEntity(COMPILER);
        int[] vertices = {0};
        VertexConsumer counter = new VertexConsumer() {
            @Override public VertexConsumer addVertex(float x, float y, float z) { vertices[0]++; return this; }
        };
        for (MachineState state : MachineState.values()) {
            // Builds the update tag a server would send, holding only a state name and a chest
            // target, and applies it to the client entity.
            CompoundTag tag = new CompoundTag();
            tag.putString("State", state.name());
            tag.put("Target", new ItemStack(Items.CHEST).save(host.clientLevel.registryAccess()));
            entity.handleUpdateTag(tag, host.clientLevel.registryAccess());
            vertices[0] = 0;
            renderer.render(entity, 0.5f, new PoseStack(), type -> counter, 0xF000F0, 0);
            // The model gives 24 vertices in every state.
            assertEquals(24, vertices[0], state.name());
        }
    }

    /** A recipe view that offers one processing recipe for the target: 8 oak planks in, the target out. */
    private static final class ReviewBrowser extends RecipeBrowser {
        /**
         * One review page that handles rendering, clicks and keys, and that decides when the
         * browser counts as closed.
         */
        private final ProcessingReview review;

        ReviewBrowser(ItemStack target) {
            // Two entries: 8 oak planks in, flagged false, and the target out, flagged true;
            // confirming calls `importProcessing`, and the review requires the target as output.
            review = new ProcessingReview("Chest press", "test", "", List.of(
                    new ProcessingReview.Entry(false, List.of(new ProcessingReview.Variant(new ItemStack(Items.OAK_PLANKS, 8), FluidStack.EMPTY))),
                    new ProcessingReview.Entry(true, List.of(new ProcessingReview.Variant(target, FluidStack.EMPTY)))),
                    this::importProcessing).requireOutput(target, FluidStack.EMPTY);
        }

        @Override public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick, int width, int height) {
            review.render(graphics, mouseX, mouseY, width, height);
        }
        @Override public boolean mouseClicked(double mouseX, double mouseY, int button) { return review.mouseClicked(mouseX, mouseY, button); }
        /**
         * Scrolling is reported as handled but changes nothing.
         */
        @Override public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) { return true; }
        @Override public boolean keyPressed(int key, int scan, int modifiers) { return review.keyPressed(key, scan, modifiers); }
        @Override public void tick() { }
        @Override public boolean closed() { return review.closed(); }
        /**
         * No recipe is being viewed, so an empty id is returned.
         */
        @Override public String viewedRecipeId() { return ""; }
    }
}
