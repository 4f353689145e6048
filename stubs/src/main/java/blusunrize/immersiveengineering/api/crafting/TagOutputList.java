// Stand-in for Immersive Engineering's TagOutputList: recipe outputs resolved to stacks.
package blusunrize.immersiveengineering.api.crafting;

import net.minecraft.world.item.ItemStack;

import java.util.List;

public final class TagOutputList {
    private final List<TagOutput> outputs;

    public TagOutputList(List<TagOutput> outputs) {
        this.outputs = List.copyOf(outputs);
    }

    public List<ItemStack> get() {
        return outputs.stream().map(TagOutput::get).toList();
    }
}
