// Stand-in for JEI's IRecipeCatalystLookup: the catalysts (machines) of one category.
package mezz.jei.api.recipe;

import java.util.stream.Stream;
import net.minecraft.world.item.ItemStack;

public interface IRecipeCatalystLookup {
    IRecipeCatalystLookup includeHidden();

    Stream<ItemStack> getItemStack();
}
