// Stand-in for Minecraft's Ingredient: the items a recipe slot accepts (any components), or a custom ingredient's test.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.common.crafting.ICustomIngredient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

/**
 * Matches on the item alone, ignoring components, or by the custom ingredient's test; this codec
 * cannot write a custom ingredient, though the game's codec writes one.
 */
public final class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient EMPTY = new Ingredient(List.of());
    public static final Codec<Ingredient> CODEC = Codec.of(Ingredient::write, Ingredient::read);

    private final List<ItemStack> items;
    private final ICustomIngredient custom;

    private Ingredient(List<ItemStack> items) {
        this.items = items.stream().filter(stack -> !stack.isEmpty()).map(stack -> stack.copyWithCount(1)).toList();
        this.custom = null;
    }

    public Ingredient(ICustomIngredient custom) {
        this.items = custom.getItems().toList();
        this.custom = custom;
    }

    public static Ingredient of(ItemLike... items) {
        return new Ingredient(Arrays.stream(items).map(ItemStack::new).toList());
    }

    public static Ingredient of(ItemStack... stacks) {
        return new Ingredient(List.of(stacks));
    }

    @Override
    public boolean test(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return isEmpty();
        if (custom != null) return custom.test(stack);
        return items.stream().anyMatch(item -> item.getItem() == stack.getItem());
    }

    public ItemStack[] getItems() {
        return items.stream().map(ItemStack::copy).toArray(ItemStack[]::new);
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public ICustomIngredient getCustomIngredient() {
        return custom;
    }

    private static JsonElement write(Ingredient ingredient) {
        if (ingredient.custom != null) throw new IllegalArgumentException("Custom ingredients have no stand-in codec");
        JsonArray values = new JsonArray();
        for (ItemStack stack : ingredient.items) {
            JsonObject value = new JsonObject();
            value.addProperty("item", BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
            values.add(value);
        }
        return values.size() == 1 ? values.get(0) : values;
    }

    private static Ingredient read(JsonElement json) {
        List<ItemStack> stacks = new ArrayList<>();
        // Only item entries are read; a tag entry, which the game accepts, fails here because it
        // has no item member.
        for (JsonElement value : json.isJsonArray() ? json.getAsJsonArray().asList() : List.of(json)) {
            ResourceLocation id = ResourceLocation.parse(value.getAsJsonObject().get("item").getAsString());
            if (!BuiltInRegistries.ITEM.containsKey(id)) throw new IllegalArgumentException("Unknown item " + id);
            stacks.add(new ItemStack(BuiltInRegistries.ITEM.get(id)));
        }
        return stacks.isEmpty() ? EMPTY : new Ingredient(stacks);
    }
}
