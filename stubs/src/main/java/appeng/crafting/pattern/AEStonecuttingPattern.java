// Stand-in for AE2's AEStonecuttingPattern: a decoded stonecutting pattern, checked against its recipe.
package appeng.crafting.pattern;

import appeng.api.crafting.IPatternDetails;
import appeng.api.ids.AEComponents;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.item.crafting.StonecutterRecipe;
import net.minecraft.world.level.Level;

import java.util.List;

public class AEStonecuttingPattern implements IPatternDetails {
    private final AEItemKey definition;
    private final EncodedStonecuttingPattern encoded;
    private final GenericStack output;

    public AEStonecuttingPattern(AEItemKey definition, Level level) {
        this.definition = definition;
        this.encoded = definition.get(AEComponents.ENCODED_STONECUTTING_PATTERN);
        if (encoded == null) throw new IllegalArgumentException("Not a stonecutting pattern");
        StonecutterRecipe recipe = PatternRecipes.find(level, encoded.recipeId(), StonecutterRecipe.class);
        SingleRecipeInput input = new SingleRecipeInput(encoded.input().toStack());
        if (!recipe.matches(input, level)) throw new IllegalArgumentException("The recipe does not take " + encoded.input());
        ItemStack made = PatternRecipes.check(recipe.assemble(input, level.registryAccess()), encoded.output());
        this.output = new GenericStack(encoded.output(), made.getCount());
    }

    @Override
    public AEItemKey getDefinition() {
        return definition;
    }

    public AEItemKey getInput() {
        return encoded.input();
    }

    @Override
    public List<GenericStack> getOutputs() {
        return List.of(output);
    }

    public boolean canSubstitute() {
        return encoded.canSubstitute();
    }
}
