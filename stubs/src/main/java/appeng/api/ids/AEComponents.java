// Stand-in for AE2's AEComponents: the registered data component types of encoded patterns.
package appeng.api.ids;

import appeng.crafting.pattern.EncodedCraftingPattern;
import appeng.crafting.pattern.EncodedProcessingPattern;
import appeng.crafting.pattern.EncodedSmithingTablePattern;
import appeng.crafting.pattern.EncodedStonecuttingPattern;
import com.mojang.serialization.Codec;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class AEComponents {
    /**
     * Each type here is built from a persistent codec alone, unlike AE2, whose encoded pattern
     * components also carry a stream codec for network sync.
     */
    public static final DataComponentType<EncodedCraftingPattern> ENCODED_CRAFTING_PATTERN =
            register("encoded_crafting_pattern", EncodedCraftingPattern.CODEC);
    public static final DataComponentType<EncodedStonecuttingPattern> ENCODED_STONECUTTING_PATTERN =
            register("encoded_stonecutting_pattern", EncodedStonecuttingPattern.CODEC);
    public static final DataComponentType<EncodedSmithingTablePattern> ENCODED_SMITHING_TABLE_PATTERN =
            register("encoded_smithing_table_pattern", EncodedSmithingTablePattern.CODEC);
    public static final DataComponentType<EncodedProcessingPattern> ENCODED_PROCESSING_PATTERN =
            register("encoded_processing_pattern", EncodedProcessingPattern.CODEC);

    private AEComponents() {}

    public static void bootstrap() {
    }

    private static <T> DataComponentType<T> register(String name, Codec<T> codec) {
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, ResourceLocation.fromNamespaceAndPath("ae2", name),
                new DataComponentType<>(codec));
    }
}
