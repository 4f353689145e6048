// Stand-in for AE2's PatternDetailsHelper: encodes patterns into pattern items carrying their definition, and decodes them.
package appeng.api.crafting;

import appeng.api.ids.AEComponents;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import appeng.core.definitions.AEItems;
import appeng.core.definitions.ItemDefinition;
import appeng.crafting.pattern.AECraftingPattern;
import appeng.crafting.pattern.AEProcessingPattern;
import appeng.crafting.pattern.AESmithingTablePattern;
import appeng.crafting.pattern.AEStonecuttingPattern;
import appeng.crafting.pattern.EncodedCraftingPattern;
import appeng.crafting.pattern.EncodedProcessingPattern;
import appeng.crafting.pattern.EncodedSmithingTablePattern;
import appeng.crafting.pattern.EncodedStonecuttingPattern;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;

import java.util.Arrays;
import java.util.List;

public final class PatternDetailsHelper {
    private PatternDetailsHelper() {}

    public static ItemStack encodeCraftingPattern(RecipeHolder<?> recipe, ItemStack[] inputs, ItemStack output,
            boolean allowSubstitutes, boolean allowFluidSubstitutes) {
        if (inputs.length != 9 || output.isEmpty()) throw new IllegalArgumentException("A crafting pattern has 9 inputs and an output");
        List<GenericStack> sparse = Arrays.stream(inputs).map(GenericStack::fromItemStack).toList();
        return pattern(AEItems.CRAFTING_PATTERN, AEComponents.ENCODED_CRAFTING_PATTERN, new EncodedCraftingPattern(sparse,
                GenericStack.fromItemStack(output), allowSubstitutes, allowFluidSubstitutes, recipe.id()));
    }

    public static ItemStack encodeStonecuttingPattern(RecipeHolder<?> recipe, AEItemKey input, AEItemKey output,
            boolean allowSubstitutes) {
        return pattern(AEItems.STONECUTTING_PATTERN, AEComponents.ENCODED_STONECUTTING_PATTERN,
                new EncodedStonecuttingPattern(input, output, allowSubstitutes, recipe.id()));
    }

    public static ItemStack encodeSmithingTablePattern(RecipeHolder<?> recipe, AEItemKey template, AEItemKey base,
            AEItemKey addition, AEItemKey output, boolean allowSubstitutes) {
        return pattern(AEItems.SMITHING_TABLE_PATTERN, AEComponents.ENCODED_SMITHING_TABLE_PATTERN,
                new EncodedSmithingTablePattern(template, base, addition, output, allowSubstitutes, recipe.id()));
    }

    public static ItemStack encodeProcessingPattern(List<GenericStack> inputs, List<GenericStack> outputs) {
        return pattern(AEItems.PROCESSING_PATTERN, AEComponents.ENCODED_PROCESSING_PATTERN,
                new EncodedProcessingPattern(List.copyOf(inputs), List.copyOf(outputs)));
    }

    /** The pattern a pattern item encodes, or null if the stack is no valid pattern in this level. */
    public static IPatternDetails decodePattern(ItemStack stack, Level level) {
        // Only the four built-in AE2 pattern items are recognised here. Real AE2 also consults
        // decoders registered through PatternDetailsHelper.registerDecoder, which this stub does
        // not have.
        AEItemKey key = AEItemKey.of(stack);
        try {
            if (AEItems.CRAFTING_PATTERN.is(stack)) return new AECraftingPattern(key, level);
            if (AEItems.STONECUTTING_PATTERN.is(stack)) return new AEStonecuttingPattern(key, level);
            if (AEItems.SMITHING_TABLE_PATTERN.is(stack)) return new AESmithingTablePattern(key, level);
            if (AEItems.PROCESSING_PATTERN.is(stack)) return new AEProcessingPattern(key);
        } catch (IllegalArgumentException invalid) {
            return null;
        }
        return null;
    }

    private static <T> ItemStack pattern(ItemDefinition<?> item, DataComponentType<T> type, T definition) {
        ItemStack stack = item.stack();
        stack.set(type, definition);
        return stack;
    }
}
