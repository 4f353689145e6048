// Stand-in for AE2's EntropyRecipe: the Entropy Manipulator changes a placed block or fluid and may drop items.
package appeng.recipes.entropy;

import appeng.recipes.AERecipe;
import appeng.recipes.AERecipeTypes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;

import java.util.List;
import java.util.Map;
import java.util.Optional;

public class EntropyRecipe extends AERecipe {
    private final EntropyMode mode;
    private final Input input;
    private final Output output;

    public EntropyRecipe(EntropyMode mode, Input input, Output output) {
        this.mode = mode;
        this.input = input;
        this.output = output;
    }

    public EntropyMode getMode() {
        return mode;
    }

    public Input getInput() {
        return input;
    }

    public Output getOutput() {
        return output;
    }

    public List<ItemStack> getDrops() {
        return output.drops();
    }

    @Override
    public ItemStack getResultItem() {
        return ItemStack.EMPTY;
    }

    @Override
    public RecipeType<?> getType() {
        return AERecipeTypes.ENTROPY;
    }

    public record Input(Optional<BlockInput> block, Optional<FluidInput> fluid) {
    }

    public record BlockInput(Block block, Map<String, PropertyValueMatcher> properties) {
    }

    public record FluidInput(Fluid fluid, Map<String, PropertyValueMatcher> properties) {
    }

    public record Output(Optional<BlockOutput> block, Optional<FluidOutput> fluid, List<ItemStack> drops) {
    }

    public record BlockOutput(Block block, boolean keepProperties, Map<String, String> properties) {
    }

    public record FluidOutput(Fluid fluid, boolean keepProperties, Map<String, String> properties) {
    }
}
