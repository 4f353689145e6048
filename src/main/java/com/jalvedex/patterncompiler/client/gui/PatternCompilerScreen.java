/*
 * Client screen for the pattern compiler menu: it draws the recipe tree from the menu's latest
 * CompilerSnapshot as a scrollable list whose branches can be collapsed, and turns clicks into
 * CompilerAction requests sent through the menu. Over the main panel it can show a target picker,
 * a recipe details modal with an ingredient-alternatives view, or a RecipeBrowser overlay; while
 * the overlay is open it takes all input. The fields picker, detailId, ingredientSlot and
 * recipeBrowser record which view is open, and closeModal resets most of them together. Recipe
 * previews and ingredient navigation that need data from the menu are kept as pending records
 * tagged with the snapshot revision, retried on each containerTick, and dropped once the revision
 * changes or a scan starts. updateRows rebuilds the ordered, filtered row list only when the
 * snapshot object changes or rowsDirty is set.
 */
package com.jalvedex.patterncompiler.client.gui;

import com.jalvedex.patterncompiler.menu.PatternCompilerMenu;
import com.jalvedex.patterncompiler.network.CompilerAction;
import com.jalvedex.patterncompiler.network.CompilerSnapshot;
import com.jalvedex.patterncompiler.network.IngredientAlternatives;
import com.jalvedex.patterncompiler.network.RecipePreview;
import com.jalvedex.patterncompiler.network.RecipeRow;
import com.jalvedex.patterncompiler.pattern.StackKey;
import com.jalvedex.patterncompiler.recipe.CraftingRecipeOutputs;
import com.jalvedex.patterncompiler.recipe.RecipeKind;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * The panel width is fixed at 300 in the constructor, while the height is chosen in init from the
 * screen height, so layout code below measures from imageHeight rather than from constants.
 */
public final class PatternCompilerScreen extends AbstractContainerScreen<PatternCompilerMenu> {
    /**
     * PANEL fills the main and modal backgrounds, INK is the main text color, and MUTED is used
     * for secondary text and the offline network label.
     */
    private static final int PANEL = 0xFF303A43;
    private static final int INK = 0xFFE3EDF3;
    private static final int MUTED = 0xFF9BABB6;
    /**
     * Pixel height of one tree row, also reused as the cell pitch of the 14-column item grids in
     * the picker and ingredient views.
     */
    private static final int ROW_HEIGHT = 18;

    /**
     * Ids of rows whose descendants are hidden; updateRows clears it whenever the snapshot
     * revision changes, and setGhostTarget clears it on a new item target.
     */
    private final Set<Integer> collapsed = new HashSet<>();
    private EditBox filter;
    private EditBox itemSearch;
    private EditBox recipeSearch;
    private TerminalButton backendButton;
    private TerminalButton encodeButton;
    private TerminalButton cancelButton;
    private TerminalButton refreshButton;
    private TerminalButton redstoneButton;
    private TerminalButton substitutionsButton;
    private TerminalButton recipesButton;
    private TerminalButton variantsButton;

    /**
     * Output of updateRows after ordering, filtering and collapsing; scroll indexes into this
     * list, not into the snapshot rows.
     */
    private List<RecipeRow> visibleRows = List.of();
    private List<ItemStack> itemMatches = List.of();
    /**
     * Cached picker catalog, rebuilt when it is null, when the client recipe collection is a
     * different object, or when the browser provider revision changes; targetCatalogRecipes is
     * compared only by identity, which is why an Object is enough.
     */
    private List<ItemStack> targetCatalog;
    private Object targetCatalogRecipes;
    private long targetCatalogProviderRevision = -1;
    /**
     * Keys of stacks produced by recipes, filled while building the catalog and used only to add
     * the "Recipe output state" tooltip line in the picker.
     */
    private final Set<StackKey> recipeOutputVariants = new HashSet<>();
    /**
     * When non-null, the picker lists only stacks of this item (Variants mode); null lets it list
     * every catalog entry.
     */
    private Item variantItem;
    /**
     * Blank when there is no error; when set it replaces the status line and the picker hint until
     * a target is accepted or cleared.
     */
    private String targetSelectionError = "";
    /**
     * Snapshot that updateRows last processed: compared by identity to skip rebuilds and by
     * revision to detect a changed tree.
     */
    private CompilerSnapshot cachedSnapshot;
    private Map<Integer, RecipeRow> rowsById = Map.of();
    /**
     * For each row id, how many distinct rows list it among their children; a count above one adds
     * the "Shared by" tooltip line.
     */
    private Map<Integer, Integer> parentReferences = Map.of();
    /**
     * Forces the next updateRows to rebuild even when the snapshot object is unchanged, as after
     * filter edits, collapse toggles or target changes.
     */
    private boolean rowsDirty = true;
    /**
     * scroll is the first visible tree row, pickerScroll counts 14-item grid rows of the picker,
     * and choiceScroll is the first visible entry of the filtered recipe choice list.
     */
    private int scroll;
    private int pickerScroll;
    private int choiceScroll;
    /**
     * detailId is -1 while the details modal is closed; detailTarget and detailFluidTarget let
     * updateRows find the same row again after a new snapshot renumbers ids, and cachedDetail
     * stands in while a scan is running.
     */
    private int detailId = -1;
    private ItemStack detailTarget = ItemStack.EMPTY;
    private FluidStack detailFluidTarget = FluidStack.EMPTY;
    private RecipeRow cachedDetail;
    /**
     * ingredientSlot is -1 unless the alternatives view for that input slot is open;
     * ingredientOffset is the first entry index of the page shown, kept a multiple of the page
     * size.
     */
    private int ingredientSlot = -1;
    private int ingredientOffset;
    private RecipeBrowser recipeBrowser;
    /**
     * Per-stack cache of whether the recipe browser has recipes for an item; cleared on every
     * revision change so answers are re-queried.
     */
    private final Map<StackKey, Boolean> jeiRecipes = new HashMap<>();
    /**
     * Recipe id the player just chose from the details list; when a later snapshot shows the row
     * using that recipe and it is preview-only, the browser opens on it automatically.
     */
    private String previewAfterSelection = "";
    private PendingRecipePreview pendingRecipePreview;
    private PendingIngredientNavigation pendingIngredientNavigation;
    private boolean picker;

    /**
     * Queued call to menu.previewRecipe(node, candidate); the target copies let
     * resolveRecipePreview confirm the node still describes the same target, and choose separates
     * "select this recipe" from "only view it".
     */
    private record PendingRecipePreview(int node, int candidate, int revision, ItemStack target,
            boolean choose, FluidStack fluidTarget) {
    }

    /**
     * Queued ingredient jump from the browser: the browser instance and recipeId are compared
     * later so the request is dropped if the player has moved on, and displayed is the clicked
     * stack.
     */
    private record PendingIngredientNavigation(RecipeBrowser browser, int node, int revision, String recipeId,
            ItemStack displayed) {
    }

    /**
     * Only the width is fixed here; imageHeight depends on the screen height and is set in init.
     */
    public PatternCompilerScreen(PatternCompilerMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        imageWidth = 300;
    }

    @Override
    protected void init() {
        // Clamps the panel height into 232..420: a screen 300 tall gives 292, one 500 tall gives
        // 420, one 200 tall gives 232. The menu lays out its slots for this height before
        // super.init derives leftPos and topPos from it.
        imageHeight = Math.max(232, Math.min(420, height - 8));
        menu.configureLayout(imageHeight);
        super.init();

        // init runs again on every resize and recreates all widgets, so the previous filter text
        // is carried over into the new box.
        String previous = filter == null ? "" : filter.getValue();
        filter = new EditBox(font, leftPos + 9, topPos + 46, 66, 14, Component.literal("Filter recipes"));
        filter.setHint(Component.literal("Filter..."));
        filter.setMaxLength(100);
        filter.setValue(previous);
        // Each edit jumps back to the top and rebuilds the rows at once instead of waiting for the
        // next render.
        filter.setResponder(text -> {
            scroll = 0;
            rowsDirty = true;
            updateRows();
        });
        addRenderableWidget(filter);

        // Positions are relative to the panel; the bottom row of buttons below is placed from
        // imageHeight - 130 so it follows the chosen panel height.
        backendButton = button(229, 25, 62, "Backend", b -> cycleBackend());
        backendButton.setTooltip(Tooltip.create(Component.literal("Switch the pattern format. Insert matching blank patterns below.")));
        variantsButton = button(117, 25, 55, "Variants", b -> openTargetPicker(true));
        variantsButton.setTooltip(Tooltip.create(Component.literal("Choose another state of this item, including its fresh/default state and recipe outputs.")));
        recipesButton = button(176, 25, 49, "Recipes", b -> openTargetRecipes());
        recipesButton.setTooltip(Tooltip.create(Component.literal(
                "Browse all JEI recipe categories for the target, including recipes that cannot be encoded.")));
        refreshButton = button(229, 44, 62, "Refresh", b -> action(CompilerAction.REFRESH));
        refreshButton.setTooltip(Tooltip.create(Component.literal("Refresh patterns available in this machine's network")));
        redstoneButton = button(161, 44, 62, "R:Ignore", b -> action(CompilerAction.REDSTONE));
        redstoneButton.setTooltip(Tooltip.create(Component.literal(
                "Redstone: Ignore / High / Low gate queued work. Pulse starts the selected batch on each rising edge "
                        + "and keeps the selection. Configure recipes before pulsing.")));
        substitutionsButton = button(80, 44, 76, "Subst: On", b -> action(CompilerAction.SUBSTITUTIONS));
        substitutionsButton.setTooltip(Tooltip.create(Component.translatable("gui.patterncompiler.substitutions.tooltip")));
        button(8, imageHeight - 130, 47, "All", b -> action(CompilerAction.SELECT_ALL))
                .setTooltip(Tooltip.create(Component.literal("Select every supported recipe")));
        button(58, imageHeight - 130, 67, "Missing", b -> action(CompilerAction.SELECT_MISSING))
                .setTooltip(Tooltip.create(Component.literal("Select recipes whose patterns are missing from the network")));
        button(128, imageHeight - 130, 46, "Clear", b -> action(CompilerAction.CLEAR))
                .setTooltip(Tooltip.create(Component.literal("Deselect all recipes")));
        encodeButton = button(184, imageHeight - 130, 54, "Encode", b -> action(CompilerAction.ENCODE));
        encodeButton.setTooltip(Tooltip.create(Component.literal(
                "Encode selected recipes using blanks and energy. Pauses for power, output space, or redstone control.")));
        cancelButton = button(241, imageHeight - 130, 50, "Cancel", b -> action(CompilerAction.CANCEL));
        cancelButton.setTooltip(Tooltip.create(Component.literal("Stop the encoding queue. Finished patterns are kept.")));

        // itemSearch serves both the target picker and the ingredient alternatives view; the
        // responder recomputes picker matches only outside the ingredient view, because ingredient
        // pages are fetched from the menu with the current text on each render.
        itemSearch = new EditBox(font, modalX() + 9, modalY() + 26, 260, 16, Component.literal("Find target item"));
        itemSearch.setMaxLength(100);
        itemSearch.setHint(Component.literal("Name or mod:item_id..."));
        itemSearch.setResponder(text -> {
            pickerScroll = 0;
            ingredientOffset = 0;
            if (ingredientSlot < 0) updateItemMatches();
        });
        // Visibility is restored from the modal state because init can run while a modal is open.
        itemSearch.visible = picker || ingredientSlot >= 0;
        addRenderableWidget(itemSearch);
        recipeSearch = new EditBox(font, modalX() + 9, modalY() + 119, 260, 14,
                Component.literal("Filter recipe choices"));
        recipeSearch.setMaxLength(100);
        recipeSearch.setHint(Component.literal("Filter recipe IDs..."));
        // The text is read by matchingRecipes, so an edit only needs to reset the choice scroll.
        recipeSearch.setResponder(text -> choiceScroll = 0);
        recipeSearch.visible = detailId >= 0 && ingredientSlot < 0;
        addRenderableWidget(recipeSearch);
        // Forces a rebuild so the restored filter value and the new layout apply right away.
        rowsDirty = true;
        updateRows();
    }

