// Stand-in for AE2's AEItems: the AE2 items the project names, with the pattern items (whose components register with them).
package appeng.core.definitions;

import appeng.api.ids.AEComponents;
import net.minecraft.world.item.Item;

public final class AEItems {
    public static final ItemDefinition<Item> CERTUS_QUARTZ_CRYSTAL = item("certus_quartz_crystal");
    public static final ItemDefinition<Item> ENTROPY_MANIPULATOR = item("entropy_manipulator");
    public static final ItemDefinition<Item> QUANTUM_ENTANGLED_SINGULARITY = item("quantum_entangled_singularity");
    public static final ItemDefinition<Item> BLANK_PATTERN = item("blank_pattern");
    public static final ItemDefinition<Item> CRAFTING_PATTERN = item("crafting_pattern");
    public static final ItemDefinition<Item> STONECUTTING_PATTERN = item("stonecutting_pattern");
    public static final ItemDefinition<Item> SMITHING_TABLE_PATTERN = item("smithing_table_pattern");
    public static final ItemDefinition<Item> PROCESSING_PATTERN = item("processing_pattern");

    static {
        AEComponents.bootstrap();
    }

    private AEItems() {}

    static ItemDefinition<Item> item(String path) {
        return new ItemDefinition<>(path, new Item(new Item.Properties()));
    }
}
