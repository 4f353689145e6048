// Stand-in for Minecraft's RecipeSerializer: a registered recipe format with its codec.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * Every serializer but smithing_transform is registered with a null codec, so codec() gives null
 * for it, where each of the game's serializers has one.
 */
public interface RecipeSerializer<T extends Recipe<?>> {
    RecipeSerializer<ShapedRecipe> SHAPED_RECIPE = register("crafting_shaped", null);
    RecipeSerializer<ShapelessRecipe> SHAPELESS_RECIPE = register("crafting_shapeless", null);
    RecipeSerializer<SmeltingRecipe> SMELTING_RECIPE = register("smelting", null);
    RecipeSerializer<BlastingRecipe> BLASTING_RECIPE = register("blasting", null);
    RecipeSerializer<SmokingRecipe> SMOKING_RECIPE = register("smoking", null);
    RecipeSerializer<StonecutterRecipe> STONECUTTER = register("stonecutting", null);
    RecipeSerializer<SmithingTransformRecipe> SMITHING_TRANSFORM = register("smithing_transform", new MapCodec<>(Codec.of(
            recipe -> {
                JsonObject json = new JsonObject();
                json.add("template", Ingredient.CODEC.write(recipe.template()));
                json.add("base", Ingredient.CODEC.write(recipe.base()));
                json.add("addition", Ingredient.CODEC.write(recipe.addition()));
                json.add("result", ItemStack.CODEC.write(recipe.result()));
                return json;
            },
            json -> new SmithingTransformRecipe(
                    Ingredient.CODEC.read(json.getAsJsonObject().get("template")),
                    Ingredient.CODEC.read(json.getAsJsonObject().get("base")),
                    Ingredient.CODEC.read(json.getAsJsonObject().get("addition")),
                    ItemStack.CODEC.read(json.getAsJsonObject().get("result"))))));

    MapCodec<T> codec();

    static <T extends Recipe<?>> RecipeSerializer<T> register(String name, MapCodec<T> codec) {
        return Registry.register(BuiltInRegistries.RECIPE_SERIALIZER, ResourceLocation.parse(name), () -> codec);
    }
}
