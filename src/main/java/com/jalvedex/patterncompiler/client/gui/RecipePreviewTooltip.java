/*
 * Lays out and draws a tooltip that previews one recipe: machine icon and name, an input grid, an
 * arrow, an output grid, returned items, detail text and a footer. The constructor measures each
 * section once and counts the pages it needs. renderImage then shows one page of every section,
 * all driven by a single page number. That number advances every two seconds from a clock kept in
 * static fields, so it keeps running while tooltips for the same preview object are rebuilt.
 */
package com.jalvedex.patterncompiler.client.gui;

import com.jalvedex.patterncompiler.network.RecipePreview;
import com.jalvedex.patterncompiler.recipe.RecipeKind;

import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.fluids.FluidStack;

public final class RecipePreviewTooltip implements ClientTooltipComponent {
    private static final int TEXT = 0xffe3edf3, MUTED = 0xffa4b5c0, ACCENT = 0xff70d4e9;
    /**
     * Shared across instances: the preview last shown and when its page cycle began. The check is
     * by reference, so an equal but distinct preview object restarts the cycle at page one.
     */
    private static RecipePreview currentPreview;
    private static long cycleStarted;
    private final RecipePreview preview;
    private final int width, height, page, pages, inputColumns, inputRows, sourceColumns, sourceRows,
            horizontalPages, inputPages, outputColumns, outputRows, outputPages, gridRows;
    private final boolean crafting, alternatives, footerInfo;
    private final List<ItemStack> returns; private final List<FormattedCharSequence> machineLines, detailLines;
    private final int returnPages, returnRows, machinePages, detailPages, returnLabelY, returnItemsY, detailY,
            footerY;
    public RecipePreviewTooltip(RecipePreview preview) {
        this.preview = preview; var font = Minecraft.getInstance().font;
        this.crafting = preview.kind() == RecipeKind.CRAFTING;
        int sourceCount = preview.inputs().size() + preview.fluidInputs().size();
        // Crafting recipes keep the recipe's own width, falling back to 3 when it reports none;
        // other kinds put item and fluid inputs in rows of at most 6. For example, 8 inputs give 6
        // columns and 2 rows, shown on one page.
        this.sourceColumns = this.crafting ? Math.max(1, preview.width() > 0 ? preview.width() : 3) : Math.clamp(sourceCount, 1, 6);
        // Crafting grids always have at least 3 rows, so a small shaped recipe still fills a 3 by
        // 3 area.
        this.sourceRows = this.crafting ? Math.max(3, Math.max(preview.height(), divide(sourceCount, sourceColumns))) : Math.max(1, divide(sourceCount, sourceColumns));
        this.inputColumns = this.crafting ? Math.min(9, Math.max(3, sourceColumns)) : sourceColumns;
        // The visible grid is at most 3 rows tall, and 9 columns wide for crafting; larger sources
        // spill onto more pages.
        this.inputRows = Math.min(3, sourceRows);
        this.outputColumns = Math.clamp(preview.outputs().size() + preview.fluidOutputs().size(), 1, 3);
        this.outputRows = Math.min(3, divide(preview.outputs().size() + preview.fluidOutputs().size(), outputColumns));
        // The width leaves 27 pixels between the grids for the arrow and never drops below 180.
        this.gridRows = Math.max(inputRows, outputRows); this.width = Math.max(180, inputColumns * 18 + 27 + outputColumns * 18);
        // Input pages step across first, then down in blocks of 3 rows. For example, 20
        // non-crafting inputs give 6 columns and 4 rows: 1 horizontal page times 2 vertical pages.
        this.horizontalPages = divide(sourceColumns, inputColumns); this.inputPages = horizontalPages * divide(sourceRows, 3);
        this.outputPages = divide(preview.outputs().size() + preview.fluidOutputs().size(), outputColumns * 3);
        // Empty remainder stacks are dropped; the rest show 6 per row and 12 per page.
        this.returns = preview.remainders().stream().filter(s -> !s.isEmpty()).toList(); this.returnPages = divide(returns.size(), 12);
        this.returnRows = returns.isEmpty() ? 0 : Math.min(2, divide(returns.size(), 6));
        // Machine text wraps 23 pixels narrower to clear the icon drawn on its left; both text
        // blocks show 2 lines per page.
        this.machineLines = font.split(Component.literal(preview.machine()), width - 23); this.machinePages = divide(machineLines.size(), 2);
        this.detailLines = font.split(Component.literal(preview.detail()), width); this.detailPages = divide(detailLines.size(), 2);
        int grid = Math.max(inputPages, outputPages), secondary = Math.max(returnPages, detailPages);
        // The tooltip cycles through as many pages as its longest section needs.
        this.pages = Math.max(Math.max(grid, secondary), machinePages); if (currentPreview != preview) {
            currentPreview = preview; cycleStarted = Util.getMillis();
        }
        // pages is at least 1, so the modulo is defined. After 5 seconds with 2 pages, 5000 / 2000
        // = 2, and 2 % 2 gives page 0.
        this.page = (int) ((Util.getMillis() - cycleStarted) / 2000L % pages);
        // Grid labels sit at 22 and slots start at 33; the returned-items label is 3 pixels below
        // the grid and its slots 12 below that.
        this.returnLabelY = 33 + gridRows * 18 + 3; this.returnItemsY = returnLabelY + 12;
        this.detailY = returnRows == 0 ? returnLabelY : returnItemsY + returnRows * 18 + 3;
        this.footerY = detailY + (preview.detail().isBlank() ? 0 : 22);
        this.alternatives = preview.alternativeCounts().stream().anyMatch(count -> count > 1); this.footerInfo = alternatives || pages > 1;
        // The footer line exists only with alternatives or several pages, taking 11 pixels above
        // the always-present prompt line.
        this.height = footerY + (footerInfo ? 23 : 12);
    }

