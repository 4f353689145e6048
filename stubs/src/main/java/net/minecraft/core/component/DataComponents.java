// Stand-in for Minecraft's DataComponents: the vanilla component types the project's stacks carry.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class DataComponents {
    public static final DataComponentType<Integer> DAMAGE = register("damage", Codec.INT);
    /**
     * Holds a String here, unlike the game, where the custom name is a Component.
     */
    public static final DataComponentType<String> CUSTOM_NAME = register("custom_name", Codec.STRING);

    private DataComponents() {}

    public static void bootstrap() {
    }

    public static <T> DataComponentType<T> register(String name, Codec<T> codec) {
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, ResourceLocation.withDefaultNamespace(name), new DataComponentType<>(codec));
    }
}
