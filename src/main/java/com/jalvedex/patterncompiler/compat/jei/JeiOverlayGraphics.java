/*
 * Draws through an offset and scaled copy of a screen's GuiGraphics that shares its buffer source
 * and pose, while tooltips go to the wrapped screen graphics at converted coordinates.
 */
package com.jalvedex.patterncompiler.compat.jei;

import com.mojang.datafixers.util.Either;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;

final class JeiOverlayGraphics extends GuiGraphics {
    private final GuiGraphics screen;
    private final int originX;
    private final int originY;
    private final float scale;

    JeiOverlayGraphics(GuiGraphics screen, int originX, int originY, float scale) {
        super(Minecraft.getInstance(), screen.bufferSource());
        this.screen = screen;
        this.originX = originX;
        this.originY = originY;
        this.scale = scale;
        // The screen pose is applied first, then the translation, then the scale, so a local point
        // (x, y) lands at origin + (x, y) * scale.
        pose().mulPose(screen.pose().last().pose());
        pose().translate(originX, originY, 0.0F);
        pose().scale(scale, scale, 1.0F);
    }

    @Override
    public void renderComponentTooltipFromElements(
            Font font, List<Either<FormattedText, TooltipComponent>> elements, int mouseX, int mouseY, ItemStack stack) {
        // This uses the same mapping as the pose: mouseX 10 at scale 1.5 with originX 100 gives
        // 115.
        screen.renderComponentTooltipFromElements(
                font, elements, originX + Math.round(mouseX * scale), originY + Math.round(mouseY * scale), stack);
    }
}