    /**
     * Ceiling division that never returns less than 1, so empty sections still count one page and
     * no page count is zero: 7 over 6 gives 2, 0 over 6 gives 1.
     */
    private static int divide(int total, int divisor) { return Math.max(1, (total + divisor - 1) / divisor); }

    @Override public int getHeight() { return height; } @Override public int getWidth(Font font) { return width; }

    @Override public void renderImage(Font font, int x, int y, GuiGraphics graphics) {
        graphics.renderItem(preview.machineIcon(), x, y);
        // Each section takes page modulo its own page count, so shorter sections repeat while
        // longer ones advance.
        int machineStart = page % machinePages * 2;
        for (int i = 0; i < 2 && machineStart + i < machineLines.size(); i++) {
            graphics.drawString(font, machineLines.get(machineStart + i), x + 22, y + i * 9, TEXT, false);
        }
        // With 2 horizontal pages, input page 3 starts at column inputColumns and row 3.
        int inputPage = page % inputPages; int column = inputPage % horizontalPages * inputColumns, row = inputPage / horizontalPages * 3;
        String gridLabel = crafting ? "Crafting" : "Inputs";
        if (inputPages > 1) gridLabel += " " + (inputPage + 1) + "/" + inputPages;
        graphics.drawString(font, gridLabel, x, y + 22, MUTED, false);
        int outputX = x + inputColumns * 18 + 27; String outputLabel = outputPages > 1
                ? "Out " + (page % outputPages + 1) + "/" + outputPages
                : "Outputs";
        graphics.drawString(font, outputLabel, outputX, y + 22, MUTED, false);
        for (int localY = 0; localY < inputRows; localY++) for (int localX = 0; localX < inputColumns; localX++) {
            // Slots index the combined list row by row across the full source width, items first
            // and then fluids at index minus the item count; positions past the sources draw an
            // empty slot.
            int sourceX = column + localX, sourceY = row + localY, index = sourceY * sourceColumns + sourceX;
            boolean valid = sourceX < sourceColumns && sourceY < sourceRows && index < preview.inputs().size() + preview.fluidInputs().size();
            ItemStack item = valid && index < preview.inputs().size() ? preview.inputs().get(index) : ItemStack.EMPTY;
            int options = valid && index < preview.alternativeCounts().size() ? preview.alternativeCounts().get(index) : 0;
            // Shorter grids move down 9 pixels per missing row, centring them against the taller
            // grid.
            int itemX = x + localX * 18, itemY = y + 33 + (gridRows - inputRows) * 9 + localY * 18; item(graphics, font, item, itemX, itemY, options);
            if (valid && index >= preview.inputs().size()) fluid(graphics, font, preview.fluidInputs().get(index - preview.inputs().size()), itemX, itemY);
        }
        arrow(graphics, x + inputColumns * 18 + 8, y + 33 + gridRows * 9 - 4);
        int outputStart = page % outputPages * outputColumns * 3;
        // Draws at most 9 slots and at least one, so a recipe without outputs still shows an empty
        // box.
        for (int index = 0; index < Math.min(outputColumns * 3, Math.max(1, preview.outputs().size() + preview.fluidOutputs().size() - outputStart)); index++) {
            ItemStack output = outputStart + index < preview.outputs().size() ? preview.outputs().get(outputStart + index) : ItemStack.EMPTY;
            item(graphics, font, output, outputX + index % outputColumns * 18, y + 33 + (gridRows - outputRows) * 9 + index / outputColumns * 18, 0);
            if (outputStart + index >= preview.outputs().size() && outputStart + index - preview.outputs().size() < preview.fluidOutputs().size()) {
                fluid(graphics, font, preview.fluidOutputs().get(outputStart + index - preview.outputs().size()),
                        outputX + index % outputColumns * 18, y + 33 + (gridRows - outputRows) * 9 + index / outputColumns * 18);
            }
        }
        if (returnRows > 0) {
            String label = "Returned items" + (returnPages > 1 ? " " + (page % returnPages + 1) + "/" + returnPages : "");
            // Returned items use their own page number, 12 per page in two rows of 6.
            graphics.drawString(font, label, x, y + returnLabelY, MUTED, false); int returnStart = page % returnPages * 12;
            for (int i = 0; i < Math.min(12, returns.size() - returnStart); i++) {
                item(graphics, font, returns.get(returnStart + i), x + i % 6 * 18, y + returnItemsY + i / 6 * 18, 0);
            }
        }
        int detailStart = page % detailPages * 2;
        for (int i = 0; i < 2 && detailStart + i < detailLines.size() && !preview.detail().isBlank(); i++) graphics.drawString(font,
                detailLines.get(detailStart + i), x, y + detailY + i * 10, 0xffe6b975, false);
        String footer = pages > 1 ? page + 1 + "/" + pages + " (auto 2s)" : "";
        if (alternatives) footer += (pages > 1 ? " - " : "") + "* alternatives";
        if (footerInfo) graphics.drawString(font, footer, x, y + footerY, ACCENT, false);
        graphics.drawString(font, "Click to choose", x, y + footerY + (footerInfo ? 11 : 0), MUTED, false);
    }