    /**
     * Adds the panel origin to the given offsets and registers the button, so callers pass
     * panel-relative coordinates.
     */
    private TerminalButton button(int x, int y, int width, String text, Button.OnPress callback) {
        return addRenderableWidget(new TerminalButton(leftPos + x, topPos + y, width, 16,
                Component.literal(text), callback));
    }

    /**
     * Sends an action that targets no row: node id -1, value 0 and empty text.
     */
    private void action(CompilerAction action) {
        menu.sendAction(action, -1, 0, "");
    }

    /**
     * Opens the JEI recipe browser for the given item.
     */
    public void openRecipeBrowser(ItemStack target) {
        openRecipeBrowser(target, "");
    }

    /**
     * If the target matches exactly one tree row and the requested id is that row's server recipe
     * id, the browser is shown the row's sourceRecipeId instead; ids under
     * patterncompiler:imported/ are never passed on, so such rows open with no preselected recipe.
     * Any pending ingredient jump is dropped because it was tied to the previous browser.
     */
    private void openRecipeBrowser(ItemStack target, String recipeId) {
        pendingIngredientNavigation = null;
        RecipeRow node = browserNode(menu.snapshot().rows(), target);
        String viewed = node != null && recipeId.equals(node.recipeId()) ? node.sourceRecipeId() : recipeId;
        recipeBrowser = RecipeBrowser.open(target,
                viewed.startsWith("patterncompiler:imported/") ? "" : viewed);
        configureBrowser(node, target, FluidStack.EMPTY);
    }

    /**
     * Opens the JEI recipe browser for the given fluid.
     */
    public void openRecipeBrowser(FluidStack target) {
        openRecipeBrowser(target, "");
    }

    /**
     * Fluid counterpart of the item overload, with the same id mapping; configureBrowser receives
     * an empty item focus so fluid outputs decide whether an import produces the focus.
     */
    private void openRecipeBrowser(FluidStack target, String recipeId) {
        pendingIngredientNavigation = null;
        RecipeRow node = browserNode(menu.snapshot().rows(), target);
        String viewed = node != null && recipeId.equals(node.recipeId()) ? node.sourceRecipeId() : recipeId;
        recipeBrowser = RecipeBrowser.open(target,
                viewed.startsWith("patterncompiler:imported/") ? "" : viewed);
        configureBrowser(node, ItemStack.EMPTY, target);
    }

    /**
     * Routes a row to the fluid overload when it has a fluid target, passing the row's own recipe
     * id so the browser opens on that recipe.
     */
    private void openRecipeBrowser(RecipeRow row) {
        if (row.fluidTarget().isEmpty()) {
            openRecipeBrowser(row.target(), row.recipeId());
        } else {
            openRecipeBrowser(row.fluidTarget(), row.recipeId());
        }
    }

    /**
     * A fluid target takes precedence over the item target when both are present.
     */
    private void openTargetRecipes() {
        if (menu.snapshot().targetFluid().isEmpty()) {
            openRecipeBrowser(menu.snapshot().target());
        } else {
            openRecipeBrowser(menu.snapshot().targetFluid());
        }
    }

    /**
     * Reverses the mapping used when opening the browser: if the node holds an imported recipe and
     * the browser is showing that recipe's source, the imported id is what the server knows; for
     * example node id "patterncompiler:imported/a" with source "b" turns a viewed "b" back into
     * the imported id. Any other id passes through unchanged.
     */
    private static String serverRecipeId(RecipeRow node, String viewedId) {
        return node != null && node.recipeId().startsWith("patterncompiler:imported/")
                && viewedId.equals(node.sourceRecipeId()) ? node.recipeId() : viewedId;
    }

    /**
     * Registers the browser callbacks, each capturing the node, the revision at open time and the
     * focus stack; most callbacks compare the current revision with the captured one so a browser
     * left open cannot act on a tree that has since changed. The node is null when the target does
     * not map to exactly one row.
     */
    private void configureBrowser(RecipeRow node, ItemStack focusItem, FluidStack focusFluid) {
        if (recipeBrowser == null) return;
        int revision = menu.snapshot().revision();
        // The first function returns a blank string when the recipe may be selected, otherwise the
        // reason; the second sends SELECT_RECIPE with the server id and closes both the modal and
        // the browser.
        recipeBrowser.onSelection(id -> recipeSelectionReason(node, revision, serverRecipeId(node, id)), id -> {
            menu.sendAction(CompilerAction.SELECT_RECIPE, node.id(), 0, serverRecipeId(node, id));
            closeModal();
            recipeBrowser = null;
        });
        // Captured so the import callback asks the browser it was registered on, not whatever
        // recipeBrowser holds later.
        RecipeBrowser source = recipeBrowser;
        recipeBrowser.onProcessingImport(definition -> {
            // Checks whether the imported definition produces the focus: item outputs are compared
            // when an item focus exists, otherwise fluid outputs against the fluid focus.
            boolean producesFocus = !focusItem.isEmpty()
                    ? definition.outputs().stream()
                            .anyMatch(output -> ItemStack.isSameItemSameComponents(output, focusItem))
                    : definition.fluidOutputs().stream()
                            .anyMatch(output -> FluidStack.isSameFluidSameComponents(output, focusFluid));
            // A browser that focuses the target refuses imports that do not produce it; otherwise
            // the definition is sent only if the tree is unchanged, with the focus attached only
            // when it is actually produced.
            if (source.focusesTarget() && !producesFocus) return false;
            return menu.snapshot().revision() == revision && menu.sendProcessingDefinition(
                    definition, producesFocus ? focusItem : ItemStack.EMPTY,
                    producesFocus ? focusFluid : FluidStack.EMPTY);
        });
        // Returns null to show no preview while there is no node, a scan is running or the tree
        // changed.
        recipeBrowser.onProcessingPreview(id -> {
            if (node == null || menu.snapshot().scanning() || menu.snapshot().revision() != revision) return null;
            // For the node's current recipe the preview is built from row data: width is min(3,
            // inputs) and height is ceil(inputs / 3) capped at 9, so 7 inputs give a 3 by 3 grid.
            // Rows whose data was simplified or limited return null, and the reason is blank only
            // for known and missing rows.
            if (!id.isBlank() && serverRecipeId(node, id).equals(node.recipeId())) {
                if (node.detail().startsWith("Preview data simplified;")
                        || node.detail().contains("Preview limited to")) return null;
                String reason = node.status().equals("known") || node.status().equals("missing")
                        ? "" : node.detail();
                return new RecipePreview(node.recipeId(), RecipeKind.PROCESSING,
                        Math.min(3, node.inputs().size()),
                        Math.min(9, (node.inputs().size() + 2) / 3), node.machine(), node.machineIcon(),
                        node.inputs(), node.outputs(), List.of(), node.alternativeCounts(),
                        node.detail(), reason, node.fluidInputs(), node.fluidOutputs());
            }
            // Other recipes must be one of the node's candidates; a null from previewRecipe means
            // the data is still loading, which is reported to the browser as an exception message.
            int candidate = recipeCandidate(node, id);
            if (candidate < 0) return null;
            RecipePreview preview = menu.previewRecipe(node.id(), candidate);
            if (preview == null) throw new IllegalStateException(
                    "Loading complete recipe inputs; try Processing again shortly.");
            return preview;
        });
        // Handles a click on an item ingredient. With no node or a stale tree it simply opens the
        // browser on the clicked stack; the return value true marks the click as handled in every
        // branch.
        recipeBrowser.onIngredientNavigation((id, displayed) -> {
            if (node == null || menu.snapshot().scanning() || menu.snapshot().revision() != revision) {
                openRecipeBrowser(displayed);
                return true;
            }
            String serverId = serverRecipeId(node, id);
            // The browser is showing the source of the node's imported recipe, so the node's own
            // inputs are used: the matching input's tree row opens with its recipe, else the input
            // itself, else the details modal when the input is ambiguous.
            if (serverId.equals(node.recipeId()) && !serverId.equals(id)) {
                ItemStack input = navigationInput(node.inputs(), displayed);
                var child = input.isEmpty() ? null
                        : browserNode(menu.snapshot().rows(), input);
                if (child != null) openRecipeBrowser(child);
                else if (!input.isEmpty()) openRecipeBrowser(input);
                else openBrowserIngredients(node);
                return true;
            }
            // Ids that are neither the current recipe nor a candidate have no input data here, so
            // the browser opens on the clicked stack.
            if (id.isBlank() || !id.equals(node.recipeId()) && recipeCandidate(node, id) < 0) {
                openRecipeBrowser(displayed);
                return true;
            }
            // Inputs of a candidate recipe may need a preview first, so the jump is queued and
            // tried now; if the preview is not loaded yet, containerTick retries it.
            pendingIngredientNavigation = new PendingIngredientNavigation(source, node.id(), revision, id,
                    displayed.copy());
            resolveIngredientNavigation();
            return true;
        });
        // Fluid ingredients are resolved only for the node's current recipe; on a stale or
        // simplified tree the click is consumed without doing anything.
        recipeBrowser.onFluidIngredientNavigation((id, displayed) -> {
            if (node == null || id.isBlank() || !serverRecipeId(node, id).equals(node.recipeId())) {
                openRecipeBrowser(displayed);
                return true;
            }
            if (menu.snapshot().scanning() || menu.snapshot().revision() != revision
                    || node.detail().startsWith("Preview data simplified;")) return true;
            // Looks for a single fluid input of the clicked fluid; two inputs of that fluid with
            // different components are ambiguous, so the details modal opens for manual choice
            // instead.
            FluidStack unique = FluidStack.EMPTY;
            for (FluidStack input : node.fluidInputs()) {
                if (!FluidStack.isSameFluid(input, displayed)) {
                    continue;
                }
                if (!unique.isEmpty() && !FluidStack.isSameFluidSameComponents(unique, input)) {
                    openBrowserIngredients(node);
                    return true;
                }
                unique = input;
            }
            var child = unique.isEmpty() ? null
                    : browserNode(menu.snapshot().rows(), unique);
            if (child != null) openRecipeBrowser(child);
            else if (!unique.isEmpty()) openRecipeBrowser(unique);
            else openBrowserIngredients(node);
            return true;
        });
        // The first function returns a blank string when the ingredients button may act, otherwise
        // the message to show; the second opens the details modal on the node.
        recipeBrowser.onIngredients(id -> {
            if (node == null) return "This resource is not in the current recipe tree.";
            if (menu.snapshot().scanning() || menu.snapshot().revision() != revision)
                return "Wait for the tree to update, then reopen this recipe.";
            if (!serverRecipeId(node, id).equals(node.recipeId()))
                return "Select this recipe before choosing its inputs.";
            return node.inputs().isEmpty() && node.fluidInputs().isEmpty()
                    ? "This recipe has no selectable inputs." : "";
        }, id -> openBrowserIngredients(node));
        // Clears focus so keys reach the browser rather than a hidden edit box.
        setFocused(null);
        itemSearch.setFocused(false);
        recipeSearch.setFocused(false);
    }

