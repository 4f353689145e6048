// Stand-in for AE2's AECraftingPattern: a decoded crafting pattern, checked against its recipe; with substitution, a slot accepts what the recipe accepts there.
package appeng.crafting.pattern;

import appeng.api.crafting.IPatternDetails;
import appeng.api.ids.AEComponents;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.level.Level;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class AECraftingPattern implements IPatternDetails {
    private final AEItemKey definition;
    private final EncodedCraftingPattern encoded;
    private final CraftingRecipe recipe;
    private final List<ItemStack> grid = new ArrayList<>();

    public AECraftingPattern(AEItemKey definition, Level level) {
        this.definition = definition;
        this.encoded = definition.get(AEComponents.ENCODED_CRAFTING_PATTERN);
        if (encoded == null || encoded.inputs().size() != 9) throw new IllegalArgumentException("Not a crafting pattern");
        this.recipe = PatternRecipes.find(level, encoded.recipeId(), CraftingRecipe.class);
        for (GenericStack input : encoded.inputs())
            grid.add(input == null ? ItemStack.EMPTY : PatternRecipes.item(input.what()).copyWithCount((int) input.amount()));
        CraftingInput input = CraftingInput.ofPositioned(3, 3, grid).input();
        if (!recipe.matches(input, level)) throw new IllegalArgumentException("The recipe does not match the pattern's grid");
        ItemStack made = recipe.assemble(input, level.registryAccess());
        if (!Objects.equals(GenericStack.fromItemStack(made), encoded.result()))
            throw new IllegalArgumentException("The recipe no longer makes the pattern's result");
    }

    @Override
    public AEItemKey getDefinition() {
        return definition;
    }

    public List<GenericStack> getSparseInputs() {
        return encoded.inputs();
    }

    @Override
    public List<GenericStack> getOutputs() {
        return List.of(encoded.result());
    }

    public boolean canSubstitute() {
        return encoded.canSubstitute();
    }

    /** Whether the item may fill the slot: the encoded item, or with substitution any item the recipe still matches with. */
    public boolean isItemValid(int slot, AEItemKey key, Level level) {
        GenericStack input = encoded.inputs().get(slot);
        if (input == null || key == null) return false;
        if (!canSubstitute()) return input.what().equals(key);
        List<ItemStack> changed = new ArrayList<>(grid);
        changed.set(slot, key.toStack());
        return recipe.matches(CraftingInput.ofPositioned(3, 3, changed).input(), level);
    }
}
