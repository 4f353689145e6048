// Stand-in for Refined Storage's CraftingPatternState: a crafting pattern's grid and whether it accepts any item of each ingredient (fuzzy mode).
package com.refinedmods.refinedstorage.common.autocrafting;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;

public record CraftingPatternState(boolean fuzzyMode, CraftingInput.Positioned input) {
    public static final Codec<CraftingPatternState> CODEC = Codec.of(CraftingPatternState::write, CraftingPatternState::read);

    private static JsonElement write(CraftingPatternState state) {
        JsonObject json = new JsonObject();
        CraftingInput grid = state.input().input();
        json.addProperty("fuzzy", state.fuzzyMode());
        json.addProperty("width", grid.width());
        json.addProperty("height", grid.height());
        json.addProperty("left", state.input().left());
        json.addProperty("top", state.input().top());
        JsonArray items = new JsonArray();
        grid.items().forEach(stack -> items.add(ItemStack.OPTIONAL_CODEC.write(stack)));
        json.add("items", items);
        return json;
    }

    private static CraftingPatternState read(JsonElement element) {
        JsonObject json = element.getAsJsonObject();
        List<ItemStack> items = new ArrayList<>();
        json.getAsJsonArray("items").forEach(item -> items.add(ItemStack.OPTIONAL_CODEC.read(item)));
        CraftingInput grid = CraftingInput.of(json.get("width").getAsInt(), json.get("height").getAsInt(), items);
        return new CraftingPatternState(Codec.BOOL.read(json.get("fuzzy")),
                new CraftingInput.Positioned(grid, json.get("left").getAsInt(), json.get("top").getAsInt()));
    }
}
