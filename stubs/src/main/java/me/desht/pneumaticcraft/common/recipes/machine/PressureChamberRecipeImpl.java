// Stand-in for PneumaticCraft's PressureChamberRecipeImpl: sized item inputs pressed at a pressure into fixed outputs.
package me.desht.pneumaticcraft.common.recipes.machine;

import net.minecraft.core.HolderLookup;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.crafting.SizedIngredient;

import java.util.List;

public class PressureChamberRecipeImpl implements Recipe<RecipeInput> {
    public static final RecipeType<PressureChamberRecipeImpl> TYPE = RecipeType.simple(ResourceLocation.fromNamespaceAndPath("pneumaticcraft", "pressure_chamber"));
    private final List<SizedIngredient> inputs;
    private final float pressure;
    private final List<ItemStack> outputs;

    public PressureChamberRecipeImpl(List<SizedIngredient> inputs, float pressure, List<ItemStack> outputs) {
        this.inputs = List.copyOf(inputs);
        this.pressure = pressure;
        this.outputs = outputs.stream().map(ItemStack::copy).toList();
    }

    public List<SizedIngredient> getInputs() {
        return inputs;
    }

    public float getPressure() {
        return pressure;
    }

    public List<ItemStack> getOutputs() {
        return outputs.stream().map(ItemStack::copy).toList();
    }

    @Override
    public RecipeType<?> getType() {
        return TYPE;
    }

    // Run by the pressure chamber, never matched against a recipe input.
    @Override
    public boolean matches(RecipeInput input, Level level) {
        return false;
    }

    @Override
    public ItemStack assemble(RecipeInput input, HolderLookup.Provider registries) {
        return getResultItem(registries).copy();
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        return false;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return outputs.isEmpty() ? ItemStack.EMPTY : outputs.getFirst().copy();
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        // In this stub the serializer is null, while PneumaticCraft's recipe returns its
        // registered pressure chamber serializer.
        return null;
    }
}
