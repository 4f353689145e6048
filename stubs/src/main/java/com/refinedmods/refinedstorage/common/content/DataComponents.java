// Stand-in for Refined Storage's DataComponents: the registered pattern state components, saved through their codecs.
package com.refinedmods.refinedstorage.common.content;

import com.mojang.serialization.Codec;
import com.refinedmods.refinedstorage.common.autocrafting.CraftingPatternState;
import com.refinedmods.refinedstorage.common.autocrafting.PatternState;
import com.refinedmods.refinedstorage.common.autocrafting.ProcessingPatternState;
import com.refinedmods.refinedstorage.common.autocrafting.SmithingTablePatternState;
import com.refinedmods.refinedstorage.common.autocrafting.StonecutterPatternState;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class DataComponents {
    public static final DataComponents INSTANCE = new DataComponents();

    /**
     * Each component registers in the built-in registry as soon as INSTANCE is created; Refined
     * Storage's class only holds types that its platform code registers and sets.
     */
    private final DataComponentType<PatternState> patternState = register("pattern_state", PatternState.CODEC);
    private final DataComponentType<CraftingPatternState> craftingPatternState =
            register("crafting_pattern_state", CraftingPatternState.CODEC);
    private final DataComponentType<ProcessingPatternState> processingPatternState =
            register("processing_pattern_state", ProcessingPatternState.CODEC);
    private final DataComponentType<StonecutterPatternState> stonecutterPatternState =
            register("stonecutter_pattern_state", StonecutterPatternState.CODEC);
    private final DataComponentType<SmithingTablePatternState> smithingTablePatternState =
            register("smithing_table_pattern_state", SmithingTablePatternState.CODEC);

    private DataComponents() {}

    private static <T> DataComponentType<T> register(String name, Codec<T> codec) {
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE,
                ResourceLocation.fromNamespaceAndPath("refinedstorage", name), new DataComponentType<>(codec));
    }

    public DataComponentType<PatternState> getPatternState() {
        return patternState;
    }

    public DataComponentType<CraftingPatternState> getCraftingPatternState() {
        return craftingPatternState;
    }

    public DataComponentType<ProcessingPatternState> getProcessingPatternState() {
        return processingPatternState;
    }

    public DataComponentType<StonecutterPatternState> getStonecutterPatternState() {
        return stonecutterPatternState;
    }

    public DataComponentType<SmithingTablePatternState> getSmithingTablePatternState() {
        return smithingTablePatternState;
    }
}