    /**
     * Returns the row only when exactly one row has this fluid target; a second match, or a first
     * match whose data was simplified, yields null.
     */
    private static RecipeRow browserNode(List<RecipeRow> rows, FluidStack target) {
        if (target.isEmpty()) return null;
        RecipeRow match = null;
        for (RecipeRow row : rows) {
            if (!FluidStack.isSameFluidSameComponents(row.fluidTarget(), target)) continue;
            if (row.detail().startsWith("Preview data simplified;") || match != null) return null;
            match = row;
        }
        return match;
    }

    /**
     * Item counterpart: null for an empty target, for a second matching row, or when the match has
     * simplified preview data.
     */
    private static RecipeRow browserNode(List<RecipeRow> rows, ItemStack target) {
        if (target.isEmpty()) return null;
        RecipeRow match = null;
        for (RecipeRow row : rows) {
            if (!ItemStack.isSameItemSameComponents(row.target(), target)) continue;
            if (row.detail().startsWith("Preview data simplified;")) return null;
            if (match != null) return null;
            match = row;
        }
        return match;
    }

    /**
     * Index of the first choice label that stands for the recipe id, or -1 when none does.
     */
    private static int recipeCandidate(RecipeRow node, String recipeId) {
        for (int i = 0; i < node.choices().size(); i++) {
            if (candidateLabelMatches(node.choices().get(i), recipeId)) return i;
        }
        return -1;
    }

    /**
     * Choice labels may be shortened: a 256-character label counts as a prefix, and a 64-character
     * label with "..." at positions 30-32 keeps the first 30 and last 31 characters of the id, so
     * the id must start with the first part and end with the second.
     */
    private static boolean candidateLabelMatches(String candidate, String recipeId) {
        boolean abbreviated = candidate.length() == 64 && candidate.substring(30, 33).equals("...")
                && recipeId.startsWith(candidate.substring(0, 30))
                && recipeId.endsWith(candidate.substring(33));
        return candidate.equals(recipeId) || candidate.length() == 256 && recipeId.startsWith(candidate)
                || abbreviated;
    }

    /**
     * Called right after queuing and on each tick. The request is dropped when the browser was
     * replaced, now shows another recipe, a scan started or the revision changed.
     */
    private void resolveIngredientNavigation() {
        var request = pendingIngredientNavigation;
        if (request == null) return;
        var snapshot = menu.snapshot();
        if (recipeBrowser != request.browser() || !request.recipeId().equals(recipeBrowser.viewedRecipeId())
                || snapshot.scanning() || snapshot.revision() != request.revision()) {
            pendingIngredientNavigation = null;
            return;
        }
        var parent = snapshot.rows().stream().filter(row -> row.id() == request.node()).findFirst()
                .orElse(null);
        if (parent == null) {
            pendingIngredientNavigation = null;
            return;
        }
        // With simplified data or 81 or more inputs the input list may be incomplete, so the
        // player chooses in the details modal instead.
        if (parent.detail().startsWith("Preview data simplified;") || parent.inputs().size() >= 81) {
            openBrowserIngredients(parent);
            return;
        }
        List<ItemStack> inputs = parent.inputs();
        // For a candidate recipe every label match is previewed in turn; a null preview returns
        // early and keeps the request for the next tick, and only an exact id match is accepted
        // because shortened labels can match several ids.
        if (!request.recipeId().equals(parent.recipeId())) {
            RecipePreview preview = null;
            for (int i = 0; i < parent.choices().size(); i++) {
                if (!candidateLabelMatches(parent.choices().get(i), request.recipeId())) continue;
                var candidate = menu.previewRecipe(parent.id(), i);
                if (candidate == null) return;
                if (candidate.recipeId().equals(request.recipeId())) {
                    preview = candidate;
                    break;
                }
            }
            if (preview == null) {
                pendingIngredientNavigation = null;
                return;
            }
            // A preview that was simplified or cut off at 81 stacks cannot be trusted to hold the
            // clicked input, so this also falls back to the details modal.
            if (preview.detail().startsWith("Preview components simplified;")
                    || preview.detail().contains("Preview limited to 81 stacks per section.")
                    || preview.inputs().size() >= 81) {
                openBrowserIngredients(parent);
                return;
            }
            inputs = preview.inputs();
        }
        // Cleared before opening anything so the request cannot run twice.
        pendingIngredientNavigation = null;
        ItemStack input = navigationInput(inputs, request.displayed());
        var child = input.isEmpty() ? null : browserNode(snapshot.rows(), input);
        if (child != null) openRecipeBrowser(child);
        else if (!input.isEmpty()) openRecipeBrowser(input);
        else openBrowserIngredients(parent);
    }

    /**
     * Returns a copy of the single non-empty input of the displayed item; equal duplicates are
     * fine, so inputs [plank, plank, stick] with a plank clicked give the plank, but two planks
     * with different components give an empty stack.
     */
    private static ItemStack navigationInput(List<ItemStack> inputs, ItemStack displayed) {
        ItemStack unique = ItemStack.EMPTY;
        for (ItemStack input : inputs) {
            if (input.isEmpty() || !ItemStack.isSameItem(input, displayed)) continue;
            if (unique.isEmpty()) unique = input;
            else if (!ItemStack.isSameItemSameComponents(unique, input)) return ItemStack.EMPTY;
        }
        return unique.copy();
    }

    /**
     * Closes the browser and opens the node's details without the automatic preview-only reopen,
     * so the browser does not immediately come back.
     */
    private void openBrowserIngredients(RecipeRow parent) {
        recipeBrowser = null;
        pendingIngredientNavigation = null;
        openDetails(parent, false);
    }

    /**
     * Returns a blank string when the recipe can be selected, otherwise a message; the general
     * checks run first, in this order, before the node's recipes are examined.
     */
    private String recipeSelectionReason(RecipeRow node, int revision, String recipeId) {
        var snapshot = menu.snapshot();
        if (snapshot.scanning()) return "Wait for the recipe tree to finish updating.";
        if (snapshot.encoding()) return "Wait for the encoding batch to finish.";
        if (snapshot.revision() != revision) return "The recipe tree changed. Reopen this recipe to select it.";
        if (node == null) return "This item is not an ingredient in the current recipe tree.";
        if (snapshot.backend().isBlank()) return "No pattern backend is installed.";
        // For the node's current recipe only the known and missing statuses allow selection;
        // otherwise the row detail is used, with a generic message when it is empty.
        if (recipeId.equals(node.recipeId()))
            return node.status().equals("missing") || node.status().equals("known")
                    ? "" : node.detail().isEmpty()
                            ? "This recipe cannot be encoded for this tree node." : node.detail();
        // Other ids must match a candidate label; the first match whose preview is not loaded yet
        // returns a waiting message, and a loaded preview with the exact id supplies its own
        // selection reason.
        for (int i = 0; i < node.choices().size(); i++) {
            String candidate = node.choices().get(i);
            boolean abbreviated = candidate.length() == 64 && candidate.substring(30, 33).equals("...")
                    && recipeId.startsWith(candidate.substring(0, 30))
                    && recipeId.endsWith(candidate.substring(33));
            if (!candidate.equals(recipeId) && !(candidate.length() == 256 && recipeId.startsWith(candidate))
                    && !abbreviated) continue;
            RecipePreview preview = menu.previewRecipe(node.id(), i);
            if (preview == null) return "Checking whether this recipe can be encoded...";
            if (preview.recipeId().equals(recipeId)) return preview.selectionReason();
        }
        return "This JEI recipe is not a supported server candidate for this tree node.";
    }

    /**
     * Fluid rows query the browser directly each time; item rows go through the cache.
     */
    private boolean hasJeiRecipes(RecipeRow row) {
        return row.fluidTarget().isEmpty() ? hasJeiRecipes(row.target())
                : RecipeBrowser.hasRecipes(row.fluidTarget());
    }

    private static Component rowName(RecipeRow row) {
        return row.fluidTarget().isEmpty() ? row.target().getHoverName() : row.fluidTarget().getHoverName();
    }

    /**
     * Returns false without caching when the browser is unavailable, and otherwise caches per item
     * stack until the next revision change.
     */
    private boolean hasJeiRecipes(ItemStack target) {
        if (!RecipeBrowser.available()) return false;
        return jeiRecipes.computeIfAbsent(new StackKey(target), ignored -> RecipeBrowser.hasRecipes(target));
    }

    /**
     * unsupported and preview_only are both shown as preview_only, and no_recipe becomes
     * preview_only when the browser has recipes for it; for example a raw material with browser
     * recipes draws in the preview color. Other statuses pass through.
     */
    private String displayStatus(RecipeRow row) {
        return row.status().equals("unsupported") || row.status().equals("preview_only")
                ? "preview_only" : row.status().equals("no_recipe") && hasJeiRecipes(row)
                        ? "preview_only" : row.status();
    }

    /**
     * Each tick refreshes a stale picker catalog, drops a browser once it has closed, and retries
     * both pending requests that may be waiting on preview data from the menu.
     */
    @Override
    protected void containerTick() {
        super.containerTick();
        if (picker && targetCatalogNeedsRefresh()) updateItemMatches();
        if (recipeBrowser != null) {
            recipeBrowser.tick();
            if (recipeBrowser.closed()) recipeBrowser = null;
        }
        resolveRecipePreview();
        resolveIngredientNavigation();
    }

    /**
     * Stores copies of the row's targets so a later snapshot can be checked against them, then
     * tries to resolve at once.
     */
    private void requestRecipePreview(RecipeRow row, int candidate, boolean choose) {
        pendingRecipePreview = new PendingRecipePreview(row.id(), candidate,
                menu.snapshot().revision(), row.target().copy(), choose, row.fluidTarget().copy());
        resolveRecipePreview();
    }

    /**
     * Drops the request on scan or revision change; a null preview means still loading and keeps
     * the request for the next tick.
     */
    private void resolveRecipePreview() {
        PendingRecipePreview request = pendingRecipePreview;
        if (request == null) return;
        if (menu.snapshot().scanning() || menu.snapshot().revision() != request.revision()) {
            pendingRecipePreview = null;
            return;
        }
        RecipePreview preview = menu.previewRecipe(request.node(), request.candidate());
        if (preview == null) return;
        pendingRecipePreview = null;
        RecipeRow row = menu.snapshot().rows().stream().filter(value -> value.id() == request.node())
                .findFirst().orElse(null);
        // Gives up quietly if the node id now refers to a different target.
        if (row == null || !ItemStack.isSameItemSameComponents(row.target(), request.target())
                || !FluidStack.isSameFluidSameComponents(row.fluidTarget(), request.fluidTarget()))
            return;
        // View requests open the browser on the previewed recipe; a choice of the recipe already
        // in use only reopens the browser for preview-only rows; any other choice is sent as
        // CHOOSE_RECIPE and remembered in previewAfterSelection for updateRows.
        if (!request.choose()) {
            if (request.fluidTarget().isEmpty()) openRecipeBrowser(request.target(), preview.recipeId());
            else openRecipeBrowser(request.fluidTarget(), preview.recipeId());
        } else if (preview.recipeId().equals(row.recipeId())) {
            previewAfterSelection = "";
            if (displayStatus(row).equals("preview_only") && hasJeiRecipes(row)) openRecipeBrowser(row);
        } else {
            previewAfterSelection = preview.recipeId();
            menu.sendAction(CompilerAction.CHOOSE_RECIPE, request.node(), request.candidate(), "");
        }
    }

