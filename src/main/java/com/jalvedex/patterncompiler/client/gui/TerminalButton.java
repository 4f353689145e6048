/*
 * Terminal-styled button that fills itself by state, draws a bevelled edge, and centres a label
 * clipped to the button width; its static bevel painter is shared with other terminal widgets.
 */
package com.jalvedex.patterncompiler.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/** A button drawn in the terminal's flat, bevelled style. */
public final class TerminalButton extends Button {
    public TerminalButton(int x, int y, int width, int height, Component message, Button.OnPress onPress) {
        super(x, y, width, height, message, onPress, DEFAULT_NARRATION);
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The inactive colour wins over hover or focus, so a disabled button never lights up.
        int fill = !active ? 0xff26343f : isHoveredOrFocused() ? 0xff466574 : 0xff365463;
        bevel(graphics, getX(), getY(), width, height, fill, active ? 0xff718c9b : 0xff3a4852, 0xff17232a);
        Font font = Minecraft.getInstance().font;
        // The label is trimmed to width minus 4, which leaves at least 2 pixels of margin on each
        // side.
        String label = font.plainSubstrByWidth(getMessage().getString(), width - 4);
        // (height - 8) / 2 centres the 8-pixel font line: a 20-pixel button draws its text 6
        // pixels below its top.
        graphics.drawString(font, label, getX() + (width - font.width(label)) / 2, getY() + (height - 8) / 2,
                active ? 0xffe3edf3 : 0xff9babb6, false);
    }

    /** A filled rectangle with a 1-pixel edge: light top-left for raised, dark top-left for inset. */
    public static void bevel(GuiGraphics graphics, int x, int y, int width, int height, int fill,
                             int topLeftEdge, int bottomRightEdge) {
        graphics.fill(x, y, x + width, y + height, fill);
        // The top edge stops one pixel short and the right edge starts at the top row, so the
        // top-right corner pixel takes the bottom-right colour.
        graphics.fill(x, y, x + width - 1, y + 1, topLeftEdge);
        graphics.fill(x, y + 1, x + 1, y + height - 1, topLeftEdge);
        graphics.fill(x + 1, y + height - 1, x + width, y + height, bottomRightEdge);
        graphics.fill(x + width - 1, y, x + width, y + height - 1, bottomRightEdge);
    }
}
