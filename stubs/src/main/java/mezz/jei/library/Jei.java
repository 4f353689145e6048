// Stand-in for JEI's loader and runtime: runs the plugins' registrations, then gives them the runtime, whose recipe manager finds the recipes of a focus by laying each registered recipe out.
package mezz.jei.library;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import mezz.jei.api.IModPlugin;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.IRecipeLayoutDrawable;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.handlers.IGhostIngredientHandler;
import mezz.jei.api.gui.handlers.IGuiProperties;
import mezz.jei.api.gui.handlers.IScreenHandler;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.neoforge.NeoForgeTypes;
import mezz.jei.api.recipe.IFocus;
import mezz.jei.api.recipe.IFocusFactory;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.IRecipeCatalystLookup;
import mezz.jei.api.recipe.IRecipeCategoriesLookup;
import mezz.jei.api.recipe.IRecipeLookup;
import mezz.jei.api.recipe.IRecipeManager;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.api.runtime.IIngredientVisibility;
import mezz.jei.api.runtime.IJeiRuntime;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.fluids.FluidStack;

public final class Jei implements IRecipeCategoryRegistration, IRecipeRegistration, IRecipeCatalystRegistration,
        IGuiHandlerRegistration, IJeiRuntime, IJeiHelpers, IRecipeManager, IFocusFactory, IIngredientManager,
        IIngredientVisibility, IGuiHelper {
    private final List<IModPlugin> plugins = new ArrayList<>();
    private final Map<RecipeType<?>, IRecipeCategory<?>> categories = new LinkedHashMap<>();
    private final Map<RecipeType<?>, List<Object>> recipes = new LinkedHashMap<>();
    private final Map<RecipeType<?>, List<ItemStack>> catalysts = new LinkedHashMap<>();
    private final Set<Object> hidden = Collections.newSetFromMap(new IdentityHashMap<>());
    private final Map<Class<?>, IScreenHandler<?>> screenHandlers = new LinkedHashMap<>();
    private final Map<Class<?>, IGhostIngredientHandler<?>> ghostHandlers = new LinkedHashMap<>();

    /** Starts JEI as it does once the client has the server's recipes: its own vanilla plugin first, then the mods' plugins. */
    public static Jei start(IModPlugin... modPlugins) {
        Jei jei = new Jei();
        jei.plugins.add(new VanillaPlugin());
        jei.plugins.addAll(List.of(modPlugins));
        // Only these five plugin hooks run, in this order, while JEI also calls each plugin's item
        // subtype, ingredient and recipe transfer registrations, which never happen in this stub.
        jei.plugins.forEach(plugin -> plugin.registerCategories(jei));
        jei.plugins.forEach(plugin -> plugin.registerRecipes(jei));
        jei.plugins.forEach(plugin -> plugin.registerRecipeCatalysts(jei));
        jei.plugins.forEach(plugin -> plugin.registerGuiHandlers(jei));
        jei.plugins.forEach(plugin -> plugin.onRuntimeAvailable(jei));
        return jei;
    }

    /** The player leaves the world. */
    public void stop() {
        plugins.forEach(IModPlugin::onRuntimeUnavailable);
    }

    /** The player drags an item or fluid stack from JEI's list and drops it at x, y on the screen; true when a target took it. */
    public boolean dropGhostIngredient(Screen screen, Object ingredient, int x, int y) {
        return ingredient instanceof FluidStack fluid ? drop(screen, new Typed<>(NeoForgeTypes.FLUID_STACK, fluid), x, y)
                : drop(screen, new Typed<>(VanillaTypes.ITEM_STACK, (ItemStack) ingredient), x, y);
    }

    @SuppressWarnings("unchecked")
    private <I> boolean drop(Screen screen, Typed<I> ingredient, int x, int y) {
        var handler = (IGhostIngredientHandler<Screen>) handler(ghostHandlers, screen);
        if (handler == null) return false;
        var target = handler.getTargetsTyped(screen, ingredient, true).stream()
                .filter(candidate -> candidate.getArea().contains(x, y)).findFirst();
        target.ifPresent(found -> found.accept(ingredient.getIngredient()));
        handler.onComplete();
        return target.isPresent();
    }

    private static <H> H handler(Map<Class<?>, H> handlers, Screen screen) {
        return handlers.entrySet().stream().filter(entry -> entry.getKey().isInstance(screen))
                .map(Map.Entry::getValue).findFirst().orElse(null);
    }

    @Override
    public IJeiHelpers getJeiHelpers() {
        return this;
    }

    @Override
    public void addRecipeCategories(IRecipeCategory<?>... added) {
        for (IRecipeCategory<?> category : added) categories.put(category.getRecipeType(), category);
    }

    @Override
    public <T> void addRecipes(RecipeType<T> type, List<T> added) {
        recipes.computeIfAbsent(type, key -> new ArrayList<>()).addAll(added);
    }

    @Override
    public IIngredientManager getIngredientManager() {
        return this;
    }

    @Override
    public void addRecipeCatalyst(ItemStack catalyst, RecipeType<?>... types) {
        for (RecipeType<?> type : types) catalysts.computeIfAbsent(type, key -> new ArrayList<>()).add(catalyst.copy());
    }

    @Override
    public <T extends Screen> void addGuiScreenHandler(Class<T> screenClass, IScreenHandler<T> handler) {
        screenHandlers.put(screenClass, handler);
    }

    @Override
    public <T extends Screen> void addGhostIngredientHandler(Class<T> screenClass, IGhostIngredientHandler<T> handler) {
        ghostHandlers.put(screenClass, handler);
    }

    @Override
    public IRecipeManager getRecipeManager() {
        return this;
    }

    @Override
    public IFocusFactory getFocusFactory() {
        return this;
    }

    @Override
    public IIngredientVisibility getIngredientVisibility() {
        return this;
    }

    @Override
    public IGuiHelper getGuiHelper() {
        return this;
    }

    /** The stand-in has no ingredient blacklist: the player has hidden nothing. */
    @Override
    public <V> boolean isIngredientVisible(IIngredientType<V> type, V ingredient) {
        return true;
    }

    @Override
    public Collection<ItemStack> getAllItemStacks() {
        // Lists one default stack per registered item, while JEI builds its list from the creative
        // tabs, which can hold several component variants of one item.
        return BuiltInRegistries.ITEM.stream().map(ItemStack::new).filter(stack -> !stack.isEmpty()).toList();
    }

    @Override
    public IDrawable createDrawableItemStack(ItemStack stack) {
        return (graphics, x, y) -> graphics.renderItem(stack, x, y);
    }

    @Override
    public <V> IFocus<V> createFocus(RecipeIngredientRole role, IIngredientType<V> type, V ingredient) {
        return new Focus<>(new Typed<>(type, ingredient), role);
    }

    @Override
    public IFocusGroup createFocusGroup(Collection<? extends IFocus<?>> focuses) {
        List<IFocus<?>> all = List.copyOf(focuses);
        return () -> all;
    }

    @Override
    public IRecipeCategoriesLookup createRecipeCategoryLookup() {
        return new CategoriesLookup(List.of(), false);
    }

    @Override
    public <T> IRecipeLookup<T> createRecipeLookup(RecipeType<T> type) {
        return new Lookup<>(type, List.of(), false);
    }

    @Override
    public IRecipeCatalystLookup createRecipeCatalystLookup(RecipeType<?> type) {
        return new IRecipeCatalystLookup() {
            @Override
            public IRecipeCatalystLookup includeHidden() {
                return this;
            }

            @Override
            public Stream<ItemStack> getItemStack() {
                return catalysts.getOrDefault(type, List.of()).stream().map(ItemStack::copy);
            }
        };
    }

    @Override
    public <T> void hideRecipes(RecipeType<T> type, Collection<T> hiddenRecipes) {
        hidden.addAll(hiddenRecipes);
    }

    @Override
    public <T> Optional<IRecipeLayoutDrawable<T>> createRecipeLayoutDrawable(IRecipeCategory<T> category, T recipe, IFocusGroup focuses) {
        return Optional.of(new RecipeLayout<>(category, recipe, focuses));
    }

    /** The recipes of a type (those hidden only when asked), limited to those with a slot showing one of the focuses in its role. */
    @SuppressWarnings("unchecked")
    private <T> Stream<T> recipes(RecipeType<T> type, List<IFocus<?>> focuses, boolean includeHidden) {
        var category = (IRecipeCategory<T>) categories.get(type);
        if (category == null) return Stream.empty();
        IFocusGroup group = () -> focuses;
        return recipes.getOrDefault(type, List.of()).stream().map(recipe -> (T) recipe)
                .filter(recipe -> includeHidden || !hidden.contains(recipe))
                .filter(recipe -> focuses.isEmpty() || new RecipeLayout<>(category, recipe, group).slots().stream()
                        .anyMatch(slot -> focuses.stream().anyMatch(focus -> focus.getRole() == slot.getRole()
                                && slot.getAllIngredients().anyMatch(shown -> same(shown, focus.getTypedValue())))));
    }

    /** JEI's sameness of ingredients: the same item or fluid, whatever the amount. */
    static boolean same(ITypedIngredient<?> first, ITypedIngredient<?> second) {
        if (first.getType() != second.getType()) return false;
        if (first.getIngredient() instanceof ItemStack stack) return ItemStack.isSameItem(stack, (ItemStack) second.getIngredient());
        if (first.getIngredient() instanceof FluidStack fluid) return FluidStack.isSameFluid(fluid, (FluidStack) second.getIngredient());
        return first.getIngredient().equals(second.getIngredient());
    }

    private final class CategoriesLookup implements IRecipeCategoriesLookup {
        private final List<IFocus<?>> focuses;
        private final boolean includeHidden;

        CategoriesLookup(List<IFocus<?>> focuses, boolean includeHidden) {
            this.focuses = focuses;
            this.includeHidden = includeHidden;
        }

        @Override
        public IRecipeCategoriesLookup limitFocus(Collection<? extends IFocus<?>> limit) {
            return new CategoriesLookup(List.copyOf(limit), includeHidden);
        }

        @Override
        public IRecipeCategoriesLookup includeHidden() {
            return new CategoriesLookup(focuses, true);
        }

        @Override
        public Stream<IRecipeCategory<?>> get() {
            return categories.values().stream()
                    .filter(category -> recipes(category.getRecipeType(), focuses, includeHidden).findAny().isPresent());
        }
    }

    private final class Lookup<T> implements IRecipeLookup<T> {
        private final RecipeType<T> type;
        private final List<IFocus<?>> focuses;
        private final boolean includeHidden;

        Lookup(RecipeType<T> type, List<IFocus<?>> focuses, boolean includeHidden) {
            this.type = type;
            this.focuses = focuses;
            this.includeHidden = includeHidden;
        }

        @Override
        public IRecipeLookup<T> limitFocus(Collection<? extends IFocus<?>> limit) {
            return new Lookup<>(type, List.copyOf(limit), includeHidden);
        }

        @Override
        public IRecipeLookup<T> includeHidden() {
            return new Lookup<>(type, focuses, true);
        }

        @Override
        public Stream<T> get() {
            return recipes(type, focuses, includeHidden);
        }
    }

    record Typed<T>(IIngredientType<T> getType, T getIngredient) implements ITypedIngredient<T> {
    }

    private record Focus<V>(ITypedIngredient<V> getTypedValue, RecipeIngredientRole getRole) implements IFocus<V> {
    }
}