    /** Sets the target to the given item stack. */
    public void setGhostTarget(ItemStack stack) {
        if (stack.isEmpty()) return;
        if (!menu.sendTarget(stack)) {
            targetSelectionError = "This item's saved state is invalid or too large to select. "
                    + "Choose another variant.";
            return;
        }
        targetSelectionError = "";
        collapsed.clear();
        rowsDirty = true;
        scroll = 0;
        closeModal();
    }

    /** Sets the target to the given fluid stack. */
    public void setGhostTarget(FluidStack stack) {
        if (menu.sendTarget(stack)) {
            targetSelectionError = "";
            closeModal();
        } else {
            targetSelectionError = "This fluid state is invalid or too large to select.";
        }
    }

    /**
     * Screen position of the 18 by 18 target slot drawn in renderBg; render and mouseClicked use
     * it for hover and clicks.
     */
    public int targetX() {
        return leftPos + 8;
    }

    public int targetY() {
        return topPos + 24;
    }

    /**
     * True while the browser, picker or details modal is open; acceptsGhostTarget refuses drops
     * onto the target slot during that time.
     */
    public boolean hasModal() {
        return recipeBrowser != null || picker || detailId >= 0;
    }

    public boolean acceptsGhostTarget() {
        return !hasModal();
    }

    /**
     * Steps to the next backend and wraps around: with backends [a, b, c] and c active, index 2
     * gives next 0. A current backend missing from the list gives indexOf -1, so the first backend
     * is chosen.
     */
    private void cycleBackend() {
        CompilerSnapshot snapshot = menu.snapshot();
        if (snapshot == null || snapshot.backends().isEmpty()) return;
        int next = (snapshot.backends().indexOf(snapshot.backend()) + 1) % snapshot.backends().size();
        menu.sendAction(CompilerAction.BACKEND, -1, next, snapshot.backends().get(next));
    }

    /**
     * Skips work when the same snapshot object was already processed and nothing marked the rows
     * dirty.
     */
    private void updateRows() {
        CompilerSnapshot snapshot = menu.snapshot();
        if (snapshot == cachedSnapshot && !rowsDirty) return;
        // A new revision means a new tree: the browser cache is cleared, the modal closes if the
        // target changed, collapse state is dropped and the list returns to the top.
        if (snapshot != null && cachedSnapshot != null && snapshot.revision() != cachedSnapshot.revision()) {
            jeiRecipes.clear();
            if (!ItemStack.isSameItemSameComponents(snapshot.target(), cachedSnapshot.target())
                    || !FluidStack.isSameFluidSameComponents(snapshot.targetFluid(), cachedSnapshot.targetFluid()))
                closeModal();
            collapsed.clear();
            scroll = 0;
        }
        rowsDirty = false;
        cachedSnapshot = snapshot;
        if (snapshot == null) {
            visibleRows = List.of();
            rowsById = Map.of();
            return;
        }

        String query = filter == null ? "" : filter.getValue().toLowerCase(Locale.ROOT);
        Map<Integer, RecipeRow> byId = new HashMap<>();
        snapshot.rows().forEach(row -> byId.put(row.id(), row));
        rowsById = byId;
        // Re-finds the open details row by its target because ids can change between snapshots.
        // While scanning nothing is touched and detailRow falls back to cachedDetail; afterwards
        // the modal closes if the target vanished, and the ingredient view closes when its slot is
        // out of range.
        if (!detailTarget.isEmpty() || !detailFluidTarget.isEmpty()) {
            RecipeRow replacement = snapshot.rows().stream()
                    .filter(row -> detailFluidTarget.isEmpty()
                            ? ItemStack.isSameItemSameComponents(row.target(), detailTarget)
                            : FluidStack.isSameFluidSameComponents(row.fluidTarget(), detailFluidTarget))
                    .findFirst().orElse(null);
            if (!snapshot.scanning()) {
                if (replacement == null) closeModal();
                else {
                    detailId = replacement.id();
                    cachedDetail = replacement;
                    if (ingredientSlot >= replacement.inputs().size()
                            || ingredientSlot >= replacement.alternativeCounts().size()) {
                        closeIngredients();
                    }
                    // Completes a choice made in the details list: once the row reports the chosen
                    // recipe, a preview-only row opens in the browser.
                    if (!previewAfterSelection.isEmpty()
                            && previewAfterSelection.equals(replacement.recipeId())) {
                        previewAfterSelection = "";
                        if (displayStatus(replacement).equals("preview_only") && hasJeiRecipes(replacement)) {
                            openRecipeBrowser(replacement);
                        }
                    }
                }
            }
        }
        // Groups rows under their parentId and counts, for each child id, how many rows list it;
        // the HashSet keeps a row that lists the same child twice from counting twice.
        Map<Integer, List<RecipeRow>> firstParentChildren = new HashMap<>();
        Map<Integer, Integer> references = new HashMap<>();
        for (RecipeRow row : snapshot.rows()) {
            firstParentChildren.computeIfAbsent(row.parentId(), ignored -> new ArrayList<>()).add(row);
            for (int child : new HashSet<>(row.children())) references.merge(child, 1, Integer::sum);
        }
        parentReferences = references;
        // First every root (no parent, or a parent not in the snapshot) is walked depth-first; the
        // second pass appends any rows still not reached, such as rows inside parent cycles. The
        // displayed set keeps each row to one place.
        List<RecipeRow> ordered = new ArrayList<>();
        Set<Integer> displayed = new HashSet<>();
        for (RecipeRow row : snapshot.rows()) {
            if (row.parentId() >= 0 && byId.containsKey(row.parentId())) continue;
            appendBranch(row, firstParentChildren, displayed, ordered);
        }
        for (RecipeRow row : snapshot.rows()) appendBranch(row, firstParentChildren, displayed, ordered);

        List<RecipeRow> rows = new ArrayList<>();
        for (RecipeRow row : ordered) {
            // While a filter is set, rows match on name, machine and status text and collapse
            // state is ignored; for example the query "furn" matches a row whose machine is a
            // furnace.
            if (!query.isBlank()) {
                String searchText = rowName(row).getString() + " " + row.machine()
                        + " " + row.status();
                if (searchText.toLowerCase(Locale.ROOT).contains(query)) rows.add(row);
                continue;
            }
            // Walks up the parent chain and hides the row if any ancestor is collapsed; the
            // visited set ends the walk if parents form a cycle, and a missing ancestor ends it
            // too.
            int parent = row.parentId();
            boolean hidden = false;
            Set<Integer> visited = new HashSet<>();
            while (parent >= 0 && visited.add(parent)) {
                if (collapsed.contains(parent)) {
                    hidden = true;
                    break;
                }
                RecipeRow ancestor = byId.get(parent);
                if (ancestor == null) break;
                parent = ancestor.parentId();
            }
            if (!hidden) rows.add(row);
        }
        visibleRows = rows;
        // Keeps scroll in range after the list shrinks: 30 rows with 10 visible allow at most 20.
        scroll = Math.max(0, Math.min(scroll, Math.max(0, rows.size() - rowCount())));
    }

    /**
     * Iterative depth-first walk: children are pushed in reverse so they pop in their original
     * order, giving parent, first child's branch, then the next child. The visited set is shared
     * across calls, so rows already placed are skipped.
     */
    private static void appendBranch(RecipeRow root, Map<Integer, List<RecipeRow>> children,
                                     Set<Integer> visited, List<RecipeRow> result) {
        ArrayDeque<RecipeRow> pending = new ArrayDeque<>();
        pending.push(root);
        while (!pending.isEmpty()) {
            RecipeRow row = pending.pop();
            if (!visited.add(row.id())) continue;
            result.add(row);
            List<RecipeRow> descendants = children.getOrDefault(row.id(), List.of());
            for (int i = descendants.size() - 1; i >= 0; i--) {
                pending.push(descendants.get(i));
            }
        }
    }

    /**
     * Visible tree rows for the panel height, at least one: height 232 gives (232 - 214) / 18 = 1
     * and height 420 gives 206 / 18 = 11.
     */
    private int rowCount() {
        return Math.max(1, (imageHeight - 214) / ROW_HEIGHT);
    }

    /**
     * Half-open rectangle test: the left and top edges are inside, the right and bottom edges are
     * not.
     */
    private boolean inside(double x, double y, int left, int top, int width, int height) {
        return x >= left && x < left + width && y >= top && y < top + height;
    }