    /**
     * Draws an 18 by 18 bevelled slot with the stack inset by 1 pixel; an ingredient with more
     * than one option gets a small star and count.
     */
    private static void item(GuiGraphics graphics, Font font, ItemStack item, int x, int y, int options) {
        TerminalButton.bevel(graphics, x, y, 18, 18, 0xff35434f, 0xff13202a, 0xff778d9b);
        if (!item.isEmpty()) { graphics.renderItem(item, x + 1, y + 1); graphics.renderItemDecorations(font, item, x + 1, y + 1); }
        if (options > 1) {
            // z 200 and 65% scale put the badge over the item and its decorations; push and pop
            // keep the change local.
            graphics.pose().pushPose();
            graphics.pose().translate(x + 1, y + 1, 200);
            graphics.pose().scale(.65f, .65f, 1);
            graphics.drawString(font, "*" + options, 0, 0, ACCENT, true);
            graphics.pose().popPose();
        }
    }

    /**
     * Draws the fluid inside the slot and prints its amount in millibuckets at 55% size along the
     * lower part of the slot.
     */
    private static void fluid(GuiGraphics graphics, Font font, FluidStack stack, int x, int y) {
        FluidRendering.draw(graphics, stack, x + 1, y + 1);
        graphics.pose().pushPose();
        graphics.pose().translate(x, y + 12, 200);
        graphics.pose().scale(.55f, .55f, 1);
        graphics.drawString(font, stack.getAmount() + "mB", 0, 0, 0xffffffff, true);
        graphics.pose().popPose();
    }

    private static void arrow(GuiGraphics graphics, int x, int y) {
        // Four rectangles form a right-pointing arrow 10 pixels wide: a 2-pixel shaft and a head
        // narrowing from 6 to 4 to 2 pixels tall.
        graphics.fill(x, y + 3, x + 8, y + 5, ACCENT); graphics.fill(x + 6, y + 1, x + 8, y + 7, ACCENT);
        graphics.fill(x + 8, y + 2, x + 9, y + 6, ACCENT); graphics.fill(x + 9, y + 3, x + 10, y + 5, ACCENT);
    }
}
