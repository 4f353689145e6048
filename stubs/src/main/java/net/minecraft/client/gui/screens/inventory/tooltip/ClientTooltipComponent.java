// Stand-in for Minecraft's ClientTooltipComponent: the drawn part of a tooltip, made from a TooltipComponent by the registered factory.
package net.minecraft.client.gui.screens.inventory.tooltip;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.neoforged.neoforge.client.event.RegisterClientTooltipComponentFactoriesEvent;

public interface ClientTooltipComponent {
    int getHeight();

    int getWidth(Font font);

    default void renderImage(Font font, int x, int y, GuiGraphics graphics) {
    }

    static ClientTooltipComponent create(TooltipComponent component) {
        return RegisterClientTooltipComponentFactoriesEvent.create(component);
    }
}
