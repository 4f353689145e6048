// Stand-in helper for AE2's pattern decoding: finds a pattern's recipe and checks what it makes.
package appeng.crafting.pattern;

import appeng.api.stacks.AEItemKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;

final class PatternRecipes {
    private PatternRecipes() {}

    static <T> T find(Level level, ResourceLocation id, Class<T> type) {
        return level.getRecipeManager().byKey(id).map(RecipeHolder::value).filter(type::isInstance).map(type::cast)
                .orElseThrow(() -> new IllegalArgumentException("No " + type.getSimpleName() + " " + id));
    }

    static ItemStack item(Object key) {
        if (!(key instanceof AEItemKey item)) throw new IllegalArgumentException("Pattern input is not an item: " + key);
        return item.toStack();
    }

    /** The stack a recipe made, if it is the encoded output. */
    static ItemStack check(ItemStack made, AEItemKey encoded) {
        if (made.isEmpty() || !AEItemKey.of(made).equals(encoded))
            throw new IllegalArgumentException("The recipe no longer makes " + encoded);
        return made;
    }
}
