package com.jalvedex.patterncompiler.client.gui;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;
import net.neoforged.neoforge.fluids.FluidStack;

/** Fluid icons and texts of the terminal; the callers draw their own mB amounts. */
public final class FluidRendering {
    private FluidRendering() {
    }

    /** Draws the fluid's still texture, tinted, as a 16x16 icon. */
    public static void draw(GuiGraphics graphics, FluidStack stack, int x, int y) {
        if (stack.isEmpty()) return;
        IClientFluidTypeExtensions fluid = IClientFluidTypeExtensions.of(stack.getFluid());
        TextureAtlasSprite sprite = Minecraft.getInstance().getTextureAtlas(TextureAtlas.LOCATION_BLOCKS)
                .apply(fluid.getStillTexture(stack));
        int tint = fluid.getTintColor(stack);
        graphics.blit(x, y, 0, 16, 16, sprite, (tint >> 16 & 0xff) / 255f, (tint >> 8 & 0xff) / 255f,
                (tint & 0xff) / 255f, (tint >>> 24) / 255f);
    }

    /** One line naming the fluid and its amount. */
    public static String label(FluidStack stack) {
        return stack.getAmount() + " mB × " + stack.getHoverName().getString();
    }

    public static void tooltip(GuiGraphics graphics, FluidStack stack, int mouseX, int mouseY) {
        graphics.renderComponentTooltip(Minecraft.getInstance().font, List.of(stack.getHoverName(),
                Component.literal(stack.getAmount() + " mB")), mouseX, mouseY);
    }
}
