// Stand-in for JEI's recipe layout: a category lays one recipe out in it; it places the slots, text and grids, and draws plainly (slot contents as item names, text widgets, tooltips).
package mezz.jei.library;

import com.mojang.datafixers.util.Either;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import mezz.jei.api.gui.IRecipeLayoutDrawable;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.ingredient.IRecipeSlotDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotDrawablesView;
import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.gui.ingredient.RecipeSlotUnderMouse;
import mezz.jei.api.gui.inputs.IJeiInputHandler;
import mezz.jei.api.gui.inputs.IJeiUserInput;
import mezz.jei.api.gui.widgets.IPlaceable;
import mezz.jei.api.gui.widgets.IRecipeExtrasBuilder;
import mezz.jei.api.gui.widgets.ITextWidget;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.category.IRecipeCategory;
import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;

final class RecipeLayout<R> implements IRecipeLayoutDrawable<R>, IRecipeLayoutBuilder, IRecipeExtrasBuilder,
        IRecipeSlotsView, IRecipeSlotDrawablesView, IJeiInputHandler {
    private final IRecipeCategory<R> category;
    private final IFocusGroup focuses;
    private final List<RecipeSlot> slots = new ArrayList<>();
    private final List<Widget> widgets = new ArrayList<>();
    private int x, y;

    RecipeLayout(IRecipeCategory<R> category, R recipe, IFocusGroup focuses) {
        this.category = category;
        this.focuses = focuses;
        category.setRecipe(this, recipe, focuses);
        category.createRecipeExtras(this, recipe, focuses);
    }

    List<RecipeSlot> slots() {
        return slots;
    }

    @Override
    public IRecipeSlotBuilder addSlot(RecipeIngredientRole role, int slotX, int slotY) {
        RecipeSlot slot = new RecipeSlot(role, slotX, slotY, focuses);
        slots.add(slot);
        return slot;
    }

    @Override
    public IRecipeSlotDrawablesView getRecipeSlots() {
        return this;
    }

    @Override
    public List<IRecipeSlotDrawable> getSlots() {
        return List.copyOf(slots);
    }

    @Override
    public List<IRecipeSlotView> getSlotViews() {
        return List.copyOf(slots);
    }

    @Override
    public IPlaceable<?> addRecipeArrow() {
        return add(new Widget(null, 0, List.of(), 1));
    }

    @Override
    public ITextWidget addText(Component text, int maxWidth, int maxHeight) {
        return add(new Widget(text, maxWidth, List.of(), 1));
    }

    @Override
    public IPlaceable<?> addScrollGridWidget(List<IRecipeSlotDrawable> grid, int columns, int visibleRows) {
        // Every slot of the grid is laid out at once and visibleRows is ignored, so nothing
        // scrolls, while JEI's scroll grid shows that many rows and scrolls through the rest.
        return add(new Widget(null, 0, grid, columns));
    }

    private Widget add(Widget widget) {
        widgets.add(widget);
        return widget;
    }

    @Override
    public Rect2i getRect() {
        return new Rect2i(x, y, category.getWidth(), category.getHeight());
    }

    @Override
    public void setPosition(int newX, int newY) {
        x = newX;
        y = newY;
    }

    @Override
    public void drawRecipe(GuiGraphics graphics, int mouseX, int mouseY) {
        var font = Minecraft.getInstance().font;
        graphics.pose().pushPose();
        graphics.pose().translate(x, y, 0);
        for (RecipeSlot slot : slots) slot.getDisplayedIngredient().ifPresent(shown -> {
            // Fluids are written as their name in brackets rather than drawn as JEI draws fluid
            // textures, and no background or recipe arrow is drawn here.
            if (shown.getIngredient() instanceof ItemStack stack) graphics.renderItem(stack, slot.x, slot.y);
            else graphics.drawString(font, "[" + RecipeSlot.name(shown).getString() + "]", slot.x, slot.y, 0, false);
        });
        for (Widget widget : widgets)
            if (widget.text != null) graphics.drawWordWrap(font, widget.text, widget.x, widget.y, widget.width, widget.color);
        graphics.pose().popPose();
    }

    @Override
    public void drawOverlays(GuiGraphics graphics, int mouseX, int mouseY) {
        getSlotUnderMouse(mouseX, mouseY).ifPresent(under -> graphics.renderComponentTooltipFromElements(
                Minecraft.getInstance().font,
                under.slot().getTooltip().stream().map(Either::<FormattedText, TooltipComponent>left).toList(),
                mouseX, mouseY, under.slot().getDisplayedItemStack().orElse(ItemStack.EMPTY)));
    }

    @Override
    public boolean isMouseOver(double mouseX, double mouseY) {
        return getRect().contains((int) Math.floor(mouseX), (int) Math.floor(mouseY));
    }

    @Override
    public Optional<RecipeSlotUnderMouse> getSlotUnderMouse(double mouseX, double mouseY) {
        return slots.stream().filter(slot -> slot.contains(mouseX - x, mouseY - y)).findFirst()
                .map(RecipeSlotUnderMouse::new);
    }

    /** The layouts have no buttons or scroll bars of their own: they take no input. */
    @Override
    public IJeiInputHandler getInputHandler() {
        return this;
    }

    @Override
    public boolean handleInput(double mouseX, double mouseY, IJeiUserInput input) {
        return false;
    }

    @Override
    public void handleMouseMoved(double mouseX, double mouseY) {
    }

    @Override
    public boolean handleMouseDragged(double mouseX, double mouseY, InputConstants.Key button, double dragX, double dragY) {
        return false;
    }

    @Override
    public boolean handleMouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return false;
    }

    @Override
    public IRecipeSlotsView getRecipeSlotsView() {
        return this;
    }

    @Override
    public IRecipeCategory<R> getRecipeCategory() {
        return category;
    }

    @Override
    public void tick() {
    }

    /** An arrow, a text or a grid that lays its slots out in rows of 18 pixels where it is placed. */
    private static final class Widget implements ITextWidget {
        private final Component text;
        private final int width, columns;
        private final List<IRecipeSlotDrawable> grid;
        private int x, y, color;

        Widget(Component text, int width, List<IRecipeSlotDrawable> grid, int columns) {
            this.text = text;
            this.width = width;
            this.grid = grid;
            this.columns = columns;
        }

        @Override
        public ITextWidget setPosition(int newX, int newY) {
            x = newX;
            y = newY;
            for (int i = 0; i < grid.size(); i++) ((RecipeSlot) grid.get(i)).moveTo(x + 1 + i % columns * 18, y + 1 + i / columns * 18);
            return this;
        }

        @Override
        public ITextWidget setColor(int newColor) {
            color = newColor;
            return this;
        }
    }
}
