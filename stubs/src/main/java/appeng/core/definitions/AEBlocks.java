// Stand-in for AE2's AEBlocks: the AE2 machines the project names, as their items.
package appeng.core.definitions;

import net.minecraft.world.item.Item;

public final class AEBlocks {
    /**
     * Plain items with no block behind them, unlike AE2, where each is a placeable block.
     */
    public static final ItemDefinition<Item> INSCRIBER = AEItems.item("inscriber");
    public static final ItemDefinition<Item> CHARGER = AEItems.item("charger");
    public static final ItemDefinition<Item> CONDENSER = AEItems.item("condenser");
    public static final ItemDefinition<Item> CRANK = AEItems.item("crank");
    public static final ItemDefinition<Item> TINY_TNT = AEItems.item("tiny_tnt");

    private AEBlocks() {}
}