    /**
     * Rebuilds rows first so drawing and hover use the current snapshot, then updates button
     * labels and enabled states before the widgets draw.
     */
    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        updateRows();
        CompilerSnapshot snapshot = menu.snapshot();
        if (snapshot != null) {
            redstoneButton.setMessage(Component.literal("R:" + menu.redstoneMode().label()));
            // Backend ids map to short labels; any other id, including a blank one, reads as no
            // backend.
            String backendLabel = switch (snapshot.backend()) {
                case "ae2" -> "AE2";
                case "refinedstorage", "rs" -> "RS";
                default -> "No backend";
            };
            backendButton.setMessage(Component.literal(backendLabel));
            backendButton.active = snapshot.backends().size() > 1 && !snapshot.encoding();
            // Encoding needs a selection and blank patterns, and must not already be running or
            // waiting on a scan.
            encodeButton.active = snapshot.selected() > 0 && snapshot.blanks() > 0 && !snapshot.encoding()
                    && !snapshot.scanning();
            cancelButton.active = snapshot.encoding();
            refreshButton.active = !snapshot.encoding() && !snapshot.scanning();
            substitutionsButton.setMessage(Component.translatable("gui.patterncompiler.substitutions."
                    + (snapshot.allowSubstitutions() ? "on" : "off")));
            substitutionsButton.active = !snapshot.encoding() && !snapshot.scanning();
            recipesButton.active = RecipeBrowser.available()
                    && (!snapshot.target().isEmpty() || !snapshot.targetFluid().isEmpty());
            variantsButton.active = !snapshot.target().isEmpty() && !snapshot.encoding();
        }
        super.render(graphics, mouseX, mouseY, partialTick);
        // The browser is drawn over everything and owns the tooltips, and the modal does the same,
        // so the main panel tooltips below only appear when no overlay is open.
        if (recipeBrowser != null) {
            recipeBrowser.render(graphics, mouseX, mouseY, partialTick, width, height);
            return;
        }
        if (picker || detailId >= 0) {
            renderModal(graphics, mouseX, mouseY);
            return;
        }
        renderTooltip(graphics, mouseX, mouseY);
        // The target slot tooltip adds hints that depend on whether the target is a fluid or an
        // item.
        if (inside(mouseX, mouseY, targetX(), targetY(), 18, 18)) {
            List<Component> lines = snapshot != null && !snapshot.target().isEmpty()
                    ? new ArrayList<>(getTooltipFromItem(minecraft, snapshot.target())) : new ArrayList<>();
            if (snapshot != null && !snapshot.targetFluid().isEmpty()) {
                lines.add(snapshot.targetFluid().getHoverName());
                lines.add(Component.literal("Recipe quantities are shown in mB."));
                lines.add(Component.literal("Drag a JEI fluid here to set a target. Right-click: clear."));
            } else {
                lines.add(Component.literal("Click with an item: set target. Empty hand: search. "
                        + "Right-click: clear."));
                lines.add(Component.literal("No matching recipe? Use Variants to choose the fresh/default "
                        + "or recipe output state."));
            }
            if (snapshot != null && !snapshot.target().isEmpty()) {
                graphics.renderTooltip(font, lines, snapshot.target().getTooltipImage(),
                        snapshot.target(), mouseX, mouseY);
            } else {
                graphics.renderComponentTooltip(font, lines, mouseX, mouseY);
            }
        }
        // Tooltip for the hovered tree row, including outputs, status, detail and how many
        // branches share this row.
        RecipeRow hovered = rowAt(mouseX, mouseY);
        if (hovered != null) {
            List<Component> lines = new ArrayList<>();
            lines.add(rowName(hovered));
            for (FluidStack fluid : hovered.fluidOutputs()) {
                lines.add(Component.literal("Output: " + FluidRendering.label(fluid)));
            }
            lines.add(Component.literal((hovered.machine().isBlank() ? "" : hovered.machine() + " · ")
                    + statusName(displayStatus(hovered))));
            if (!hovered.output().isEmpty()) lines.add(Component.literal("Output: " + hovered.output().getCount()
                    + " × " + hovered.output().getHoverName().getString()));
            if (!hovered.detail().isBlank()) lines.add(Component.literal(hovered.detail()));
            int references = parentReferences.getOrDefault(hovered.id(), 0);
            if (references > 1) lines.add(Component.literal("Shared by " + references + " dependency branches"));
            lines.add(Component.literal(displayStatus(hovered).equals("preview_only")
                    ? "Click to view recipe · Pattern encoding unavailable"
                    : "Click: include/exclude · Right-click: recipe details"));
            graphics.renderComponentTooltip(font, lines, mouseX, mouseY);
        }
        // The status line is drawn cut to 165 pixels, so hovering its area shows the full text.
        if (snapshot != null && inside(mouseX, mouseY, leftPos + 8, topPos + imageHeight - 109, 166, 13)) {
            graphics.renderTooltip(font, Component.literal(stateText(snapshot)), mouseX, mouseY);
        }
        // Hovering the network label area shows the energy buffer and the per-pattern cost
        // reported by the menu.
        if (inside(mouseX, mouseY, leftPos + 205, topPos + 5, 88, 15)) {
            graphics.renderComponentTooltip(font, List.of(Component.literal(
                            "FE buffer: " + menu.storedEnergy() + " / 100000 FE"),
                    Component.literal("Per pattern: " + menu.energyPerPattern()
                            + " FE (or equivalent network energy)"),
                    Component.literal("Uses the selected active network; LOCAL mode uses the FE buffer.")),
                    mouseX, mouseY);
        }
    }

    /**
     * Draws the frame, header, target slot, tree rows with their scrollbar, the summary and status
     * lines, and a frame around every menu slot.
     */
    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int x = leftPos;
        int y = topPos;
        TerminalButton.bevel(graphics, x, y, imageWidth, imageHeight, PANEL, 0xff7d8c97, 0xff10171d);
        graphics.fill(x + 3, y + 3, x + imageWidth - 3, y + 20, 0xff202b34);
        graphics.fill(x + 3, y + 20, x + imageWidth - 3, y + 21, 0xff387d95);
        graphics.drawString(font, title, x + 8, y + 7, 0xffe7f7ff, false);
        CompilerSnapshot snapshot = menu.snapshot();
        graphics.drawString(font, snapshot != null && snapshot.connected() ? "NETWORK ONLINE" : "LOCAL",
                x + 205, y + 8, snapshot != null && snapshot.connected() ? 0xff70d4e9 : MUTED, false);

        slot(graphics, x + 8, y + 24);
        if (snapshot != null && !snapshot.target().isEmpty()) {
            graphics.renderItem(snapshot.target(), x + 9, y + 25);
        } else if (snapshot != null && !snapshot.targetFluid().isEmpty()) {
            FluidRendering.draw(graphics, snapshot.targetFluid(), x + 9, y + 25);
        } else {
            graphics.drawString(font, "+", x + 13, y + 29, 0xff70d4e9, false);
        }
        String target = snapshot == null ? "Choose target"
                : !snapshot.targetFluid().isEmpty() ? snapshot.targetFluid().getHoverName().getString()
                : snapshot.target().isEmpty() ? "Choose target" : snapshot.target().getHoverName().getString();
        graphics.drawString(font, font.plainSubstrByWidth(target, 82), x + 31, y + 29, INK, false);

        TerminalButton.bevel(graphics, x + 8, y + 63, 284, imageHeight - 211,
                0xff17212a, 0xff10171d, 0xff677d8c);
        // Draws at most rowCount rows starting from scroll, stopping early when the list ends.
        for (int i = 0; i < rowCount() && i + scroll < visibleRows.size(); i++) {
            drawRow(graphics, visibleRows.get(i + scroll), x + 10, y + 64 + i * ROW_HEIGHT, mouseX, mouseY);
        }
        if (visibleRows.isEmpty()) {
            String empty = snapshot != null && snapshot.scanning() ? "Scanning recipes..."
                    : "Set a target to discover recipes";
            graphics.drawString(font, empty, x + 16, y + 69, MUTED, false);
        }
        // Scrollbar thumb is proportional with an 8 pixel minimum: 10 visible of 40 rows gives
        // track 180, thumb 45, and scroll 15 puts it at (180 - 45) * 15 / 30 = 67.
        if (visibleRows.size() > rowCount()) {
            int track = rowCount() * ROW_HEIGHT;
            int thumb = Math.max(8, track * rowCount() / visibleRows.size());
            int offset = (track - thumb) * scroll / (visibleRows.size() - rowCount());
            graphics.fill(x + 287, y + 64, x + 290, y + 64 + track, 0xff14202a);
            graphics.fill(x + 287, y + 64 + offset, x + 290, y + 64 + offset + thumb, 0xff62bcd4);
        }

        if (snapshot != null) {
            String summary = snapshot.selected() + " selected  ·  " + snapshot.missing() + " missing  ·  "
                    + snapshot.completed() + " encoded";
            graphics.drawString(font, summary, x + 9, y + imageHeight - 144, INK, false);
            graphics.drawString(font, "Blanks: " + snapshot.blanks(), x + 205, y + imageHeight - 108,
                    INK, false);
            graphics.drawString(font, font.plainSubstrByWidth(stateText(snapshot), 165), x + 9, y + imageHeight - 106,
                    MUTED, false);
        }
        graphics.drawString(font, "Inventory", x + 8, y + imageHeight - 94, INK, false);
        graphics.drawString(font, "Encoded patterns", x + 184, y + imageHeight - 94, INK, false);
        // Slot frames are drawn one pixel up and left of each slot position so the 18 pixel frame
        // surrounds the 16 pixel item.
        menu.slots.forEach(s -> slot(graphics, x + s.x - 1, y + s.y - 1));
    }

    /**
     * Row layout that mouseClicked's hit zones rely on: checkbox at the left, collapse marker at
     * 15 + indent, icon at 24 + indent, name at 43 + indent, input icons from 182, machine at 222,
     * status square at 243 and the "..." marker at 258. Depth indentation is 6 pixels per level,
     * capped at 4 levels.
     */
    private void drawRow(GuiGraphics graphics, RecipeRow row, int x, int y, int mouseX, int mouseY) {
        graphics.fill(x, y, x + 274, y + 17, inside(mouseX, mouseY, x, y, 274, 17) ? 0xff465d6d
                : row.selected() ? 0xff294b5d : 0xff35434f);
        TerminalButton.bevel(graphics, x + 2, y + 4, 9, 9, row.selected() ? 0xff258fae : 0xff202d38,
                0xff14202a, 0xff7b909f);
        if (row.selected()) graphics.drawString(font, "+", x + 4, y + 4, 0xffffffff, false);
        int indent = Math.min(row.depth(), 4) * 6;
        if (!row.children().isEmpty()) {
            graphics.drawString(font, collapsed.contains(row.id()) ? "+" : "-", x + 15 + indent, y + 5,
                    INK, false);
        }
        if (row.fluidTarget().isEmpty()) {
            graphics.renderItem(row.target(), x + 24 + indent, y + 1);
        } else {
            FluidRendering.draw(graphics, row.fluidTarget(), x + 24 + indent, y + 1);
        }
        graphics.renderItemDecorations(font, row.output().isEmpty() ? row.target() : row.output(),
                x + 24 + indent, y + 1);
        graphics.drawString(font, font.plainSubstrByWidth(rowName(row).getString(), 134 - indent),
                x + 43 + indent, y + 5, INK, false);
        for (int i = 0; i < Math.min(2, row.inputs().size()); i++) {
            graphics.renderItem(row.inputs().get(i), x + 182 + i * 18, y + 1);
        }
        // Fluid inputs fill whatever remains of the two input icons after item inputs: one item
        // input leaves a single fluid icon at x + 200.
        for (int i = 0; i < Math.min(2 - Math.min(2, row.inputs().size()), row.fluidInputs().size()); i++) {
            FluidRendering.draw(graphics, row.fluidInputs().get(i), x + 182 + (row.inputs().size() + i) * 18,
                    y + 1);
        }
        if (!row.machineIcon().isEmpty()) graphics.renderItem(row.machineIcon(), x + 222, y + 1);
        graphics.fill(x + 243, y + 5, x + 250, y + 12, statusColor(displayStatus(row)));
        graphics.drawString(font, "...", x + 258, y + 4, INK, false);
    }

    /**
     * Unknown statuses, including cycle and limit states, get the fallback color.
     */
    private static int statusColor(String status) {
        return switch (status) {
            case "known" -> 0xff70cf9c;
            case "missing" -> 0xffe5b868;
            case "choice_required", "loading", "preview_only" -> 0xff6bc7ed;
            case "no_recipe" -> 0xff9babb6;
            default -> 0xffec8b91;
        };
    }

    /**
     * Uses the translation key when present, otherwise the English fallback; unsupported shares
     * the preview-only text and unknown statuses read as recipe unavailable.
     */
    private static String statusName(String status) {
        return Component.translatableWithFallback("gui.patterncompiler.status." + status, switch (status) {
            case "loading" -> "Discovering recipes";
            case "choice_required" -> "Choose a recipe";
            case "missing" -> "Missing pattern";
            case "known" -> "Already available";
            case "preview_only", "unsupported" -> "Preview only";
            case "cycle" -> "Dependency cycle";
            case "depth_limit" -> "Dependency depth limit reached";
            case "node_limit" -> "Recipe tree limit reached";
            case "limit" -> "Recipe tree limit reached";
            case "no_recipe" -> "Raw material";
            default -> "Recipe unavailable";
        }).getString();
    }

    /**
     * A target selection error wins; otherwise the server message, when present, is used as the
     * key, else the lowercased state. A key without a fallback entry shows the message itself or
     * "Ready".
     */
    private String stateText(CompilerSnapshot snapshot) {
        if (!targetSelectionError.isBlank()) return targetSelectionError;
        String key = snapshot.message().isBlank()
                ? snapshot.state().toLowerCase(Locale.ROOT) : snapshot.message();
        return Component.translatableWithFallback("gui.patterncompiler.state." + key, switch (key) {
            case "idle" -> "Choose a target item";
            case "scanning" -> "Discovering recipes...";
            case "ready" -> "Ready to encode";
            case "encoding" -> "Encoding patterns...";
            case "checking_patterns" -> "Checking selected patterns...";
            case "complete" -> "Encoding complete";
            case "cancelled" -> "Encoding stopped";
            case "not_enough_patterns" -> "Add more blank patterns";
            case "nothing_selected" -> "Select recipes to encode";
            case "already_encoded" -> "Patterns already available";
            case "output_full" -> "Output full: remove patterns";
            case "not_enough_energy" -> "Not enough energy: supply power";
            case "redstone_paused" -> "Paused by redstone control";
            case "recipe_changed" -> "Recipe changed: select again";
            case "network_error" -> "Network unavailable: refresh";
            case "encoding_error" -> "Unable to encode this recipe";
            default -> snapshot.message().isBlank() ? "Ready" : snapshot.message();
        }).getString();
    }

    private static void slot(GuiGraphics graphics, int x, int y) {
        TerminalButton.bevel(graphics, x, y, 18, 18, 0xff626d75, 0xff18222a, 0xff9aa8b2);
    }

    /**
     * Left empty so the default title and inventory labels are not drawn; renderBg draws its own
     * text.
     */
    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
    }

    /**
     * Maps a point in the list to a row: a mouse 36 pixels below the first row gives 36 / 18 = 2,
     * so visibleRows[scroll + 2], or null past the end of the list.
     */
    private RecipeRow rowAt(double mouseX, double mouseY) {
        if (!inside(mouseX, mouseY, leftPos + 10, topPos + 64, 274, rowCount() * ROW_HEIGHT)) return null;
        int index = scroll + ((int) mouseY - topPos - 64) / ROW_HEIGHT;
        return index < visibleRows.size() ? visibleRows.get(index) : null;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (recipeBrowser != null) {
            recipeBrowser.mouseClicked(mouseX, mouseY, button);
            return true;
        }
        // If the snapshot revision changed since the last frame, the click is swallowed because
        // the rows under the cursor may have moved.
        CompilerSnapshot previous = cachedSnapshot;
        updateRows();
        if (previous != null && cachedSnapshot != null && previous.revision() != cachedSnapshot.revision()) {
            return true;
        }
        if (picker || detailId >= 0) return modalClicked(mouseX, mouseY, button);
        // Target slot: right-click clears, a click with a carried stack targets it, and an empty
        // hand opens the picker.
        if (inside(mouseX, mouseY, targetX(), targetY(), 18, 18)) {
            if (button == 1) {
                targetSelectionError = "";
                action(CompilerAction.CLEAR_TARGET);
            }
            else if (!menu.getCarried().isEmpty()) {
                targetSelectionError = "";
                action(CompilerAction.TARGET_CARRIED);
            }
            else openTargetPicker(false);
            return true;
        }
        RecipeRow row = rowAt(mouseX, mouseY);
        if (row == null) return super.mouseClicked(mouseX, mouseY, button);
        int relative = (int) mouseX - leftPos - 10;
        // Right-click, the "..." zone (relative x 254 or more) or a preview-only row opens
        // details; the collapse zone from 13 up to the icon's right edge toggles collapse, and any
        // other click toggles selection on the server.
        if (button == 1 || relative >= 254 || displayStatus(row).equals("preview_only")) {
            openDetails(row);
            return true;
        }
        if (!row.children().isEmpty() && relative >= 13 && relative < 24 + Math.min(row.depth(), 4) * 6) {
            if (!collapsed.add(row.id())) collapsed.remove(row.id());
            rowsDirty = true;
        } else {
            menu.sendAction(CompilerAction.TOGGLE, row.id(), 0, "");
        }
        return true;
    }

    /**
     * Scrolling up gives -1, down +1; an open view gets the scroll before the tree list, and each
     * view clamps its own offset.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontal, double vertical) {
        if (recipeBrowser != null) {
            recipeBrowser.mouseScrolled(mouseX, mouseY, horizontal, vertical);
            return true;
        }
        int delta = vertical > 0 ? -1 : 1;
        if (ingredientSlot >= 0) {
            changeIngredientPage(delta);
            return true;
        }
        if (picker) {
            // The picker's limit is grid rows minus visible rows: 100 matches fill (100 + 13) / 14
            // = 8 rows, so with 9 visible the scroll stays at 0.
            pickerScroll = Math.max(0, Math.min(pickerScroll + delta,
                    Math.max(0, (itemMatches.size() + 13) / 14 - pickerRows())));
            return true;
        }
        if (detailId >= 0) {
            RecipeRow row = detailRow();
            if (row != null) choiceScroll = Math.max(0, Math.min(choiceScroll + delta,
                    Math.max(0, matchingRecipes(row).size() - choiceRows())));
            return true;
        }
        if (inside(mouseX, mouseY, leftPos + 8, topPos + 63, 284, rowCount() * ROW_HEIGHT)) {
            scroll = Math.max(0, Math.min(scroll + delta, Math.max(0, visibleRows.size() - rowCount())));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, horizontal, vertical);
    }

    /**
     * While a modal is open every key is consumed so nothing reaches the container, which would
     * otherwise close the screen on the inventory key; Escape closes the ingredient view first,
     * then the modal.
     */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (recipeBrowser != null) {
            recipeBrowser.keyPressed(keyCode, scanCode, modifiers);
            return true;
        }
        if (picker || detailId >= 0) {
            if (keyCode == InputConstants.KEY_ESCAPE) {
                if (ingredientSlot >= 0) closeIngredients();
                else closeModal();
                return true;
            }
            if (picker || ingredientSlot >= 0) itemSearch.keyPressed(keyCode, scanCode, modifiers);
            else recipeSearch.keyPressed(keyCode, scanCode, modifiers);
            return true;
        }
        // The focused filter gets keys except Escape, which still reaches the default handling.
        if (filter.isFocused() && keyCode != InputConstants.KEY_ESCAPE) return filter.keyPressed(keyCode, scanCode, modifiers);
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    /**
     * Typed characters go to the browser, then to whichever search box matches the open view, and
     * otherwise to the default handling.
     */
    @Override
    public boolean charTyped(char character, int modifiers) {
        if (recipeBrowser != null) return recipeBrowser.charTyped(character, modifiers);
        if (picker || ingredientSlot >= 0) return itemSearch.charTyped(character, modifiers);
        return detailId >= 0 ? recipeSearch.charTyped(character, modifiers)
                : super.charTyped(character, modifiers);
    }

    /**
     * Releases and drags are consumed while any overlay is open so the slots under it do not
     * react.
     */
    @Override
    public boolean mouseReleased(double x, double y, int button) {
        if (recipeBrowser != null) {
            recipeBrowser.mouseReleased(x, y, button);
            return true;
        }
        return picker || detailId >= 0 || super.mouseReleased(x, y, button);
    }

    @Override
    public boolean mouseDragged(double x, double y, int button, double dx, double dy) {
        if (recipeBrowser != null) {
            recipeBrowser.mouseDragged(x, y, button, dx, dy);
            return true;
        }
        return picker || detailId >= 0 || super.mouseDragged(x, y, button, dx, dy);
    }

    /**
     * The modal is 280 wide and centered; its height is at most 260 and leaves 12 pixels of margin
     * on short screens.
     */
    private int modalX() {
        return (width - 280) / 2;
    }

    private int modalY() {
        return (height - modalHeight()) / 2;
    }

    private int modalHeight() {
        return Math.min(260, height - 12);
    }

    /**
     * Picker and ingredient grids show between 1 and 9 rows: a 260 modal gives (260 - 80) / 18 =
     * 10, capped to 9.
     */
    private int pickerRows() {
        return Math.max(1, Math.min(9, (modalHeight() - 80) / ROW_HEIGHT));
    }

    /**
     * Visible recipe choices under the details area, 15 pixels each: a 260 modal gives (260 - 152)
     * / 15 = 7.
     */
    private int choiceRows() {
        return Math.max(1, (modalHeight() - 152) / 15);
    }

    /**
     * In Variants mode the picker is limited to the current target's item; opening it clears the
     * search and focuses it before listing matches.
     */
    private void openTargetPicker(boolean variants) {
        variantItem = variants && !menu.snapshot().target().isEmpty()
                ? menu.snapshot().target().getItem() : null;
        picker = true;
        pickerScroll = 0;
        itemSearch.setValue("");
        itemSearch.visible = true;
        setFocused(itemSearch);
        itemSearch.setFocused(true);
        updateItemMatches();
    }

    /**
     * The recipe collection object serves as a change marker, and it is null when no level is
     * loaded.
     */
    private Object clientRecipes() {
        return minecraft.level == null ? null : minecraft.level.getRecipeManager().getRecipes();
    }

    private boolean targetCatalogNeedsRefresh() {
        return targetCatalog == null || targetCatalogRecipes != clientRecipes()
                || targetCatalogProviderRevision != RecipeBrowser.providerRevision();
    }

    /**
     * Collects the default stack of every registered item except air, then recipe results, using
     * CraftingRecipeOutputs for crafting recipes, then the browser's variants. The LinkedHashMap
     * keeps first-seen order and one entry per StackKey.
     */
    private void buildTargetCatalog() {
        if (!targetCatalogNeedsRefresh()) return;
        targetCatalogRecipes = clientRecipes();
        targetCatalogProviderRevision = RecipeBrowser.providerRevision();
        recipeOutputVariants.clear();
        Map<StackKey, ItemStack> variants = new LinkedHashMap<>();
        for (Item item : BuiltInRegistries.ITEM) {
            if (item != Items.AIR) addTargetVariant(variants, new ItemStack(item));
        }
        if (minecraft.level != null) {
            for (RecipeHolder<?> holder : minecraft.level.getRecipeManager().getRecipes()) {
                try {
                    addTargetVariant(variants,
                            holder.value().getResultItem(minecraft.level.registryAccess()));
                    List<ItemStack> outputs = holder.value() instanceof CraftingRecipe crafting
                            ? CraftingRecipeOutputs.outputs(crafting, minecraft.level)
                            : List.of(holder.value().getResultItem(minecraft.level.registryAccess()));
                    for (ItemStack output : outputs) {
                        if (output.isEmpty()) continue;
                        recipeOutputVariants.add(new StackKey(output));
                        addTargetVariant(variants, output);
                    }
                } catch (RuntimeException | LinkageError ignored) {
                    // Recipes whose results cannot be read are skipped.
                }
            }
        }
        // Adds the item variants known to the recipe browser.
        for (ItemStack stack : RecipeBrowser.targetVariants()) {
            addTargetVariant(variants, stack);
        }
        targetCatalog = List.copyOf(variants.values());
    }

    /**
     * Skips empty stacks and, when a level exists, items disabled by its feature flags; each entry
     * is a count-1 copy, and an existing key keeps its first stack.
     */
    private void addTargetVariant(Map<StackKey, ItemStack> variants, ItemStack stack) {
        if (!stack.isEmpty() && (minecraft.level == null
                || stack.isItemEnabled(minecraft.level.enabledFeatures()))) {
            variants.putIfAbsent(new StackKey(stack), stack.copyWithCount(1));
        }
    }

    /**
     * The current target, if it fits the variant filter and query, is listed first; catalog
     * entries equal to it are skipped so it appears once, and pickerScroll is clamped to the new
     * size.
     */
    private void updateItemMatches() {
        buildTargetCatalog();
        String query = itemSearch.getValue().toLowerCase(Locale.ROOT);
        List<ItemStack> matches = new ArrayList<>();
        ItemStack current = menu.snapshot().target();
        if (!current.isEmpty() && (variantItem == null || current.getItem() == variantItem)
                && matchesTargetQuery(current, query)) matches.add(current.copyWithCount(1));
        for (ItemStack stack : targetCatalog) {
            if (ItemStack.isSameItemSameComponents(stack, current)
                    || variantItem != null && stack.getItem() != variantItem
                    || !matchesTargetQuery(stack, query)) continue;
            matches.add(stack);
        }
        itemMatches = matches;
        pickerScroll = Math.max(0, Math.min(pickerScroll,
                Math.max(0, (matches.size() + 13) / 14 - pickerRows())));
    }

    /**
     * The query is already lowercase; it matches the registry id text or the lowercased display
     * name, and a blank query matches all.
     */
    private static boolean matchesTargetQuery(ItemStack stack, String query) {
        return query.isBlank() || BuiltInRegistries.ITEM.getKey(stack.getItem()).toString().contains(query)
                || stack.getHoverName().getString().toLowerCase(Locale.ROOT).contains(query);
    }

    /**
     * While a scan runs, row ids may be reassigned, so the stored row is used instead of a lookup
     * by id.
     */
    private RecipeRow detailRow() {
        return menu.snapshot().scanning() ? cachedDetail : rowsById.get(detailId);
    }

    private void openDetails(RecipeRow row) {
        openDetails(row, true);
    }

    /**
     * Resets the choice list, ingredient view and search boxes for the new row; previewUnsupported
     * opens the browser straight away for preview-only rows that have browser recipes.
     */
    private void openDetails(RecipeRow row, boolean previewUnsupported) {
        detailId = row.id();
        detailTarget = row.target().copy();
        detailFluidTarget = row.fluidTarget().copy();
        cachedDetail = row;
        choiceScroll = 0;
        ingredientSlot = -1;
        recipeSearch.setValue("");
        recipeSearch.visible = true;
        itemSearch.visible = false;
        setFocused(null);
        if (previewUnsupported && displayStatus(row).equals("preview_only") && hasJeiRecipes(row)) {
            openRecipeBrowser(row);
        }
    }

    /**
     * Switches the modal to the alternatives grid for one input slot, with a fresh search and the
     * first page.
     */
    private void openIngredients(int slot) {
        ingredientSlot = slot;
        ingredientOffset = 0;
        itemSearch.setValue("");
        itemSearch.visible = true;
        recipeSearch.visible = false;
        recipeSearch.setFocused(false);
        setFocused(itemSearch);
        itemSearch.setFocused(true);
    }

    /**
     * Returns to the details view; the recipe search is shown only if a details row is still open.
     */
    private void closeIngredients() {
        ingredientSlot = -1;
        ingredientOffset = 0;
        itemSearch.visible = false;
        itemSearch.setFocused(false);
        recipeSearch.visible = detailId >= 0;
        setFocused(null);
    }

    /**
     * Null while no slot is chosen or a scan is running; otherwise the menu supplies one page of
     * pickerRows() * 14 entries filtered by the search text.
     */
    private IngredientAlternatives ingredientPage() {
        return ingredientSlot < 0 || menu.snapshot().scanning() ? null
                : menu.ingredientAlternatives(detailId, ingredientSlot, itemSearch.getValue(),
                        ingredientOffset, pickerRows() * 14);
    }

    /**
     * last is the start of the final page: 300 entries with 126 per page give 299 / 126 * 126 =
     * 252, so the offset stays within 0..252. An empty list keeps it at 0.
     */
    private void changeIngredientPage(int direction) {
        IngredientAlternatives page = ingredientPage();
        if (page == null) return;
        int pageSize = pickerRows() * 14;
        int last = Math.max(0, (page.total() - 1) / pageSize * pageSize);
        ingredientOffset = Math.max(0, Math.min(last, ingredientOffset + direction * pageSize));
    }

    /**
     * Returns indexes into row.choices whose lowercased label contains the trimmed query; an empty
     * query matches every choice.
     */
    private List<Integer> matchingRecipes(RecipeRow row) {
        String query = recipeSearch == null ? "" : recipeSearch.getValue().strip().toLowerCase(Locale.ROOT);
        ArrayList<Integer> matches = new ArrayList<>();
        for (int i = 0; i < row.choices().size(); i++) {
            if (row.choices().get(i).toLowerCase(Locale.ROOT).contains(query)) matches.add(i);
        }
        return matches;
    }

    /**
     * Closes picker, details and ingredient views and drops pending work; the browser is not
     * touched here, and callers that need it closed set recipeBrowser themselves.
     */
    private void closeModal() {
        previewAfterSelection = "";
        pendingRecipePreview = null;
        pendingIngredientNavigation = null;
        picker = false;
        detailId = -1;
        detailTarget = ItemStack.EMPTY;
        detailFluidTarget = FluidStack.EMPTY;
        cachedDetail = null;
        ingredientSlot = -1;
        if (itemSearch != null) {
            itemSearch.visible = false;
            itemSearch.setFocused(false);
        }
        if (recipeSearch != null) {
            recipeSearch.visible = false;
            recipeSearch.setFocused(false);
        }
        setFocused(null);
    }

    /**
     * Translates 400 along z so the dimming layer and modal draw over items already rendered in
     * the panel; the pose is popped on every exit path.
     */
    private void renderModal(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.pose().pushPose();
        graphics.pose().translate(0, 0, 400);
        graphics.fill(0, 0, width, height, 0xa0101820);
        int x = modalX();
        int y = modalY();
        TerminalButton.bevel(graphics, x, y, 280, modalHeight(), PANEL, 0xff7d8c97, 0xff10171d);
        graphics.drawString(font, picker ? variantItem == null ? "Choose target item" : "Choose target variant"
                : ingredientSlot >= 0 ? "Choose ingredient" : "Recipe details", x + 9, y + 9, INK, false);
        graphics.drawString(font, "x", x + 266, y + 9, INK, false);
        ItemStack tooltipStack = ItemStack.EMPTY;
        FluidStack tooltipFluid = FluidStack.EMPTY;
        RecipePreview hoveredPreview = null;
        boolean loadingPreview = false;

        if (ingredientSlot >= 0) {
            itemSearch.render(graphics, mouseX, mouseY, 0);
            IngredientAlternatives page = ingredientPage();
            if (page == null) {
                graphics.drawString(font, "Loading alternatives...", x + 14, y + 51, MUTED, false);
            } else {
                for (int i = 0; i < page.entries().size(); i++) {
                    IngredientAlternatives.Entry entry = page.entries().get(i);
                    // Grid position from the entry index: 14 columns at ROW_HEIGHT pitch, so entry
                    // 15 is column 1 of row 1.
                    int sx = x + 14 + i % 14 * ROW_HEIGHT;
                    int sy = y + 48 + i / 14 * ROW_HEIGHT;
                    slot(graphics, sx - 1, sy - 1);
                    if (entry.selected()) graphics.fill(sx - 1, sy - 1, sx + 17, sy + 17, 0xff258fae);
                    graphics.renderItem(entry.stack(), sx, sy);
                    if (inside(mouseX, mouseY, sx, sy, 16, 16)) {
                        ArrayList<Component> lines = new ArrayList<>(
                                getTooltipFromItem(minecraft, entry.stack()));
                        lines.add(Component.literal(entry.selected()
                                ? "Selected ingredient" : "Click to choose this ingredient"));
                        graphics.renderTooltip(font, lines, entry.stack().getTooltipImage(),
                                entry.stack(), mouseX, mouseY);
                    }
                }
                if (page.entries().isEmpty()) {
                    graphics.drawString(font, "No matching ingredients", x + 14, y + 51, MUTED, false);
                }
                drawModalButton(graphics, x + 9, y + modalHeight() - 36, 55, "Previous",
                        ingredientOffset > 0);
                drawModalButton(graphics, x + 216, y + modalHeight() - 36, 55, "Next",
                        ingredientOffset + page.entries().size() < page.total());
                // Range label, for example offset 126 with 126 entries of 300 reads "127-252 of
                // 300 items"; an empty page starts at 0.
                int first = page.entries().isEmpty() ? 0 : ingredientOffset + 1;
                graphics.drawString(font, first + "-" + (ingredientOffset + page.entries().size())
                        + " of " + page.total() + " items", x + 10, y + modalHeight() - 14, MUTED, false);
            }
        } else if (picker) {
            itemSearch.render(graphics, mouseX, mouseY, 0);
            for (int i = 0; i < pickerRows() * 14; i++) {
                int index = pickerScroll * 14 + i;
                if (index >= itemMatches.size()) break;
                int sx = x + 14 + i % 14 * ROW_HEIGHT;
                int sy = y + 48 + i / 14 * ROW_HEIGHT;
                slot(graphics, sx - 1, sy - 1);
                graphics.renderItem(itemMatches.get(index), sx, sy);
                if (inside(mouseX, mouseY, sx, sy, 16, 16)) tooltipStack = itemMatches.get(index);
            }
            String hint = targetSelectionError.isBlank()
                    ? itemMatches.size() + " states · hover to inspect, click to choose"
                    : targetSelectionError;
            graphics.drawString(font, font.plainSubstrByWidth(hint, 260), x + 10, y + modalHeight() - 14,
                    targetSelectionError.isBlank() ? MUTED : 0xffe6be85, false);
        } else {
            RecipeRow row = detailRow();
            // The row vanished, so the modal closes; the pose is popped before returning to keep
            // the stack balanced.
            if (row == null) {
                closeModal();
                graphics.pose().popPose();
                return;
            }
            if (RecipeBrowser.available()) drawModalButton(graphics, x + 170, y + 5, 80, "View recipe", true);
            graphics.renderItem(row.machineIcon(), x + 9, y + 24);
            graphics.drawString(font, font.plainSubstrByWidth(row.machine(), 237), x + 30, y + 28, INK,
                    false);
            graphics.drawString(font, "Inputs (click to choose alternatives)", x + 10, y + 48, MUTED,
                    false);
            // Up to 12 slots at 20 pixel pitch; a bar under an input marks that it has more than
            // one alternative, and clicking it opens the alternatives grid.
            for (int i = 0; i < Math.min(12, row.inputs().size()); i++) {
                int sx = x + 11 + i * 20;
                int sy = y + 61;
                slot(graphics, sx - 1, sy - 1);
                graphics.renderItem(row.inputs().get(i), sx, sy);
                graphics.renderItemDecorations(font, row.inputs().get(i), sx, sy);
                if (i < row.alternativeCounts().size() && row.alternativeCounts().get(i) > 1) {
                    graphics.fill(sx, sy + 16, sx + 16, sy + 18, 0xff57bdda);
                }
                if (inside(mouseX, mouseY, sx, sy, 16, 16)) tooltipStack = row.inputs().get(i);
            }
            // Fluid inputs use the slots left after item inputs, up to 12 in total; outputs below
            // follow the same rule.
            for (int i = 0; i < Math.min(12 - Math.min(12, row.inputs().size()),
                    row.fluidInputs().size()); i++) {
                int sx = x + 11 + (row.inputs().size() + i) * 20;
                int sy = y + 61;
                slot(graphics, sx - 1, sy - 1);
                FluidRendering.draw(graphics, row.fluidInputs().get(i), sx, sy);
                if (inside(mouseX, mouseY, sx, sy, 16, 16)) tooltipFluid = row.fluidInputs().get(i);
            }
            graphics.drawString(font, "Outputs", x + 10, y + 84, MUTED, false);
            for (int i = 0; i < Math.min(12, row.outputs().size()); i++) {
                int sx = x + 11 + i * 20;
                int sy = y + 97;
                slot(graphics, sx - 1, sy - 1);
                graphics.renderItem(row.outputs().get(i), sx, sy);
                graphics.renderItemDecorations(font, row.outputs().get(i), sx, sy);
                if (inside(mouseX, mouseY, sx, sy, 16, 16)) tooltipStack = row.outputs().get(i);
            }
            for (int i = 0; i < Math.min(12 - Math.min(12, row.outputs().size()),
                    row.fluidOutputs().size()); i++) {
                int sx = x + 11 + (row.outputs().size() + i) * 20;
                int sy = y + 97;
                slot(graphics, sx - 1, sy - 1);
                FluidRendering.draw(graphics, row.fluidOutputs().get(i), sx, sy);
                if (inside(mouseX, mouseY, sx, sy, 16, 16)) tooltipFluid = row.fluidOutputs().get(i);
            }
            if (row.recipeId().startsWith("patterncompiler:imported/")) {
                drawModalButton(graphics, x + 174, y + modalHeight() - 20, 96, "Delete imported",
                        !menu.snapshot().encoding());
            }
            recipeSearch.render(graphics, mouseX, mouseY, 0);
            List<Integer> recipes = matchingRecipes(row);
            // Clamped here because filtering can shrink the list below the stored scroll.
            choiceScroll = Math.max(0, Math.min(choiceScroll, Math.max(0, recipes.size() - choiceRows())));
            for (int i = 0; i < choiceRows() && i + choiceScroll < recipes.size(); i++) {
                int sy = y + 135 + i * 15;
                graphics.fill(x + 9, sy, x + 271, sy + 14,
                        inside(mouseX, mouseY, x + 9, sy, 262, 14) ? 0xff466574 : 0xff263f4e);
                int candidate = recipes.get(i + choiceScroll);
                graphics.drawString(font, font.plainSubstrByWidth(row.choices().get(candidate),
                        RecipeBrowser.available() ? 214 : 253), x + 13, sy + 3, INK, false);
                if (RecipeBrowser.available()) {
                    graphics.fill(x + 234, sy, x + 271, sy + 14, 0xff365463);
                    graphics.drawString(font, "View", x + 240, sy + 3, 0xff8edcf0, false);
                }
                // Preview tooltips are requested on hover, but not during a scan; when the browser
                // is available the View column is left out of the hover area.
                if (!menu.snapshot().scanning()
                        && inside(mouseX, mouseY, x + 9, sy, RecipeBrowser.available() ? 225 : 262, 14)) {
                    hoveredPreview = menu.previewRecipe(row.id(), candidate);
                    loadingPreview = hoveredPreview == null;
                }
            }
            graphics.drawString(font, menu.snapshot().scanning() ? "Updating recipe..."
                            : pendingRecipePreview != null ? "Loading recipe preview..." : statusName(displayStatus(row)),
                    x + 10, y + modalHeight() - 13, statusColor(displayStatus(row)), false);
        }
        if (!tooltipFluid.isEmpty()) {
            FluidRendering.tooltip(graphics, tooltipFluid, mouseX, mouseY);
        }
        if (!tooltipStack.isEmpty()) {
            // Picker tooltips say whether the stack is the default state, a recipe output or the
            // current target.
            if (picker) {
                ArrayList<Component> lines = new ArrayList<>(getTooltipFromItem(minecraft, tooltipStack));
                if (ItemStack.isSameItemSameComponents(tooltipStack, new ItemStack(tooltipStack.getItem()))) {
                    lines.add(Component.literal("Fresh/default state"));
                }
                if (recipeOutputVariants.contains(new StackKey(tooltipStack))) {
                    lines.add(Component.literal("Recipe output state"));
                }
                if (ItemStack.isSameItemSameComponents(tooltipStack, menu.snapshot().target())) {
                    lines.add(Component.literal("Current target state"));
                }
                lines.add(Component.literal("Click to select this exact state"));
                graphics.renderTooltip(font, lines, tooltipStack.getTooltipImage(),
                        tooltipStack, mouseX, mouseY);
            } else {
                graphics.renderTooltip(font, tooltipStack, mouseX, mouseY);
            }
        }
        // Titles the preview tooltip with the first output and its count, cut to 230 pixels with
        // "..." added when shortened.
        if (hoveredPreview != null) {
            ItemStack output = hoveredPreview.outputs().isEmpty() ? ItemStack.EMPTY
                    : hoveredPreview.outputs().getFirst();
            String title = output.isEmpty() ? "Recipe preview"
                    : (output.getCount() > 1 ? output.getCount() + " x " : "")
                    + output.getHoverName().getString();
            String fitted = font.plainSubstrByWidth(title, 230);
            graphics.renderTooltip(font, List.of(Component.literal(fitted + (fitted.equals(title) ? "" : "..."))),
                    Optional.of(hoveredPreview), mouseX, mouseY);
        } else if (loadingPreview) {
            graphics.renderTooltip(font, Component.literal("Loading recipe preview..."), mouseX, mouseY);
        }
        graphics.pose().popPose();
    }

    /**
     * Drawing only; clicks on these buttons are detected in modalClicked by matching rectangles.
     */
    private void drawModalButton(GuiGraphics graphics, int x, int y, int width, String label, boolean active) {
        TerminalButton.bevel(graphics, x, y, width, 16, active ? 0xff365463 : 0xff26343f, 0xff718c9b, 0xff17232a);
        graphics.drawString(font, label, x + (width - font.width(label)) / 2, y + 4,
                active ? INK : MUTED, false);
    }

    private boolean modalClicked(double mouseX, double mouseY, int button) {
        int x = modalX();
        int y = modalY();
        // A click outside the modal or on the close box closes the ingredient view first, then the
        // modal.
        if (!inside(mouseX, mouseY, x, y, 280, modalHeight()) || inside(mouseX, mouseY, x + 258, y + 3, 20, 20)) {
            if (ingredientSlot >= 0) closeIngredients();
            else closeModal();
            return true;
        }
        if (ingredientSlot >= 0) {
            if (itemSearch.mouseClicked(mouseX, mouseY, button)) {
                setFocused(itemSearch);
                return true;
            }
            if (inside(mouseX, mouseY, x + 9, y + modalHeight() - 36, 55, 16)) {
                changeIngredientPage(-1);
                return true;
            }
            if (inside(mouseX, mouseY, x + 216, y + modalHeight() - 36, 55, 16)) {
                changeIngredientPage(1);
                return true;
            }
            IngredientAlternatives page = ingredientPage();
            if (page != null && inside(mouseX, mouseY, x + 13, y + 47, 252, pickerRows() * ROW_HEIGHT)) {
                // Cell index from the click: row times 14 plus column, each step ROW_HEIGHT
                // pixels; right-click opens the browser when it has recipes, left-click sends the
                // entry's own index as text.
                int index = ((int) mouseY - y - 47) / ROW_HEIGHT * 14
                        + ((int) mouseX - x - 13) / ROW_HEIGHT;
                if (index < page.entries().size()) {
                    IngredientAlternatives.Entry choice = page.entries().get(index);
                    if (button == 1 && hasJeiRecipes(choice.stack())) {
                        openRecipeBrowser(choice.stack());
                    } else if (button == 0) {
                        menu.sendAction(CompilerAction.CHOOSE_INGREDIENT, detailId,
                                ingredientSlot, Integer.toString(choice.index()));
                        closeIngredients();
                    }
                }
            }
            return true;
        }
        if (picker) {
            if (itemSearch.mouseClicked(mouseX, mouseY, button)) {
                setFocused(itemSearch);
                return true;
            }
            if (inside(mouseX, mouseY, x + 13, y + 47, 252, pickerRows() * ROW_HEIGHT)) {
                // Picker cells add the scrolled rows, so with pickerScroll 2 the first visible
                // cell is index 28.
                int index = pickerScroll * 14 + ((int) mouseY - y - 47) / ROW_HEIGHT * 14
                        + ((int) mouseX - x - 13) / ROW_HEIGHT;
                if (index < itemMatches.size()) setGhostTarget(itemMatches.get(index));
            }
            return true;
        }

        RecipeRow row = detailRow();
        if (row == null) {
            closeModal();
            return true;
        }
        if (RecipeBrowser.available() && inside(mouseX, mouseY, x + 170, y + 5, 80, 16)) {
            openRecipeBrowser(row);
            return true;
        }
        if (row.recipeId().startsWith("patterncompiler:imported/")
                && inside(mouseX, mouseY, x + 174, y + modalHeight() - 20, 96, 16)) {
            menu.sendAction(CompilerAction.REMOVE_IMPORTED, row.id(), 0, row.recipeId());
            closeModal();
            return true;
        }
        if (recipeSearch.mouseClicked(mouseX, mouseY, button)) {
            setFocused(recipeSearch);
            return true;
        }
        // Inputs and recipe choices are ignored while scanning because row ids may change.
        if (menu.snapshot().scanning()) return true;
        if (inside(mouseX, mouseY, x + 10, y + 60, 240, 20)) {
            // Slots are 20 pixels apart, so x + 55 hits slot 2; item slots come first, then fluid
            // slots.
            int index = ((int) mouseX - x - 10) / 20;
            if (index < row.inputs().size() && index < row.alternativeCounts().size()
                    && row.alternativeCounts().get(index) > 1) {
                openIngredients(index);
            } else if (index < row.inputs().size() && hasJeiRecipes(row.inputs().get(index))) {
                openRecipeBrowser(row.inputs().get(index));
            } else if (index >= row.inputs().size() && index - row.inputs().size()
                    < row.fluidInputs().size()) {
                openRecipeBrowser(row.fluidInputs().get(index - row.inputs().size()));
            }
        }
        if (inside(mouseX, mouseY, x + 9, y + 135, 262, choiceRows() * 15)) {
            int index = choiceScroll + ((int) mouseY - y - 135) / 15;
            List<Integer> matches = matchingRecipes(row);
            if (index < matches.size()) {
                // Right-click or the View column only previews the recipe in the browser; a
                // left-click elsewhere chooses it.
                if (RecipeBrowser.available() && (button == 1 || mouseX >= x + 234)) {
                    requestRecipePreview(row, matches.get(index), false);
                } else if (button == 0) {
                    requestRecipePreview(row, matches.get(index), true);
                }
            }
        }
        return true;
    }
}
