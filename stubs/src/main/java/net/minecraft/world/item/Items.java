// Stand-in for Minecraft's Items: the vanilla items the project, its example and its tests name.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Every item here is a plain Item, so none places a block or acts as a tool or bucket, unlike the
 * game, where stone, chest and others are block items and the pickaxes are tools.
 */
public final class Items {
    public static final Item AIR = register("air", new Item.Properties());
    public static final Item STONE = register("stone", new Item.Properties());
    public static final Item COBBLESTONE = register("cobblestone", new Item.Properties());
    public static final Item STONE_BRICKS = register("stone_bricks", new Item.Properties());
    public static final Item SAND = register("sand", new Item.Properties());
    public static final Item TNT = register("tnt", new Item.Properties());
    public static final Item GLASS = register("glass", new Item.Properties());
    public static final Item OAK_LOG = register("oak_log", new Item.Properties());
    public static final Item OAK_PLANKS = register("oak_planks", new Item.Properties());
    public static final Item BIRCH_PLANKS = register("birch_planks", new Item.Properties());
    public static final Item STICK = register("stick", new Item.Properties());
    public static final Item CHEST = register("chest", new Item.Properties());
    public static final Item IRON_INGOT = register("iron_ingot", new Item.Properties());
    public static final Item RAW_IRON = register("raw_iron", new Item.Properties());
    public static final Item GOLD_INGOT = register("gold_ingot", new Item.Properties());
    public static final Item DIAMOND = register("diamond", new Item.Properties());
    public static final Item REDSTONE = register("redstone", new Item.Properties());
    public static final Item BUCKET = register("bucket", new Item.Properties().stacksTo(16));
    public static final Item WATER_BUCKET = register("water_bucket", new Item.Properties().stacksTo(1).craftRemainder(BUCKET));
    public static final Item DIAMOND_PICKAXE = register("diamond_pickaxe", new Item.Properties().durability(1561));
    public static final Item NETHERITE_INGOT = register("netherite_ingot", new Item.Properties());
    public static final Item NETHERITE_PICKAXE = register("netherite_pickaxe", new Item.Properties().durability(2031));
    public static final Item NETHERITE_UPGRADE_SMITHING_TEMPLATE = register("netherite_upgrade_smithing_template", new Item.Properties());
    public static final Item CRAFTING_TABLE = register("crafting_table", new Item.Properties());
    public static final Item FURNACE = register("furnace", new Item.Properties());
    public static final Item BLAST_FURNACE = register("blast_furnace", new Item.Properties());
    public static final Item SMOKER = register("smoker", new Item.Properties());
    public static final Item CAMPFIRE = register("campfire", new Item.Properties());
    public static final Item STONECUTTER = register("stonecutter", new Item.Properties());
    public static final Item SMITHING_TABLE = register("smithing_table", new Item.Properties());

    private Items() {}

    public static void bootstrap() {
    }

    private static Item register(String name, Item.Properties properties) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name), new Item(properties));
    }
}
