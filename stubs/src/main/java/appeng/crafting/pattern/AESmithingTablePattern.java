// Stand-in for AE2's AESmithingTablePattern: a decoded smithing table pattern, checked against its recipe.
package appeng.crafting.pattern;

import appeng.api.crafting.IPatternDetails;
import appeng.api.ids.AEComponents;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.SmithingRecipe;
import net.minecraft.world.item.crafting.SmithingRecipeInput;
import net.minecraft.world.level.Level;

import java.util.List;

public class AESmithingTablePattern implements IPatternDetails {
    private final AEItemKey definition;
    private final EncodedSmithingTablePattern encoded;
    private final GenericStack output;

    public AESmithingTablePattern(AEItemKey definition, Level level) {
        this.definition = definition;
        this.encoded = definition.get(AEComponents.ENCODED_SMITHING_TABLE_PATTERN);
        if (encoded == null) throw new IllegalArgumentException("Not a smithing table pattern");
        SmithingRecipe recipe = PatternRecipes.find(level, encoded.recipeId(), SmithingRecipe.class);
        var input = new SmithingRecipeInput(encoded.template().toStack(), encoded.base().toStack(), encoded.addition().toStack());
        if (!recipe.matches(input, level)) throw new IllegalArgumentException("The recipe does not take the pattern's inputs");
        ItemStack made = PatternRecipes.check(recipe.assemble(input, level.registryAccess()), encoded.output());
        this.output = new GenericStack(encoded.output(), made.getCount());
    }

    @Override
    public AEItemKey getDefinition() {
        return definition;
    }

    public AEItemKey getTemplate() {
        return encoded.template();
    }

    public AEItemKey getBase() {
        return encoded.base();
    }

    public AEItemKey getAddition() {
        return encoded.addition();
    }

    @Override
    public List<GenericStack> getOutputs() {
        return List.of(output);
    }

    public boolean canSubstitute() {
        return encoded.canSubstitute();
    }
}
