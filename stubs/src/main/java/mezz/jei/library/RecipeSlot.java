// Stand-in for JEI's recipe slot: the ingredients a category put in it, the one it shows (the focused one, else the first) and its tooltip.
package mezz.jei.library;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.builder.ITooltipBuilder;
import mezz.jei.api.gui.ingredient.IRecipeSlotDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotRichTooltipCallback;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.neoforge.NeoForgeTypes;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidStack;

final class RecipeSlot implements IRecipeSlotBuilder, IRecipeSlotDrawable {
    private final RecipeIngredientRole role;
    private final IFocusGroup focuses;
    private final List<ITypedIngredient<?>> ingredients = new ArrayList<>();
    private final List<IRecipeSlotRichTooltipCallback> tooltipCallbacks = new ArrayList<>();
    private String name;
    int x, y;

    RecipeSlot(RecipeIngredientRole role, int x, int y, IFocusGroup focuses) {
        this.role = role;
        this.focuses = focuses;
        moveTo(x, y);
    }

    void moveTo(int newX, int newY) {
        x = newX;
        y = newY;
    }

    boolean contains(double mouseX, double mouseY) {
        return mouseX >= x && mouseY >= y && mouseX < x + 16 && mouseY < y + 16;
    }

    static Component name(ITypedIngredient<?> ingredient) {
        return ingredient.getIngredient() instanceof FluidStack fluid ? fluid.getHoverName()
                : ((ItemStack) ingredient.getIngredient()).getHoverName();
    }

    @Override
    public IRecipeSlotBuilder setSlotName(String slotName) {
        name = slotName;
        return this;
    }

    @Override
    public IRecipeSlotBuilder setStandardSlotBackground() {
        // Draws no background here, unlike JEI, which draws its standard slot texture.
        return this;
    }

    @Override
    public IRecipeSlotBuilder addItemStack(ItemStack stack) {
        if (!stack.isEmpty()) ingredients.add(new Jei.Typed<>(VanillaTypes.ITEM_STACK, stack.copy()));
        return this;
    }

    @Override
    public IRecipeSlotBuilder addItemStacks(List<ItemStack> stacks) {
        stacks.forEach(this::addItemStack);
        return this;
    }

    @Override
    public IRecipeSlotBuilder addIngredients(Ingredient ingredient) {
        return addItemStacks(List.of(ingredient.getItems()));
    }

    @Override
    public IRecipeSlotBuilder addFluidStack(Fluid fluid, long amount) {
        ingredients.add(new Jei.Typed<>(NeoForgeTypes.FLUID_STACK, new FluidStack(fluid, (int) amount)));
        return this;
    }

    @Override
    public IRecipeSlotBuilder setFluidRenderer(long capacity, boolean showCapacity, int width, int height) {
        // Capacity and size are ignored here, so a fluid is not drawn scaled to a tank as JEI's
        // fluid renderer does.
        return this;
    }

    @Override
    public IRecipeSlotBuilder addRichTooltipCallback(IRecipeSlotRichTooltipCallback callback) {
        tooltipCallbacks.add(callback);
        return this;
    }

    @Override
    public RecipeIngredientRole getRole() {
        return role;
    }

    @Override
    public Optional<String> getSlotName() {
        return Optional.ofNullable(name);
    }

    @Override
    public Stream<ITypedIngredient<?>> getAllIngredients() {
        return ingredients.stream();
    }

    @Override
    public Optional<ITypedIngredient<?>> getDisplayedIngredient() {
        // Always shows the same ingredient, the first focused one or else the first added, while
        // JEI cycles through a slot's ingredients over time.
        return ingredients.stream().filter(shown -> focuses.getAllFocuses().stream()
                        .anyMatch(focus -> focus.getRole() == role && Jei.same(shown, focus.getTypedValue())))
                .findFirst().or(() -> ingredients.stream().findFirst());
    }

    @Override
    public List<Component> getTooltip() {
        List<Component> lines = new ArrayList<>();
        getDisplayedIngredient().ifPresent(shown -> lines.add(name(shown)));
        ITooltipBuilder builder = new ITooltipBuilder() {
            @Override
            public void add(Component line) {
                lines.add(line);
            }

            @Override
            public void clear() {
                lines.clear();
            }
        };
        tooltipCallbacks.forEach(callback -> callback.onRichTooltip(this, builder));
        return lines;
    }
}
