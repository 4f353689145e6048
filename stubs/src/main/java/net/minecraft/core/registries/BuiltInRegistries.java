// Stand-in for Minecraft's BuiltInRegistries: the game registries the project reads.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.resources.ResourceLocation;

import java.util.List;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.Fluid;

public final class BuiltInRegistries {
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = new Registry<>(null);
    public static final Registry<Item> ITEM = new Registry<>(ResourceLocation.withDefaultNamespace("air"));
    public static final Registry<Block> BLOCK = new Registry<>(ResourceLocation.withDefaultNamespace("air"));
    public static final Registry<Fluid> FLUID = new Registry<>(ResourceLocation.withDefaultNamespace("empty"));
    public static final Registry<RecipeType<?>> RECIPE_TYPE = new Registry<>(null);
    public static final Registry<RecipeSerializer<?>> RECIPE_SERIALIZER = new Registry<>(null);
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = new Registry<>(null);
    public static final Registry<MenuType<?>> MENU = new Registry<>(null);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = new Registry<>(null);
    /** The registries in the order the game fills them. */
    public static final List<Registry<?>> REGISTRIES = List.of(DATA_COMPONENT_TYPE, BLOCK, FLUID, ITEM, RECIPE_TYPE,
            RECIPE_SERIALIZER, BLOCK_ENTITY_TYPE, MENU, CREATIVE_MODE_TAB);

    static {
        // Loading this class fills the registries here, while the game fills them only when its
        // bootstrap runs explicitly.
        net.minecraft.world.level.block.Blocks.bootstrap();
        net.minecraft.world.item.Items.bootstrap();
        net.minecraft.world.level.material.Fluids.bootstrap();
        net.minecraft.core.component.DataComponents.bootstrap();
    }

    private BuiltInRegistries() {}
}
