// Stand-in for Minecraft's Registries: the registries that mods add to, by name.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class Registries {
    /**
     * Holds the registries themselves, where the game holds registry keys.
     */
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = BuiltInRegistries.BLOCK_ENTITY_TYPE;
    public static final Registry<MenuType<?>> MENU = BuiltInRegistries.MENU;
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = BuiltInRegistries.CREATIVE_MODE_TAB;

    private Registries() {}
}
