// Stand-in for Minecraft's RecipeManager: the loaded recipes by id and type.
package net.minecraft.world.item.crafting;

import net.minecraft.resources.ResourceLocation;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public final class RecipeManager {
    private Map<ResourceLocation, RecipeHolder<?>> byId = Map.of();
    private Collection<RecipeHolder<?>> recipes = List.of();

    public void replaceRecipes(Iterable<RecipeHolder<?>> holders) {
        Map<ResourceLocation, RecipeHolder<?>> replaced = new LinkedHashMap<>();
        // A repeated id keeps the later holder in the first one's slot; Minecraft's immutable map
        // builder throws instead.
        holders.forEach(holder -> replaced.put(holder.id(), holder));
        this.byId = replaced;
        this.recipes = List.copyOf(replaced.values());
    }

    public Collection<RecipeHolder<?>> getRecipes() {
        return recipes;
    }

    public Optional<RecipeHolder<?>> byKey(ResourceLocation id) {
        return Optional.ofNullable(byId.get(id));
    }

    @SuppressWarnings("unchecked")
    public <T extends Recipe<?>> List<RecipeHolder<T>> getAllRecipesFor(RecipeType<T> type) {
        return recipes.stream().filter(holder -> holder.value().getType() == type)
                .map(holder -> (RecipeHolder<T>) holder).toList();
    }
}
