// Stand-in for Minecraft's GuiGraphics: draws nothing, but keeps each string (and each item icon as "[name]") it is asked to draw, at its transformed position.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.datafixers.util.Either;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;
import org.joml.Vector3f;

/**
 * Draws nothing on screen. Each string, item icon ("[name]") and stack count is kept as a Drawn
 * entry at the position the pose gives it. Fills, outlines and sprites leave no trace, and
 * tooltips get no background.
 */
public class GuiGraphics {
    private final Minecraft minecraft;
    private final MultiBufferSource.BufferSource buffers;
    private final PoseStack pose = new PoseStack();
    private final List<Drawn> drawn = new ArrayList<>();

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource buffers) {
        this.minecraft = minecraft;
        this.buffers = buffers;
    }

    /** What was drawn so far, in drawing order. */
    public List<Drawn> drawn() {
        return drawn;
    }

    public PoseStack pose() {
        return pose;
    }

    public MultiBufferSource.BufferSource bufferSource() {
        return buffers;
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        Vector3f at = pose.last().pose().transformPosition(x, y, 0, new Vector3f());
        drawn.add(new Drawn(text, Math.round(at.x), Math.round(at.y), color));
        return x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        return drawString(font, text.getString(), x, y, color, shadow);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return drawString(font, text.text(), x, y, color, shadow);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawCenteredString(font, text.getString(), x, y, color);
    }

    public void drawWordWrap(Font font, Component text, int x, int y, int width, int color) {
        List<FormattedCharSequence> lines = font.split(text, width);
        for (int i = 0; i < lines.size(); i++) drawString(font, lines.get(i), x, y + i * font.lineHeight, color, false);
    }

    /**
     * Fills, outlines and sprite blits do nothing here, unlike Minecraft, which draws them.
     */
    public void fill(int x1, int y1, int x2, int y2, int color) {
    }

    public void renderOutline(int x, int y, int width, int height, int color) {
    }

    public void blit(int x, int y, int z, int width, int height, TextureAtlasSprite sprite, float red, float green,
                     float blue, float alpha) {
    }

    public void renderItem(ItemStack stack, int x, int y) {
        if (!stack.isEmpty()) drawString(minecraft.font, "[" + stack.getHoverName().getString() + "]", x, y, 0, false);
    }

    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
        if (stack.getCount() != 1 && !stack.isEmpty())
            drawString(font, Integer.toString(stack.getCount()), x + 17 - font.width(stack.getCount() + ""), y + 9,
                    0xFFFFFFFF, true);
    }

    public void renderTooltip(Font font, List<FormattedCharSequence> lines, int mouseX, int mouseY) {
        for (int i = 0; i < lines.size(); i++) drawString(font, lines.get(i), mouseX + 12, mouseY - 12 + i * 10, -1, true);
    }

    public void renderComponentTooltip(Font font, List<Component> lines, int mouseX, int mouseY) {
        renderTooltip(font, lines.stream().<FormattedCharSequence>map(line -> line::getString).toList(), mouseX, mouseY);
    }

    public void renderTooltip(Font font, Component line, int mouseX, int mouseY) {
        renderComponentTooltip(font, List.of(line), mouseX, mouseY);
    }

    public void renderTooltip(Font font, ItemStack stack, int mouseX, int mouseY) {
        renderTooltip(font, Screen.getTooltipFromItem(minecraft, stack), stack.getTooltipImage(), stack, mouseX, mouseY);
    }

    /**
     * Tooltip lines are placed 10 pixels apart from (mouseX + 12, mouseY - 12). Unlike Minecraft,
     * the tooltip is not moved to stay on the screen.
     */
    public void renderTooltip(Font font, List<Component> lines, Optional<TooltipComponent> image, int mouseX, int mouseY) {
        renderComponentTooltip(font, lines, mouseX, mouseY);
        image.map(ClientTooltipComponent::create)
                .ifPresent(part -> part.renderImage(font, mouseX + 12, mouseY - 10 + lines.size() * 10, this));
    }

    public void renderTooltip(Font font, List<Component> lines, Optional<TooltipComponent> image, ItemStack stack,
                              int mouseX, int mouseY) {
        renderTooltip(font, lines, image, mouseX, mouseY);
    }

    /**
     * Elements that hold a TooltipComponent are dropped, and only the text elements are recorded.
     * Minecraft renders both.
     */
    public void renderComponentTooltipFromElements(Font font, List<Either<FormattedText, TooltipComponent>> elements,
                                                   int mouseX, int mouseY, ItemStack stack) {
        renderTooltip(font, elements.stream().flatMap(element -> element.left().stream())
                .<FormattedCharSequence>map(text -> text::getString).toList(), mouseX, mouseY);
    }

    /** One string drawn, at its position on the screen. */
    public record Drawn(String text, int x, int y, int color) {
    }
}
